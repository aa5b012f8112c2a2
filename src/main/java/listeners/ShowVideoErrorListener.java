/*
 * On a failed request, builds a player with no media item and gives it to playbackHolder and the
 * PlayerView, so the activity holds a player after either outcome; title and description are left
 * as they are.
 */
package listeners;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.exoplayer2.SimpleExoPlayer;

import ir.dradalio.ghamardaraghrab.Activities.ActivityShowVideo;

/** The video failed to load: the texts stay empty, and the activity gets a player with no video. */
public class ShowVideoErrorListener implements Response.ErrorListener {
    public ActivityShowVideo activity;

    public ShowVideoErrorListener(ActivityShowVideo activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(activity).build();
        activity.playbackHolder = player;
        activity.playerView.setPlayer(player);
    }
}
