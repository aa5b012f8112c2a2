/*
 * Shows one ad item. It finds the player, title and description views, then sends a Volley GET for
 * the item named by the "id" extra. The reply and any error go to ShowVideoResponseListener and
 * ShowVideoErrorListener, which both receive this activity. The share button sends a fixed link as
 * plain text, and the bookmark checkbox only swaps its icon and shows a notice. A player, if one
 * has been set, is stopped on back and on pause.
 */
package ir.dradalio.ghamardaraghrab.Activities;

import com.google.android.exoplayer2.ExoPlayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ui.PlayerView;

import androidx.appcompat.app.AppCompatActivity;

import ir.dradalio.ghamardaraghrab.Views.CustomWebView;
import ir.dradalio.ghamardaraghrabb.R;

import listeners.ShowVideoErrorListener;
import listeners.ShowVideoResponseListener;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class ActivityShowVideo extends AppCompatActivity {

    /**
     * This class never assigns it, so both the back button and onPause check it for null before
     * stopping it.
     */
    public ExoPlayer playbackHolder;


    public CustomWebView descriptionWebView;
    public TextView titleView;

    public PlayerView playerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);
        CheckBox checBoxSaved = findViewById(R.id.checBoxSaved);
        checBoxSaved.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking only shows a notice and changes the icon, and nothing is saved;
                // unchecking restores the other icon.
                if (isChecked) {
                    Toast.makeText(ActivityShowVideo.this, "این بخش در آپدیت های بعدی در دسترس است", Toast.LENGTH_LONG).show();
                    buttonView.setButtonDrawable(R.drawable.ic_bookmark);

                } else {
                    buttonView.setButtonDrawable(R.drawable.ic_bookmark_order);
                }
            }
        });

        Intent intent = getIntent();

        titleView = findViewById(R.id.txt_Title);

        ImageButton btn_share = findViewById(R.id.imageButton_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                i.putExtra(Intent.EXTRA_SUBJECT, "اشتراک گذاری");

                i.putExtra(Intent.EXTRA_TEXT, "http://www.sample-site.example");

                startActivity(Intent.createChooser(i, "Share link!"));
            }
        });

        ImageButton btnBack = findViewById(R.id.imageButton);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player comes with the reply; until then it is null
                if (playbackHolder != null)
                    playbackHolder.stop(true);
                // finish runs first, so the dispatcher's back handling acts on an activity that is
                // already finishing.
                finish();
                getOnBackPressedDispatcher().onBackPressed();
            }
        });




        playerView = findViewById(R.id.ep_video_view);

        descriptionWebView = findViewById(R.id.webViewDescription);

        // If the "id" extra is missing, string concatenation puts the text "null" into the query.
        final String url = "https://ads.service.example/show_one_ad.php?id=" + intent.getStringExtra("id");
        // GET request for the ad details
        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new ShowVideoResponseListener(this),
                new ShowVideoErrorListener(this));

        // Each onCreate builds a new request queue, so recreating the activity, as on rotation,
        // sends the request again.
        Volley.newRequestQueue(this).add(getRequest);
    }

    @Override
    public void onPause() {
        // The player is stopped on every pause so playback does not go on after the activity
        // leaves the foreground; nothing in this class starts it again on resume.
        if (playbackHolder != null)
            playbackHolder.stop(true);
        super.onPause();
    }

}
