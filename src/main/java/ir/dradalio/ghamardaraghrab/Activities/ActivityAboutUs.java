/*
 * Static contact screen with three actions, each handing work to another app through an Intent.
 * Back closes the activity, the location button opens a fixed map link and the phone button opens
 * the dialer with a fixed number. Views are looked up once in onCreate and kept in public fields
 * that the click listeners read.
 */
package ir.dradalio.ghamardaraghrab.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import ir.dradalio.ghamardaraghrabb.R;

public class ActivityAboutUs extends AppCompatActivity {


    public ImageButton backButton;
    public LinearLayout locationButton;
    public LinearLayout phoneButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        backButton =findViewById(R.id.imageButtonBackToHome1);
        locationButton = findViewById(R.id.btn_location);
        phoneButton = findViewById(R.id.btn_phone);





        backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();


                }
            });


        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An ACTION_VIEW on an https map link lets the system choose a maps app or a
                // browser; startActivity throws ActivityNotFoundException if no installed app can
                // handle it.
                Uri gmmIntentUri = Uri.parse("https://www.google.com/maps/place/12°34'56.0\"N+65°43'21.0\"E/@12.582222,65.7225,17z/data=!3m1!4b1!4m6!3m5!1s0x0:0x0!7e2!8m2!3d12.582222!4d65.7225");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

                startActivity(mapIntent);

            }
        });

        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_DIAL only fills in the number and leaves the call to the user, so no call
                // permission is needed.
                Intent dial = new Intent(Intent.ACTION_DIAL);
                dial.setData(Uri.parse("tel:00000000000"));
                startActivity(dial);
            }
        });
    }
}
