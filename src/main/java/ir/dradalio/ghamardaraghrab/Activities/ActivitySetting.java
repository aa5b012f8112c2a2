/*
 * Binds two switches to the boolean flags "Notification" and "NotificationGhamar" in the "setting"
 * preferences, both read as true when unset. A change to either switch cancels one posted
 * notification and stores the new value. When the switch turns on, it also calls
 * JobService.showDailyNotifications and enqueues a one-time JobService work request. The listeners
 * are attached before the stored values are applied, so restoring a value that differs from the
 * switch's initial state runs the same path.
 */
package ir.dradalio.ghamardaraghrab.Activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import ir.dradalio.ghamardaraghrab.Global.G;
import ir.dradalio.ghamardaraghrab.Services.JobService;
import ir.dradalio.ghamardaraghrabb.R;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class ActivitySetting extends AppCompatActivity {


    public SharedPreferences.Editor prefsEditor;
    public Switch notificationSwitch;
    public Switch ghamarNotificationSwitch;
    public boolean ghamarNotificationEnabled;
    public static final int requestCode = 0;
    public ImageButton backButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Context appContext = G.context;

        backButton = findViewById(R.id.imageButton4);
        // Both listeners share one editor, and each change calls apply right away, so neither
        // switch's value waits on the other.
        prefsEditor = getSharedPreferences("setting", MODE_PRIVATE).edit();
        notificationSwitch = findViewById(R.id.switchNotifcation);
        ghamarNotificationSwitch = findViewById(R.id.switchNotifcationGhamr);
        final NotificationManager notificationManager;
        notificationManager = (NotificationManager) G.context.getSystemService(Context.
                NOTIFICATION_SERVICE);
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // This switch clears notification id 1 and the other clears id 0, whether it turns
                // on or off, so turning a switch off removes the notification posted under its id.
                notificationManager.cancel(1);
                prefsEditor.putBoolean("Notification", isChecked);
                prefsEditor.apply();
                // Work is scheduled only when the switch turns on; turning it off just stores
                // false and clears the notification.
                if (isChecked) {
                    JobService.showDailyNotifications();
                    OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(JobService.class).build();
                    WorkManager.getInstance(appContext).enqueue(myWorkRequest);
                }


            }

        });
        ghamarNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                notificationManager.cancel(0);
                prefsEditor.putBoolean("NotificationGhamar", isChecked);
                prefsEditor.apply();
                if (isChecked) {
                    JobService.showDailyNotifications();
                    OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(JobService.class).build();
                    WorkManager.getInstance(appContext).enqueue(myWorkRequest);
                }


            }

        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnBackPressedDispatcher().onBackPressed();

            }
        });

        ghamarNotificationEnabled = getSharedPreferences("setting", MODE_PRIVATE).getBoolean("NotificationGhamar", true);

        boolean notificationEnabled = getSharedPreferences("setting", MODE_PRIVATE).getBoolean("Notification", true);

        // setChecked fires the listener only when the state actually changes. For example, if the
        // layout starts unchecked and the stored value is true, the listener runs once: it cancels
        // id 1, stores true again and enqueues work.
        notificationSwitch.setChecked(notificationEnabled);
        ghamarNotificationSwitch.setChecked(ghamarNotificationEnabled);
    }

}
