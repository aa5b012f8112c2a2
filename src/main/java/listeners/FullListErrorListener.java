/*
 * Volley's error callback for a page request of ActivityFullList; it writes straight into the
 * activity's public views and flags, the same ones FullListResponseListener resets on success.
 */
package listeners;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.dradalio.ghamardaraghrab.Activities.ActivityFullList;

/** A page of the full list failed: shows the retry button and ends the loading and the refresh. */
public class FullListErrorListener implements Response.ErrorListener {
    public ActivityFullList activity;

    public FullListErrorListener(ActivityFullList activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The retry button is shown only here; the success path leaves its visibility as it is.
        activity.refreshButton.setVisibility(View.VISIBLE);
        activity.lazyLoadProgress.setVisibility(View.GONE);
        activity.refreshProgress.setVisibility(View.GONE);
        activity.loading = false;
        activity.refreshLayout.setRefreshing(false);
    }
}
