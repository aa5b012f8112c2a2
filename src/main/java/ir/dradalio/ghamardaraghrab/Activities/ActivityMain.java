package ir.dradalio.ghamardaraghrab.Activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import androidx.appcompat.app.AppCompatActivity;

import ir.dradalio.ghamardaraghrab.BroadcastReceiverAutoStart;
import ir.dradalio.ghamardaraghrab.Services.JobService;
import ir.dradalio.ghamardaraghrabb.R;

import java.io.IOException;
import java.io.InputStream;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import org.json.JSONArray;
import org.json.JSONObject;

import database.EventDatabaseHelper;
import ui.fragments.DateAndTimeFragment;
import ui.fragments.MainListFragment;

/**
 * Main screen. It hosts a list fragment and a date/time fragment that the bottom navigation
 * switches between, plus a drawer on the end edge.
 */
public class ActivityMain extends AppCompatActivity {


    public Fragment menuFragment;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    /**
     * This is static, so the two-press exit window is shared by all instances of this activity. A
     * value of 0 means there has been no earlier press.
     */
    public static long lastBackPressTime = 0;
    public static final int requestCode = 0;


    @Override
    public void onBackPressed() {
        // Close the end drawer if it is open
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else if (lastBackPressTime + 2000 > System.currentTimeMillis())
            getOnBackPressedDispatcher().onBackPressed();
        else {
            // A first press, or any press more than 2000 ms after the last one, only shows a hint
            // and records its time. For example, a press at t=5000 allows exit until t=7000.
            Toast.makeText(ActivityMain.this, "برای خروج دوباره کلیک کنید", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The receiver is registered here and unregistered in onPause, and registered again on
        // resume.
        autoStartReceiver = new BroadcastReceiverAutoStart();
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        registerReceiver(autoStartReceiver, filter);

        // After a configuration change the fragment manager brings back both fragments itself
        menuFragment = savedInstanceState == null ? new DateAndTimeFragment() : getSupportFragmentManager().findFragmentByTag("1");

        SharedPreferences mainPref = getSharedPreferences("main_pref", MODE_PRIVATE);
        SharedPreferences.Editor mainPrefEditor = mainPref.edit();
        // Any failure while reading, parsing or inserting is logged under "ActivityMain" and
        // skipped. In that case "event_local" is not set, and startup still goes on to the work
        // request and UI setup.
        try {
            String jsonObj = null;
            try {
                // The asset is read into one buffer sized by available() and decoded as UTF-8.
                InputStream is = getAssets().open("98-402.json");

                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);

                is.close();

                jsonObj = new String(buffer, "UTF-8");


            } catch (IOException ex) {
                Log.e("ReadFromAsset:", Thread.currentThread().getStackTrace()[2].getLineNumber() + " loadJSONFromAsset:" + ex.getMessage());
            }

            JSONArray jsonarray = new JSONArray(jsonObj);

            EventDatabaseHelper eventHelper = EventDatabaseHelper.getInstance(this);
            SQLiteDatabase database = eventHelper.database;
            // Reopen the shared helper's connection if it was never opened or was closed earlier,
            // so the delete below has a live database.
            if (database == null || !database.isOpen()) {
                eventHelper.database = eventHelper.getWritableDatabase();
            }
            // Every creation clears DateAndTime completely before the rows are rebuilt from the
            // asset, so rows never pile up across launches.
            eventHelper.database.execSQL("delete from DateAndTime");
            eventHelper.database.close();
            for (int i = 0; i < jsonarray.length(); i++) {

                // Each element must hold the keys sday, smoth, syear, stime, eday, emonth, eyear
                // and etime, each with an integer value. A missing key or a non-numeric value
                // stops the rest of the import.
                JSONObject another_json_object = new JSONObject(jsonarray.getJSONObject(i).toString());

                addEventRange(Integer.parseInt(another_json_object.get("sday").toString()), Integer.parseInt(another_json_object.get("smoth").toString()), Integer.parseInt(another_json_object.get("syear").toString()), Integer.parseInt(another_json_object.get("stime").toString()),
                        Integer.parseInt(another_json_object.get("eday").toString()), Integer.parseInt(another_json_object.get("emonth").toString()), Integer.parseInt(another_json_object.get("eyear").toString()), Integer.parseInt(another_json_object.get("etime").toString()));
            }

            // This is reached only when every element was inserted without an exception.
            mainPrefEditor.putBoolean("event_local", true).apply();

        } catch (Exception e) {

            Log.e("ActivityMain", "LoadVersion: ", e);
        }

        // This runs on every creation, whether or not the import succeeded.
        OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(JobService.class).build();
        WorkManager.getInstance(this).enqueue(myWorkRequest);

        JobService.showDailyNotifications();

        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.nav_view);
        ImageButton btnMenu = findViewById(R.id.imageButtonMenu3);

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // Open the end drawer, then the navigation view
                // The layout must have a drawer at the end edge (8388613 is Gravity.END),
                // otherwise the click throws. After the drawer opens, the navigation view is
                // opened as well.
                drawerLayout.openDrawer(Gravity.END, true);
                drawerLayout.openDrawer(navigationView, true);

            }
        });


        Fragment listFragment = savedInstanceState == null ? new MainListFragment() : getSupportFragmentManager().findFragmentByTag("2");


        // The list fragment is added first and hidden, then the date/time fragment is added
        // visible. Both stay attached, so switching tabs only toggles visibility and each fragment
        // keeps its state. Restored fragments are not added again.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();      //create fragment transaction
            ft.add(R.id.main_container, listFragment, "2");        //add second fragment to container
            ft.hide(listFragment);
            ft.commit();

            ft = fragmentManager.beginTransaction();      //create fragment transaction
            ft.add(R.id.main_container, menuFragment, "1");        //add first fragment to container
            ft.commit();
        }

        // Returning false leaves drawer items unselected, and no action is taken.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

                return false;
            }
        });

        // A one-element array lets the listener below change which fragment counts as shown. It
        // starts as the one visible after setup: menuFragment, unless the list was shown before a
        // configuration change.
        final Fragment[] active = {menuFragment.isHidden() ? listFragment : menuFragment};

        BottomNavigationView navigation = findViewById(R.id.bottomNavigationView);
        navigation.setOnNavigationItemSelectedListener
                (new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                        FragmentTransaction ft;
                        ft = getSupportFragmentManager().beginTransaction();


                        // The shown fragment is hidden before the chosen one is shown. An unknown
                        // item id returns false without committing the transaction.
                        switch (item.getItemId()) {
                            case R.id.navigationList:
                                ft.hide(active[0]);
                                ft.show(listFragment);
                                ft.commit();
                                active[0] = listFragment;
                                return true;
                            case R.id.navigationMenu:
                                ft.hide(active[0]);
                                ft.show(menuFragment);
                                ft.commit();
                                active[0] = menuFragment;

                                return true;
                        }
                        return false;
                    }
                });

        ImageView imgSmipDownload = findViewById(R.id.imgSmipDownload);
        imgSmipDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStorePage(ActivityMain.this);
            }
        });


    }

    /**
     * Set to null after unregistering, so a later onPause does not unregister it a second time
     * and onResume registers a new one.
     */
    public BroadcastReceiver autoStartReceiver;
    public IntentFilter filter;

    @Override
    public void onPause() {
        super.onPause();
        if (autoStartReceiver != null) {
            unregisterReceiver(autoStartReceiver);
            autoStartReceiver = null;
        }

    }

    @Override
    public void onResume() {
        // fetchAds runs before super.onResume, on every resume.
        JobService.fetchAds();
        super.onResume();
        if (autoStartReceiver == null) {
            autoStartReceiver = new BroadcastReceiverAutoStart();
            registerReceiver(autoStartReceiver, filter);
        }
    }

    /**
     * Tries the store app first, pinned by package. If starting it throws, the store's web page is
     * opened instead, and a failure there is ignored.
     */
    public static void openStorePage(ActivityMain context) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("bazaar://details?id=" + "com.example.chatapp"));
            browserIntent.setPackage("com.farsitel.bazaar");
            context.startActivity(browserIntent);

        } catch (Exception e) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/app/" + "com.example.chatapp"));
                context.startActivity(browserIntent);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Inserts one row per day from the start date to the end date. Every row carries the start
     * hour and the same description text; toHour only appears in that text. Days of the end month
     * carry the end month and year, so a range from month 12 goes on into month 1 of the next
     * year. If the months are equal and day > toDay, nothing is inserted.
     */
    public void addEventRange(int day, int moth, int year, int hour, int toDay, int toMoth, int toYear, int toHour) {
        String event = " از ساعت " + hour + ":00  تاریخ " + year + "/" + moth + "/" + day + " تا ساعت " + toHour + ":00  تاریخ " + toYear + "/" + toMoth + "/" + toDay + " قمر در عقرب اعلام شده ";
        if (moth == toMoth) {
            for (int i = day; i <= toDay; i++) {
                EventDatabaseHelper eventHelper = EventDatabaseHelper.getInstance(this);
                eventHelper.insertEvent(hour, i, moth, year, event);

            }

        } else {
            int lastDay;
            // Months 1–6 are counted as 31 days and later months as 30. For example, 29/6 to 2/7
            // gives days 29–31 of month 6, then days 1–2 of month 7.
            if (moth <= 6)
                lastDay = 31;
            else
                lastDay = 30;

            for (int i = day; i <= lastDay; i++) {
                EventDatabaseHelper eventHelper = EventDatabaseHelper.getInstance(this);
                eventHelper.insertEvent(hour, i, moth, year, event);
            }

            for (int i = 1; i <= toDay; i++) {
                int m1;
                if (moth < toMoth)
                    m1 = moth + 1;
                else
                    m1 = toMoth;
                EventDatabaseHelper eventHelper = EventDatabaseHelper.getInstance(this);
                eventHelper.insertEvent(hour, i, m1, toYear, event);
            }
        }
    }
}
