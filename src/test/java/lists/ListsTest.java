/*
 * Tests the main screen's list tab and holds the row helpers that FullListTest also imports.
 * host() starts ActivityMain, selects the list tab and waits until both the video and the article
 * RecyclerViews show ten rows from the stub server. shows, title, tap and opened check what a list
 * displays and which screen a tap starts, reading the started Intent from the Robolectric shadow.
 * The retry test cancels every queued request before it forces a failed load.
 */
package lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ir.dradalio.ghamardaraghrab.Activities.ActivityMain;

import androidx.recyclerview.widget.RecyclerView;

import ir.dradalio.ghamardaraghrab.Activities.ActivityArticle;
import ir.dradalio.ghamardaraghrab.Activities.ActivityFullList;
import ir.dradalio.ghamardaraghrab.Activities.ActivityShowVideo;
import ir.dradalio.ghamardaraghrabb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.AppHost;
import ui.fragments.MainListFragment;

/** The main screen's list tab, its rows and its retry button. */

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * The full list gets this value, ending in "page=", as its url extra, and tests compare
     * against it exactly.
     */
    static final String VIDEOS = "https://media.example/showvideo.php?page=";

    @Before
    public void setUp() throws Exception {
        AppHost.startStubServer();
        AppHost.setUpProviders();
    }

    static boolean shows(RecyclerView list, int rows) {
        // Returns true only once the adapter holds exactly that many items and position 0 has a
        // bound view holder, so title and tap will find a row afterwards.
        return list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(0) != null;
    }

    static String title(RecyclerView list) {
        // Reads the title of row 0 and throws a NullPointerException if no view holder is bound
        // there, so call it only after shows has returned true.
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtTitleRow)).getText().toString();
    }

    static Intent tap(RecyclerView list) {
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click only starts an activity, so the Intent is taken from the shadow's record;
        // taking it consumes it, so the next call sees the next started activity.
        return shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
    }

    static void opened(Class<?> screen, String key, String value, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(key));
    }

    MainListFragment host() throws Exception {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The list fragment is found by tag "2" before its tab is selected; selecting the tab only
        // makes it visible.
        MainListFragment fragment = (MainListFragment) activity.getSupportFragmentManager().findFragmentByTag("2");
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigationList);
        assertTrue(AppHost.runUntil(() -> shows(fragment.recyler, 10) && shows(fragment.recylerView_article, 10), 10000));
        return fragment;
    }

    @Test
    public void listTabShowsBothRowsAndOpensTheirScreens() throws Exception {
        MainListFragment fragment = host();
        assertEquals("ویدیو 12: خبر تازه", title(fragment.recyler));
        assertEquals("مقاله 12: خبر امروز", title(fragment.recylerView_article));
        assertEquals(View.GONE, fragment.progressBar.getVisibility());
        opened(ActivityShowVideo.class, "id", "12", tap(fragment.recyler));
        opened(ActivityArticle.class, "id", "12", tap(fragment.recylerView_article));
        fragment.requireView().findViewById(R.id.txt_FullList).performClick();
        opened(ActivityFullList.class, "url", VIDEOS, shadowOf(fragment.requireActivity()).getNextStartedActivity());
    }

    @Test
    public void failedLoadShowsRetryWhichLoadsAgain() throws Exception {
        MainListFragment fragment = host();
        // Drops every pending request in the fragment's shared queue, so that only the failing
        // load below decides what the tab shows.
        MainListFragment.requestQueue.cancelAll(request -> true);
        // The stub server has no reply for this address, so the load fails and the retry row
        // should take the place of the swipe layout.
        fragment.loadList("https://media.example/none.php", null, fragment.recyler);
        assertTrue(AppHost.runUntil(() -> fragment.llRefresh.getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, fragment.swipeRefresh.getVisibility());
        fragment.llRefresh.performClick();
        // Tapping retry hides the retry row and shows the progress bar at once, before any reply
        // arrives.
        assertEquals(View.GONE, fragment.llRefresh.getVisibility());
        assertEquals(View.VISIBLE, fragment.progressBar.getVisibility());
        assertTrue(AppHost.runUntil(() -> fragment.swipeRefresh.getVisibility() == View.VISIBLE && shows(fragment.recyler, 10), 10000));
        assertEquals(View.GONE, fragment.progressBar.getVisibility());
    }
}
