/*
 * Binds a list of ListItem models to RecyclerView rows inflated from a caller-chosen layout:
 * onCreateViewHolder inflates it, Holder looks up the three views, and onBindViewHolder fills them
 * and attaches the tap. The type string, fixed at construction, picks the activity that every tap
 * opens.
 */
package adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ir.dradalio.ghamardaraghrab.Activities.ActivityArticle;
import ir.dradalio.ghamardaraghrab.Activities.ActivityShowVideo;
import ir.dradalio.ghamardaraghrab.Global.G;
import ir.dradalio.ghamardaraghrabb.R;

import java.util.List;

import models.ListItem;

/**
 * Rows of articles ("Article") or videos (any other type) in the given row layout: the image, the
 * title and the date. A tap opens ActivityArticle or ActivityShowVideo with the item's "id".
 */
public class ListItemAdapter extends RecyclerView.Adapter<ListItemAdapter.Holder> {
    /**
     * Read on each bind and count; it is kept as given, not copied.
     */
    public List<ListItem> items;
    public int layout;
    public String type;

    public ListItemAdapter(List<ListItem> items, int layout, String type) {
        this.items = items;
        this.layout = layout;
        this.type = type;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout must contain imageRow, txtTitleRow and txtDateRow, which Holder looks up.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final ListItem item = items.get(position);
        holder.title.setText(item.webViewUrl);
        // The date is shown as G.toPersianDigits returns it.
        holder.date.setText(G.toPersianDigits(item.date));
        Picasso.get().load(item.imageUrl).into(holder.image);
        // The listener captures this row's item and is replaced on every bind, so a recycled view
        // opens what it now shows; type must be non-null, since the tap calls equals on it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), type.equals("Article") ? ActivityArticle.class : ActivityShowVideo.class);
                intent.putExtra("id", item.id);
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView date;

        public Holder(View view) {
            super(view);
            image = view.findViewById(R.id.imageRow);
            title = view.findViewById(R.id.txtTitleRow);
            date = view.findViewById(R.id.txtDateRow);
        }
    }
}
