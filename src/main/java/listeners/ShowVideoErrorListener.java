package listeners;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.dradalio.ghamardaraghrab.Activities.ActivityShowVideo;

/** The video failed to load: the screen keeps what its layout shows. */
public class ShowVideoErrorListener implements Response.ErrorListener {
    public ShowVideoErrorListener(ActivityShowVideo activity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
