/*
 * Lists PrayItem titles, each in an item_pray_menu row, and starts ActivityPray for the tapped
 * prayer.
 */
package adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.dradalio.ghamardaraghrab.Activities.ActivityPray;
import ir.dradalio.ghamardaraghrabb.R;

import java.util.ArrayList;

import models.PrayItem;

/**
 * The prayers' titles; a tap opens ActivityPray with the prayer's "id" and "name".
 */
public class PrayMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<PrayItem> items;

    public PrayMenuAdapter(ArrayList<PrayItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root must be a TextView, since binding casts itemView to one.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pray_menu, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass serves as the
        // holder.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PrayItem item = items.get(position);
        ((TextView) holder.itemView).setText(item.title);
        // The listener captures this position's item and is replaced on every bind, so a recycled
        // row opens the prayer it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ActivityPray.class);
                intent.putExtra("id", item.id);
                intent.putExtra("name", item.title);
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
