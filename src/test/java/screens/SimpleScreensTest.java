/*
 * Robolectric tests open the article, about-us and about-ghamar screens and check what they show
 * and which intents their buttons start. Before each test AppHost.startStubServer and
 * AppHost.setUpProviders run, so the article screen's network loads have something to answer them.
 * article() opens ActivityArticle with the id passed as a String extra. Checks that depend on a
 * network reply wait through AppHost.runUntil, which takes a condition and a time limit.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import ir.dradalio.ghamardaraghrab.Activities.ActivityAboutGhamar;
import ir.dradalio.ghamardaraghrab.Activities.ActivityAboutUs;
import ir.dradalio.ghamardaraghrab.Activities.ActivityArticle;
import ir.dradalio.ghamardaraghrabb.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import start.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SimpleScreensTest {
    @Before
    public void setUp() throws Exception {
        // The server is started before the providers are set up, and this happens again before
        // every test.
        AppHost.startStubServer();
        AppHost.setUpProviders();
    }

    private static ActivityArticle article(String id) {
        return Robolectric.buildActivity(ActivityArticle.class, new Intent().putExtra("id", id)).setup().get();
    }

    @Test
    public void articleShowsStandInArticleAndShares() throws Exception {
        ActivityArticle activity = article("3");
        // The wait ends once the header image has a drawable; title and description are checked
        // only after that point.
        assertTrue(AppHost.runUntil(() -> activity.headerImage.getDrawable() != null, 10000));
        assertEquals("مقاله 3: معرفی محصول", activity.titleView.getText().toString());
        // The description goes into a WebView through loadDataWithBaseURL, so the check searches
        // the loaded HTML for the article's plain text.
        assertTrue(shadowOf(activity.descriptionView).getLastLoadDataWithBaseURL().data.contains("متن ساده مقاله شماره 3."));

        activity.shareButton.performClick();
        // Sharing goes through a chooser, so the real share intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://company.example/", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void unknownArticleLeavesViewsAsTheyAre() throws Exception {
        ActivityArticle activity = article("999");
        // The condition is never true, so this simply waits out the whole 1500 limit to give any
        // reply time to arrive; the result is ignored.
        AppHost.runUntil(() -> false, 1500);
        // For the unknown id 999, the title stays empty and no HTML is ever loaded into the
        // description.
        assertEquals("", activity.titleView.getText().toString());
        assertEquals(null, shadowOf(activity.descriptionView).getLastLoadDataWithBaseURL());
    }

    @Test
    public void aboutUsOpensMapAndDialer() {
        ActivityAboutUs activity = Robolectric.buildActivity(ActivityAboutUs.class).setup().get();
        activity.locationButton.performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString().startsWith("https://www.google.com/maps/place/"));
        // ACTION_DIAL only opens the dialer with the number filled in, so no call-phone permission
        // is involved.
        activity.phoneButton.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:00000000000", dial.getDataString());
        activity.backButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutGhamarLoadsItsText() {
        ActivityAboutGhamar activity = Robolectric.buildActivity(ActivityAboutGhamar.class).setup().get();
        WebView webView = activity.findViewById(R.id.webViewAbout);
        // The about text is loaded as HTML through loadDataWithBaseURL; it points at the bundled
        // font by its android_asset file URL.
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertNotNull(html);
        assertTrue(html.contains("حمل (قوچ)"));
        assertTrue(html.contains("file:///android_asset/b_yekan.ttf"));
    }
}
