/*
 * Shows the lines of one prayer chosen by the intent extras. The "name" extra becomes the heading,
 * and "id" (default 1) selects the rows of the Pray table whose DoaId matches. The rows become
 * PrayItem objects, which a PrayAdapter shows in a vertical RecyclerView. Two controls then act on
 * that list: toggling the checkbox, which the adapter also holds, asks for a full rebind, and the
 * number field scrolls to a typed line.
 */
package ir.dradalio.ghamardaraghrab.Activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import ir.dradalio.ghamardaraghrabb.R;

import java.util.ArrayList;

import adapters.PrayAdapter;
import database.PrayDatabaseHelper;
import models.PrayItem;

public class ActivityPray extends AppCompatActivity {


    public static final int initialIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pray);

        ImageButton btnBack = findViewById(R.id.imageButton5);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        TextView textViewPrayName = findViewById(R.id.textViewPrayName);
        Intent intent = getIntent();
        textViewPrayName.setText(intent.getStringExtra("name"));

        final CheckBox checkBox = findViewById(R.id.checkBox);

        final RecyclerView recyclerView = findViewById(R.id.recyclerViewPray);

        PrayDatabaseHelper helper = PrayDatabaseHelper.getInstance(this);
        // Without an "id" extra the value 1 is used, so the screen loads the prayer with DoaId 1
        // instead of failing or showing nothing.
        int doaId = intent.getIntExtra("id", 1);
        Cursor mCursor = helper.database.rawQuery(
                "SELECT * FROM Pray WHERE DoaId = " + doaId, null);
        ArrayList<PrayItem> mItems = new ArrayList<>();
        while (mCursor.moveToNext()) {
            // Column 2 holds the translation, and a row whose translation is null or empty is
            // dropped. The list positions, and so the typed line numbers, count only the rows that
            // have one. For example, if the second of three rows has no translation, typing 2
            // scrolls to the third row.
            if (mCursor.getString(2) != null)
                if (!mCursor.getString(2).equalsIgnoreCase("")) {
                    PrayItem item = new PrayItem();
                    item.text = mCursor.getString(1);
                    item.translation = mCursor.getString(2);
                    item.id = mCursor.getInt(3);
                    mItems.add(item);
                }
        }
        mCursor.close();

        // The same checkbox instance goes to the adapter so it can consult it when binding rows,
        // which is why the listener below only has to ask for a rebind.
        PrayAdapter prayAdapter = new PrayAdapter(mItems, checkBox);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(prayAdapter);


        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Redraw all items
                prayAdapter.notifyDataSetChanged();
            }
        });


        EditText editText_scroll = findViewById(R.id.editText_scroll);
        editText_scroll.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The typed number is a 1-based line, hence the -1. Empty input, and text that
                // is not a number that fits an int, are ignored. Returning false leaves the
                // default editor action in place.
                if (!v.getText().toString().equalsIgnoreCase("")) {
                    try {
                        recyclerView.scrollToPosition(Integer.valueOf(v.getText().toString()) - 1);
                    } catch (NumberFormatException ignored) {
                    }
                }
                return false;
            }
        });


    }

}
