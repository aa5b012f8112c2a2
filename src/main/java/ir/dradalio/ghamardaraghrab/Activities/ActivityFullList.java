/*
 * Paged list screen for either articles or videos, chosen by the "url" extra of the starting
 * Intent. Each request fetches url plus the current page number, handled by
 * FullListResponseListener and FullListErrorListener, which both receive this activity and can
 * reach its public fields and adapter. Pull-to-refresh and the refresh button reset paging to page
 * 0 and clear the list, and scrolling to the end requests the next page.
 */
package ir.dradalio.ghamardaraghrab.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapters.FullDataAdapter;

import androidx.appcompat.app.AppCompatActivity;

import ir.dradalio.ghamardaraghrabb.R;

import java.util.ArrayList;
import java.util.List;

import listeners.FullListErrorListener;
import listeners.FullListResponseListener;

import models.ListItem;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class ActivityFullList extends AppCompatActivity {

    public Toolbar toolbar;

    public StringRequest request;
    /**
     * Static, so it is shared by all instances and replaced each time onCreate runs.
     */
    public static RequestQueue requestQueue;
    public  String url;

    public List<ListItem> articles;
    public SwipeRefreshLayout refreshLayout;
    public ProgressBar lazyLoadProgress;
    public LinearLayoutCompat refreshButton;
    public ProgressBar refreshProgress;
    /**
     * Next page number to request; the first load asks for page 0.
     */
    public int page = 0;
    /**
     * Stops scrolling from starting another page request while one is pending; this class only
     * ever sets it to true.
     */
    public boolean loading = false;
    public List<ListItem> items = new ArrayList<>();
    public FullDataAdapter adapter;
    public RecyclerView recyclerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_list);

        toolbar = findViewById(R.id.toolbarFullList);

        refreshLayout = findViewById(R.id.recyclerRefresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);


        lazyLoadProgress = findViewById(R.id.progressBarLazyLoad);

        refreshProgress =findViewById(R.id.progressBarRefresh);
        refreshButton =findViewById(R.id.llRefresh2);



        // Hides itself and shows a spinner, then restarts paging from page 0 with an emptied list.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshButton.setVisibility(View.GONE);
                refreshProgress.setVisibility(View.VISIBLE);
                page= 0;
                articles.clear();
                loadData(true);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                articles.clear();
                loadData(true);
            }
        });


        items.add(null);



        ImageButton btnBack = findViewById(R.id.imageButton);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });




        recyclerView = findViewById(R.id.recyclerView);
        articles = new ArrayList<>();
        requestQueue = Volley.newRequestQueue(this);


        Intent intent = getIntent();

        url = intent.getStringExtra("url");

        // The starting Intent must carry a non-null "url" extra or this throws
        // NullPointerException. An exact, case-insensitive match with the article endpoint selects
        // the article mode; every other URL falls into the video branch.
        if (url.equalsIgnoreCase("https://api.company.example/showarticle.php?page=")){
            adapter = new FullDataAdapter(articles, R.layout.row_full_data_recycler,"Article");
            toolbar.setTitle("مقالات");
        }
        else{
            adapter = new FullDataAdapter(articles, R.layout.row_full_data_recycler,"video");
            toolbar.setTitle("ویدیو ها");

        }


        // A grid with a span count of 1 lays the rows out as a single vertical column.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);


        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Requests page 0 and advances page to 1.
        loadData(true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {


            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: 5 rows visible starting at position 6 out of 11 gives 6 + 5 >= 11, so
                // the end of the list counts as reached.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItems = layoutManager.findFirstVisibleItemPosition();

                // load the next page once the end of the list is reached
                if (!loading && (visibleItemCount+firstVisibleItems) >= totalItemCount)
                {
                    // A firstVisibleItems of -1 (no position) is skipped, and lists shorter than
                    // 10 rows, such as a short first page, never trigger another request.
                    if (firstVisibleItems>= 0 && totalItemCount>=10) {
                        loadData(true);
                        loading = true;
                        lazyLoadProgress.setVisibility(View.VISIBLE);
                    }
                }

            }
        });


    }


    /**
     * Only a true argument does anything; a false call is a no-op, and every call in this class
     * passes true.
     */
    public final void loadData(boolean firstLoad) {
        if (firstLoad) {

            // The page number is appended directly to the base URL, so a base ending in "page="
            // with page 2 requests "...page=2".
            request =new StringRequest(Request.Method.GET, url+page, new FullListResponseListener(this), new FullListErrorListener(this));
            // do not cache the response of this request
            request.setShouldCache(false);
            // drop any cached copy of this page before requesting it
            requestQueue.getCache().clear();
            requestQueue.getCache().remove(url+page);
            // Prepares the cache again after it has been cleared.
            requestQueue.getCache().initialize();
            requestQueue.add(request);
            // The counter advances as soon as the request is queued, not when it succeeds, so a
            // failed page is not retried by the next scroll.
            page++;


        }
    }



}
