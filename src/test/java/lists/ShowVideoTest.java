/*
 * Exercises ActivityShowVideo, which loads a video by its "id" extra from the stub server and then
 * builds a player. setUp builds the screen for id 12 and waits until playbackHolder is non-null,
 * which is the sign that the reply has been handled. The tests check the title, the description
 * and the media address. They also check that pause and the back button empty the player and that
 * an unknown id leaves the title empty. Finally they check that back and pause before the reply
 * still close the screen, and they try the bookmark and share controls.
 */
package lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.google.android.exoplayer2.MediaItem;

import ir.dradalio.ghamardaraghrab.Activities.ActivityShowVideo;
import ir.dradalio.ghamardaraghrabb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import start.AppHost;

/** The video screen: the video's texts and player, back and pause, bookmark and share. */
@RunWith(RobolectricTestRunner.class)
public class ShowVideoTest {
    /**
     * The media address that the stub reply for id 12 carries; the player's current item must
     * match it.
     */
    static final String FILE = "https://media.example/videos/sample.mp4";
    /**
     * Kept so that tests can pause and resume the same screen that setUp built.
     */
    ActivityController<ActivityShowVideo> controller;
    ActivityShowVideo activity;

    @Before
    public void setUp() throws Exception {
        AppHost.startStubServer();
        AppHost.setUpProviders();
        controller = Robolectric.buildActivity(ActivityShowVideo.class, new Intent().putExtra("id", "12")).setup();
        activity = controller.get();
        assertTrue(AppHost.runUntil(() -> activity.playbackHolder != null, 10000));
    }

    @Test
    public void showsAndPlaysTheVideoAndBackAndPauseStopIt() {
        assertEquals("ویدیو 12: خبر تازه", activity.titleView.getText().toString());
        // The description is loaded into a WebView as HTML, so the test searches the last loaded
        // data for the text instead of comparing it whole.
        assertTrue(shadowOf(activity.descriptionWebView).getLastLoadDataWithBaseURL().data.contains("توضیح کوتاه ویدیو شماره 12."));
        assertSame(activity.playbackHolder, activity.playerView.getPlayer());
        assertEquals(FILE, activity.playbackHolder.getCurrentMediaItem().playbackProperties.uri.toString());
        // Pausing removes every media item, so afterwards the player no longer holds the video.
        controller.pause();
        assertEquals(0, activity.playbackHolder.getMediaItemCount());
        controller.resume();
        // An item is put back by hand so that the back button has something to clear.
        activity.playbackHolder.setMediaItem(MediaItem.fromUri(FILE));
        activity.findViewById(R.id.imageButton).performClick();
        assertEquals(0, activity.playbackHolder.getMediaItemCount());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownVideoLeavesTitleEmptyAndBackCloses() throws Exception {
        // Id 999 has no video in the stub reply, yet the player is still created and the title
        // stays empty.
        ActivityShowVideo unknown = Robolectric.buildActivity(ActivityShowVideo.class, new Intent().putExtra("id", "999")).setup().get();
        assertTrue(AppHost.runUntil(() -> unknown.playbackHolder != null, 10000));
        unknown.findViewById(R.id.imageButton).performClick();
        assertTrue(unknown.isFinishing());
        assertEquals("", unknown.titleView.getText().toString());
    }

    @Test
    public void backAndPauseBeforeTheReplyClose() {
        // Only create runs here, so back is tapped before the reply is handled; start, resume and
        // pause then run on a screen that is already finishing, and it must stay finishing.
        ActivityController<ActivityShowVideo> early = Robolectric.buildActivity(ActivityShowVideo.class, new Intent().putExtra("id", "12")).create();
        early.get().findViewById(R.id.imageButton).performClick();
        early.start().resume().pause();
        assertTrue(early.get().isFinishing());
    }

    @Test
    public void bookmarkSwapsIconWithNoticeAndShareStartsChooser() {
        CheckBox box = activity.findViewById(R.id.checBoxSaved);
        // The first tap shows the notice that the feature is not yet available and swaps the icon;
        // a second tap swaps it back.
        box.performClick();
        assertEquals("این بخش در آپدیت های بعدی در دسترس است", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_bookmark, shadowOf(box.getButtonDrawable()).getCreatedFromResId());
        box.performClick();
        assertEquals(R.drawable.ic_bookmark_order, shadowOf(box.getButtonDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.imageButton_share).performClick();
        // Share wraps the send Intent in a chooser, so the shared text is read from the wrapped
        // Intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("http://www.sample-site.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
