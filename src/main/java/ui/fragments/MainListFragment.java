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

import compat.ContextStarter;

import ir.dradalio.ghamardaraghrab.Activities.ActivityFullList;

import java.util.ArrayList;
import java.util.Objects;

import models.ListItem;

import network.RequestDispatcher;
import network.RequestError;
import network.RequestResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import requests.DiskCache;
import requests.QueueFactory;
import requests.TextRequest;

public class MainListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public RecyclerView recyler, recylerView_article;


    public String url;
    public static RequestDispatcher requestQueue;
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
        recylerView_article.setLayoutManager(new GridLayoutManager(k(), 1, 0, true));
        recyler.setLayoutManager(new GridLayoutManager(k(), 1, 0, true));
        TextView txtFull = (TextView) view.findViewById(ir.dradalio.ghamardaraghrabb.R.id.txt_FullList);
        txtFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(k(), ActivityFullList.class);
                i.putExtra("url", "https://media.example/showvideo.php?page=");
                Fragment fragment = MainListFragment.this;
                if (fragment.getHost() == null) {
                    throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
                }
                Context context = fragment.getContext();
                ContextStarter.Impl.startActivity(context, i, null);
            }
        });
        requestQueue = QueueFactory.newQueue(Objects.requireNonNull(k()));
        url = "https://media.example/showvideo.php";
        loadList(url, null, recyler);
        loadList("https://media.example/showarticle.php", null, recylerView_article);
        swipeRefresh = view.findViewById(ir.dradalio.ghamardaraghrabb.R.id.refresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(ir.dradalio.ghamardaraghrabb.R.color.colorPrimary, ir.dradalio.ghamardaraghrabb.R.color.colorPrimary, ir.dradalio.ghamardaraghrabb.R.color.colorPrimary, ir.dradalio.ghamardaraghrabb.R.color.colorPrimary);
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

    public final void loadList(String mUrl, ListItemAdapter swipeAdapter, final RecyclerView recyler) {
        TextRequest request = new TextRequest(0, mUrl,
                new RequestResult.SuccessListener<String>() {
                    @Override
                    public void onSuccess(String response) {
                        swipeRefresh.setEnabled(true);
                        try {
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
                            if (recyler == recylerView_article)
                                recyclerViewAdapter = new ListItemAdapter(data, ir.dradalio.ghamardaraghrabb.R.layout.row_data_recyceler, "Article");
                            else
                                recyclerViewAdapter = new ListItemAdapter(data, ir.dradalio.ghamardaraghrabb.R.layout.row_data_recyceler, "video");
                            recyler.setHasFixedSize(true);
                            recyler.setAdapter(recyclerViewAdapter);
                            swipeRefresh.setRefreshing(false);
                        } catch (JSONException e) {
                            swipeRefresh.setRefreshing(false);
                            swipeRefresh.setEnabled(true);
                            e.printStackTrace();
                        }
                    }
                },
                new RequestResult.FailureListener() {
                    @Override
                    public void onFailure(RequestError error) {
                        swipeRefresh.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        llRefresh.setVisibility(View.VISIBLE);
                        swipeRefresh.setRefreshing(false);
                    }
                }
        );
        request.shouldCache = false;
        ((DiskCache) requestQueue.cache).initialize();
        ((DiskCache) requestQueue.cache).remove(mUrl);
        ((DiskCache) requestQueue.cache).clear();
        requestQueue.add(request);
    }

    @Override
    public void onRefresh() {
        swipeRefresh.setEnabled(true);
        loadList(url, null, recyler);
        loadList("https://media.example/showarticle.php", null, recylerView_article);
    }


}
