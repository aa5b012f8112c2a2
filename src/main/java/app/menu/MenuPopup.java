/*
 * Supplies shared behaviour for menu popups that show a MenuBuilder in a list. hasVisibleIcons and
 * measureContentWidth are static helpers for sizing and layout. The class also implements the
 * MenuPresenter and list-click callbacks: a tapped row is routed back to the menu as an item
 * action with this popup as presenter. Placement, dismissal and icon settings are left to
 * subclasses through abstract setters.
 */
package app.menu;

import android.content.Context;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.ShowableListMenu;

public abstract class MenuPopup implements MenuPresenter, ShowableListMenu, AdapterView.OnItemClickListener {
    public Rect epicenter;

    /**
     * Stops at the first item that is both visible and has an icon; an empty menu, or one where
     * only hidden items have icons, gives false.
     */
    public static boolean hasVisibleIcons(MenuBuilder menu) {
        for (int i = 0, count = menu.size(); i < count; i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.getIcon() != null) {
                return true;
            }
        }
        return false;
    }

    // Returns the widest measured item width, capped at maxWidth
    public static int measureContentWidth(ListAdapter adapter,
                                          ViewGroup host, Context context,
                                          int maxWidth) {
        final int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // The adapter must really be a MenuAdapter, or this cast throws ClassCastException. An
        // empty adapter skips the loop and yields 0.
        MenuAdapter adapt = (MenuAdapter) adapter;
        int itemCount = adapt.getCount();
        View itemView = null;
        FrameLayout measureParent = null;
        int itemType = 0;
        int maxWidthActual = 0;

        for (int i = 0; i < itemCount; i++) {
            final int positionType = adapt.getItemViewType(i);
            // A view may only be recycled into a row of the same view type, so the convertView is
            // dropped whenever the type changes. itemType starts at 0, so the first row never
            // forces a reset.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            // One FrameLayout is built lazily and reused as the parent for every measurement, so
            // item layouts get parent layout params without adding a view to the screen.
            if (measureParent == null) {
                measureParent = new FrameLayout(context);
            }

            itemView = adapt.getView(i, itemView, measureParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            int itemWidth = itemView.getMeasuredWidth();

            // Widths 120 then 300 with maxWidth 280 return 280 at the second row, and no later
            // rows are measured.
            if (itemWidth >= maxWidth) {
                return maxWidth;
            } else if (itemWidth > maxWidthActual) {
                maxWidthActual = itemWidth;
            }
        }

        return maxWidthActual;
    }

    public abstract void setForceShowIcon(boolean forceShow);

    /**
     * Empty hook: nothing is prepared from the context or menu here.
     */
    @Override
    public void initForMenu(Context context,
                            MenuBuilder menu) {
    }

    public abstract void setMenu(MenuBuilder menu);

    /**
     * Returning false in both action-view callbacks tells the menu that this presenter doesn't
     * handle action-view expansion.
     */
    @Override
    public boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // When the list has header or footer views, the MenuAdapter is reached through the
        // wrapper. The item itself is still read from the outer adapter, so position counts header
        // rows. Flags 0 request no special handling.
        ListAdapter adapt = (ListAdapter) parent.getAdapter();
        (
                (adapt instanceof HeaderViewListAdapter)
                        ? (MenuAdapter) (((HeaderViewListAdapter) adapt).getWrappedAdapter())
                        : (MenuAdapter) adapt)
                .getAdapterMenu().performItemAction(
                (MenuItem) adapt.getItem(position),
                this,
                0);

    }

    public abstract void setOnDismissListener(
            PopupWindow.OnDismissListener listener);

    /**
     * These setters keep no state in this class; each subclass decides how to store and apply
     * them.
     */
    public abstract void setCollapsed(boolean collapsed);
    public abstract void setAnchorView(View anchor);
    public abstract void setVerticalOffset(int y);
    public abstract void setHorizontalOffset(int x);
    public abstract void setGravity(int gravity);

}
