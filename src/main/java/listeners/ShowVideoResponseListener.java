/*
 * Volley's success callback for ActivityShowVideo, reading only the first object of the JSON array
 * reply.
 */
package listeners;

import com.android.volley.Response;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;

import ir.dradalio.ghamardaraghrab.Activities.ActivityShowVideo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the video's title and description, and gives the activity a player (playbackHolder), set
 * on its PlayerView and prepared with the video's address.
 */
public class ShowVideoResponseListener implements Response.Listener<String> {
    public ActivityShowVideo activity;

    public ShowVideoResponseListener(ActivityShowVideo activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            // An empty array or a missing key throws JSONException, which is only logged: then no
            // player is built, unlike on the error path.
            JSONObject object = new JSONArray(response).getJSONObject(0);
            activity.titleView.setText(object.get("title").toString());
            activity.descriptionWebView.loadHtmlContent("", object.get("description").toString());
            SimpleExoPlayer player = new SimpleExoPlayer.Builder(activity).build();
            // The player is stored and attached before its media is read, so playbackHolder holds
            // it even if reading video_url throws.
            activity.playbackHolder = player;
            activity.playerView.setPlayer(player);
            player.setMediaItem(MediaItem.fromUri(object.get("video_url").toString()));
            // prepare starts loading the media.
            player.prepare();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
