/*
 * Lists every row of the PrayMenu table in a vertical RecyclerView. The database is opened, each
 * row becomes a PrayItem holding its id and title, and the finished list goes to a PrayMenuAdapter
 * before it is attached to the view.
 */
package ir.dradalio.ghamardaraghrab.Activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import ir.dradalio.ghamardaraghrabb.R;

import java.util.ArrayList;

import adapters.PrayMenuAdapter;
import database.PrayDatabaseHelper;
import models.PrayItem;

public class ActivityPrayList extends AppCompatActivity {




    public RecyclerView recyclerView;


    public PrayMenuAdapter prayAdapter;
    public static final int initialIndex = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pray_list);

        ImageButton btnBack = findViewById(R.id.imageButton6);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });



        recyclerView = findViewById(R.id.recyclerPrayList);

        PrayDatabaseHelper helper = PrayDatabaseHelper.getInstance(this);
        // The database is opened before the raw query because the query reads helper.database
        // directly.
        helper.openDatabase();
        Cursor mCursor = helper.database.rawQuery(
                "SELECT * FROM PrayMenu", null);
        ArrayList<PrayItem> mItems = new ArrayList<>();
        while (mCursor.moveToNext()) {


            PrayItem item = new PrayItem();
            // Column 1 is taken as the title and column 0 as the id. Unlike on the prayer screen,
            // no row is skipped, so an empty table gives an empty list.
            item.title = mCursor.getString(1);
            item.id = mCursor.getInt(0);
            mItems.add(item);

        }
        mCursor.close();
        prayAdapter = new PrayMenuAdapter(mItems);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(prayAdapter);
    }

}
