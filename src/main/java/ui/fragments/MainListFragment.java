/*
 * Shows two horizontal lists, one tagged video and one tagged Article, each filled from a JSON
 * array fetched with Volley. onCreateView binds the views, replaces the shared static request
 * queue and starts both loads. A posted runnable, the pull-to-refresh gesture and the retry panel
 * all call loadList again for both lists. loadList's callbacks switch the swipe container,
 * progress bar and retry panel between the loaded and failed states, and each success builds a
 * fresh adapter.
 */
package ui.fragments;

import adapters.ListItemAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.content.ContextCompat;

import ir.dradalio.ghamardaraghrab.Activities.ActivityFullList;

import java.util.ArrayList;

import models.ListItem;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.StringRequest;

/**
 * Implementing OnRefreshListener lets onRefresh handle the pull gesture registered in
 * onCreateView.
 */
public class MainListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public RecyclerView recyler, recylerView_article;


    /**
     * Video endpoint, reused by every reload path.
     */
    public String url;
    /**
     * Static, so it is shared by all instances; each onCreateView stops the previous queue before
     * creating a new one.
     */
    public static RequestQueue requestQueue;
    public SwipeRefreshLayout swipeRefresh;
    public ProgressBar progressBar;
    public ConstraintLayout llRefresh;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ir.dradalio.ghamardaraghrabb.R.layout.fragment_main, container, false);
        progressBar = (ProgressBar) view.findViewById(ir.dradalio.ghamardaraghrabb.R.id.progressBarRefresh5);
        llRefresh = (ConstraintLayout) view.findViewById(ir.dradalio.ghamardaraghrabb.R.id.llRefresh2);
        recyler = (RecyclerView) view.findViewById(ir.dradalio.ghamardaraghrabb.R.id.recyclerView_video);
        recylerView_article = (RecyclerView) view.findViewById(ir.dradalio.ghamardaraghrabb.R.id.recyclerView_article);
        // A span count of 1 with horizontal orientation and reverseLayout true gives a single row
        // laid out from its end.
        recylerView_article.setLayoutManager(new GridLayoutManager(requireContext(), 1, GridLayoutManager.HORIZONTAL, true));
        recyler.setLayoutManager(new GridLayoutManager(requireContext(), 1, GridLayoutManager.HORIZONTAL, true));
        TextView txtFull = (TextView) view.findViewById(ir.dradalio.ghamardaraghrabb.R.id.txt_FullList);
        txtFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(requireContext(), ActivityFullList.class);
                i.putExtra("url", "https://media.example/showvideo.php?page=");
                Fragment fragment = MainListFragment.this;
                // Throws IllegalStateException when the fragment is not hosted, before starting
                // the full-list screen with no options bundle.
                if (fragment.getHost() == null) {
                    throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
                }
                Context context = fragment.getContext();
                ContextCompat.startActivity(context, i, null);
            }
        });
        if (requestQueue != null)
            requestQueue.stop();
        requestQueue = Volley.newRequestQueue(requireContext());
        url = "https://media.example/showvideo.php";
        loadList(url, null, recyler);
        loadList("https://media.example/showarticle.php", null, recylerView_article);
        swipeRefresh = view.findViewById(ir.dradalio.ghamardaraghrabb.R.id.refresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(ir.dradalio.ghamardaraghrabb.R.color.colorPrimary, ir.dradalio.ghamardaraghrabb.R.color.colorPrimary, ir.dradalio.ghamardaraghrabb.R.color.colorPrimary, ir.dradalio.ghamardaraghrabb.R.color.colorPrimary);
        // Posted so it runs on the main thread after the current layout pass; it shows the refresh
        // spinner and issues both loads again.
        swipeRefresh.post(
                new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(true);
                        loadList(url, null, recyler);
                        loadList("https://media.example/showarticle.php", null, recylerView_article);
                    }
                }
        );
        // The retry panel hides itself, shows the progress bar and reloads both lists.
        llRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llRefresh.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadList(url, null, recyler);
                loadList("https://media.example/showarticle.php", null, recylerView_article);
            }
        });
        return view;
    }

    /**
     * Queues a GET for mUrl and fills the given recycler on success. Volley delivers the callbacks
     * on the main thread, so they can touch views directly. A body that is not a JSON array, or an
     * element missing one of the four keys, raises JSONException and takes the same failure path
     * as a network error.
     */
    public final void loadList(String mUrl, ListItemAdapter swipeAdapter, final RecyclerView recyler) {
        StringRequest request = new StringRequest(Request.Method.GET, mUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        swipeRefresh.setEnabled(true);
                        try {
                            // Each element's id, webView_url, image_url and date are read as
                            // strings through toString.
                            JSONArray jsonArray = new JSONArray(response);
                            ArrayList<ListItem> data = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = new JSONObject(jsonArray.getJSONObject(i).toString());
                                ListItem art = new ListItem();
                                art.id = object.get("id").toString();
                                art.webViewUrl = object.get("webView_url").toString();
                                art.imageUrl = object.get("image_url").toString();
                                art.date = object.get("date").toString();
                                data.add(art);
                            }
                            swipeRefresh.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            ListItemAdapter recyclerViewAdapter;
                            // Compares by identity: the article recycler gets the Article tag and
                            // any other recycler gets video.
                            if (recyler == recylerView_article)
                                recyclerViewAdapter = new ListItemAdapter(data, ir.dradalio.ghamardaraghrabb.R.layout.row_data_recyceler, "Article");
                            else
                                recyclerViewAdapter = new ListItemAdapter(data, ir.dradalio.ghamardaraghrabb.R.layout.row_data_recyceler, "video");
                            recyler.setHasFixedSize(true);
                            recyler.setAdapter(recyclerViewAdapter);
                            // Stops the spinner after this list's response arrives, whichever of
                            // the two loads finishes first.
                            swipeRefresh.setRefreshing(false);
                        } catch (JSONException e) {
                            swipeRefresh.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            llRefresh.setVisibility(View.VISIBLE);
                            swipeRefresh.setRefreshing(false);
                            swipeRefresh.setEnabled(true);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swipeRefresh.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        llRefresh.setVisibility(View.VISIBLE);
                        swipeRefresh.setRefreshing(false);
                    }
                }
        );
        // Caching is disabled for this request and the cache is emptied, so every load goes to the
        // network.
        request.setShouldCache(false);
        requestQueue.getCache().initialize();
        requestQueue.getCache().remove(mUrl);
        requestQueue.getCache().clear();
        requestQueue.add(request);
    }

    @Override
    public void onRefresh() {
        swipeRefresh.setEnabled(true);
        loadList(url, null, recyler);
        loadList("https://media.example/showarticle.php", null, recylerView_article);
    }


}
