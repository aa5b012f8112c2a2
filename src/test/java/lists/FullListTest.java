/*
 * Drives the paged full-list screen under Robolectric against the stub server that AppHost starts.
 * Each test opens ActivityFullList with a "url" extra ending in "page=" and waits with
 * AppHost.runUntil for rows to appear; the row helpers come from ListsTest. One test checks that
 * scrolling to the last row fetches the next page and that a refresh goes back to the first ten
 * rows. The other checks the article list's title and row tap, then the retry button after an
 * address that fails.
 */
package lists;

import static lists.ListsTest.VIDEOS;
import static lists.ListsTest.opened;
import static lists.ListsTest.shows;
import static lists.ListsTest.tap;
import static lists.ListsTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.dradalio.ghamardaraghrab.Activities.ActivityArticle;
import ir.dradalio.ghamardaraghrab.Activities.ActivityFullList;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.AppHost;

/** The paged full list: its pages, refresh, title, rows and retry button. */
@RunWith(RobolectricTestRunner.class)
public class FullListTest {
    @Before
    public void setUp() throws Exception {
        AppHost.startStubServer();
        AppHost.setUpProviders();
    }

    /**
     * setup runs create, start and resume, so loading has already begun when this returns; the url
     * extra picks which list and which toolbar title the screen shows.
     */
    static ActivityFullList open(String url) {
        return Robolectric.buildActivity(ActivityFullList.class, new Intent().putExtra("url", url)).setup().get();
    }

    @Test
    public void loadsPagesAndRefreshStartsAgainAtPageZero() throws Exception {
        ActivityFullList activity = open(VIDEOS);
        assertTrue(AppHost.runUntil(() -> shows(activity.recyclerView, 10), 10000));
        assertEquals("ویدیو ها", activity.toolbar.getTitle().toString());
        assertEquals("ویدیو 12: خبر تازه", title(activity.recyclerView));
        assertEquals(View.GONE, activity.refreshProgress.getVisibility());
        // Once the first page has loaded, page is already 1, the index of the next page to fetch.
        assertEquals(1, activity.page);
        // Scrolling to row 9, the last of ten, triggers the lazy load of page 1; idling the main
        // looper lets the scroll listener run.
        activity.recyclerView.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.page);
        assertTrue(AppHost.runUntil(() -> activity.articles.size() == 12, 10000));

        assertEquals(View.GONE, activity.lazyLoadProgress.getVisibility());
        // SwipeRefreshLayout keeps its refresh listener in a private field, so the test reads it
        // by reflection and calls it as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.refreshLayout)).onRefresh();
        assertEquals(1, activity.page);
        assertTrue(AppHost.runUntil(() -> activity.articles.size() == 10, 10000));
        // After a refresh the list holds only the first page again, and its first row has id 12.
        assertEquals("12", activity.articles.get(0).id);
    }

    @Test
    public void articleListAndFailedPageRetry() throws Exception {
        ActivityFullList articles = open("https://api.company.example/showarticle.php?page=");
        assertEquals("مقالات", articles.toolbar.getTitle().toString());
        assertTrue(AppHost.runUntil(() -> shows(articles.recyclerView, 10), 10000));
        opened(ActivityArticle.class, "id", "12", tap(articles.recyclerView));
        // The stub server has no reply for this address, so the load fails and the retry button
        // appears.
        ActivityFullList activity = open("https://media.example/none.php?page=");
        assertTrue(AppHost.runUntil(() -> activity.refreshButton.getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, activity.refreshProgress.getVisibility());
        // The screen is pointed at a working address before retry is tapped, so the retry can
        // succeed.
        activity.url = VIDEOS;
        activity.refreshButton.performClick();
        assertEquals(View.VISIBLE, activity.refreshProgress.getVisibility());
        assertTrue(AppHost.runUntil(() -> shows(activity.recyclerView, 10), 10000));
        assertEquals(View.GONE, activity.refreshProgress.getVisibility());
        assertEquals(1, activity.page);
    }
}
