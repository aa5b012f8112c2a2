/*
 * Shows PrayItem lines in item_pray rows, each with its id as a line number in Persian digits, its
 * text and its translation. The checkbox passed in is read only while binding, so a change in its
 * state reaches a row only when that row is next bound.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.dradalio.ghamardaraghrab.Global.G;
import ir.dradalio.ghamardaraghrabb.R;

import java.util.ArrayList;

import models.PrayItem;

/**
 * A prayer's lines: the number and text of each, and its translation while the checkbox is checked.
 */
public class PrayAdapter extends RecyclerView.Adapter<PrayAdapter.ViewHolder> {
    private final ArrayList<PrayItem> items;
    /**
     * Only its checked state is read; the adapter never changes it.
     */
    private final CheckBox checkBox;

    public PrayAdapter(ArrayList<PrayItem> items, CheckBox checkBox) {
        this.items = items;
        this.checkBox = checkBox;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pray, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PrayItem item = items.get(position);
        // The id is turned into a string first, e.g. 12 becomes "12" before the digits are
        // converted.
        holder.number.setText(G.toPersianDigits(String.valueOf(item.id)));
        holder.text.setText(item.text);
        holder.translation.setText(item.translation);
        // GONE rather than INVISIBLE, so a hidden translation takes no space in the row.
        holder.translation.setVisibility(checkBox.isChecked() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView number;
        final TextView text;
        final TextView translation;

        ViewHolder(View view) {
            super(view);
            number = view.findViewById(R.id.textViewLineNumber);
            text = view.findViewById(R.id.textViewPrayText);
            translation = view.findViewById(R.id.textViewTranslation);
        }
    }
}
