/*
 * Volley's success callback for a page of ActivityFullList: it appends the reply's items to
 * activity.articles, then refreshes the adapter and clears the loading flag and both indicators.
 */
package listeners;

import android.view.View;

import com.android.volley.Response;

import ir.dradalio.ghamardaraghrab.Activities.ActivityFullList;

import models.ListItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Adds a page of the full list to the activity's rows, then ends the loading and the refresh. */
public class FullListResponseListener implements Response.Listener<String> {
    public ActivityFullList activity;

    public FullListResponseListener(ActivityFullList activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        // A JSONException stops at the bad element; items already added stay, and the steps after
        // the catch still run, so loading is cleared for a malformed reply too.
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                ListItem item = new ListItem();
                // get throws when a key is missing, and toString turns a JSON null into the text
                // "null".
                item.id = object.get("id").toString();
                item.webViewUrl = object.get("webView_url").toString();
                item.imageUrl = object.get("image_url").toString();
                item.date = object.get("date").toString();
                activity.articles.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.adapter.notifyDataSetChanged();
        activity.loading = false;
        activity.lazyLoadProgress.setVisibility(View.GONE);
        activity.refreshProgress.setVisibility(View.GONE);
        activity.refreshLayout.setRefreshing(false);
    }
}
