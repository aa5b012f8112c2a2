/*
 * Shows one article fetched by id. The id comes from the "id" extra of the starting Intent, is
 * sent in a single Volley GET, and the first object of the returned JSON array fills the header
 * image, the title and the HTML body. The share button sends a fixed link through the system
 * chooser. Network failures and malformed JSON are swallowed, so the screen simply stays empty.
 */
package ir.dradalio.ghamardaraghrab.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import androidx.appcompat.app.AppCompatActivity;

import ir.dradalio.ghamardaraghrab.Views.CustomWebView;
import ir.dradalio.ghamardaraghrabb.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class ActivityArticle extends AppCompatActivity {

    public RequestQueue requestQueue;
    public ImageView headerImage;
    public TextView titleView;
    public ImageButton backButton;
    public ImageButton shareButton;
    public CustomWebView descriptionView;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        backButton =findViewById(R.id.imageButtonBack);
        shareButton = findViewById(R.id.imageButtonShare);



        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();


            }
        });


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Lets the chosen sharing app's task be reset when it is next launched from the
                // launcher.
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,"اشتراک کذاری");

                // The shared text is always this fixed link and does not depend on the article
                // being shown.
                String st="https://company.example/";
                shareIntent.putExtra(Intent.EXTRA_TEXT, st);
                startActivity(Intent.createChooser(shareIntent,"اشتراک گزاری"));

            }
        });

        // Its "id" extra is appended to the request URL as is; if the extra is missing, the query
        // ends in the text "null".
        Intent responseIntent =getIntent();

        headerImage = findViewById(R.id.imageViewHeader);
        titleView = findViewById(R.id.txt_TitleArticle);
        descriptionView = findViewById(R.id.webViewDes);


        // Each creation of this activity builds its own request queue.
        requestQueue = Volley.newRequestQueue(this);

        StringRequest articleRequest =new StringRequest(Request.Method.GET, "https://api.company.example/show_one_article.php?id=" + responseIntent.getStringExtra("id"), new Response.Listener<String>(){
            @Override
            public void onResponse(String response){
                try{
                    JSONArray jsonArray1 = new JSONArray(response);
                    // Only the first element is used; an empty array throws JSONException here,
                    // which the catch below only logs.
                    JSONObject jsonObject1 = jsonArray1.getJSONObject(0);

                    // Picasso downloads asynchronously; noFade makes the image appear without the
                    // fade-in animation, and the null callback means no success or failure handler
                    // runs.
                    RequestCreator request = Picasso.get().load(jsonObject1.get("image_url").toString());
                    request.noFade();

                    request.into(headerImage,null);
                    // The title text is read from the "webView_url" key of the response object.
                    titleView.setText(jsonObject1.get("webView_url").toString());
                    descriptionView.loadHtmlContent("",jsonObject1.get("Description").toString());



                }catch (JSONException e){
                    e.printStackTrace();
                }

            } }, new Response.ErrorListener(){
            // Errors are ignored, so on a failed request the views keep their layout defaults.
            @Override
            public void onErrorResponse(VolleyError error) {

            } });
        // The request starts when it is added; Volley delivers the listener callbacks on the main
        // thread, where the views are updated.
        requestQueue.add(articleRequest);

    }
}
