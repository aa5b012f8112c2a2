/*
 * Binds and handles taps on rows exactly as ListItemAdapter does, adding nothing to it.
 */
package adapters;

import java.util.List;

import models.ListItem;

/** The full list's rows: as ListItemAdapter, in the full list's row layout. */
public class FullDataAdapter extends ListItemAdapter {
    public FullDataAdapter(List<ListItem> items, int layout, String type) {
        super(items, layout, type);
    }
}
