/*
 * Stores dated event texts in one SQLite table and reads them back by day or by month. getInstance
 * hands out a cached helper, insertEvent adds rows, and both getters pass their date parts to
 * firstText, which returns the text of the first row in the query's order. SQLiteOpenHelper runs
 * onCreate the first time the file is opened; with the version fixed at 1, onUpgrade is never
 * given work.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The events database: one DateAndTime row for each day of a Moon-in-Scorpio range (id, hour,
 * day, month, year, event text), the days of the Persian calendar.
 */
public class EventDatabaseHelper extends SQLiteOpenHelper {
    private static EventDatabaseHelper instance;
    public SQLiteDatabase database;
    private final Context context;

    private EventDatabaseHelper(Context context) {
        super(context, "events.db", null, 1);
        this.context = context;
    }

    // One helper for the application (a test host starts a new application for each test)
    public static EventDatabaseHelper getInstance(Context context) {
        // The cache is compared by identity with the application context, so a helper built for an
        // earlier Application is replaced rather than reused.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new EventDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE DateAndTime (id INTEGER PRIMARY KEY AUTOINCREMENT, hour INTEGER, day INTEGER, month INTEGER, year INTEGER, event TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        database = getWritableDatabase();
    }

    public void insertEvent(int hour, int day, int month, int year, String text) {
        // Values go in as bound arguments, so quotes in the event text need no escaping.
        getWritableDatabase().execSQL("INSERT INTO DateAndTime (hour, day, month, year, event) VALUES (?, ?, ?, ?, ?)",
                new Object[]{hour, day, month, year, text});
    }

    // The event text of that day, null when there is none
    public String getEventTitle(int day, int month, int year) {
        // Ordering by id returns the earliest inserted row when a day has several.
        return firstText("SELECT event FROM DateAndTime WHERE day = ? AND month = ? AND year = ? ORDER BY id", day, month, year);
    }

    // The first event text of that month, null when there is none
    public String getGhamarEvent(int month, int year) {
        // If a month has rows on days 4 and 3, day 3's text comes back; id breaks ties within one
        // day.
        return firstText("SELECT event FROM DateAndTime WHERE month = ? AND year = ? ORDER BY day, id", month, year);
    }

    private String firstText(String sql, int... values) {
        // rawQuery binds only strings, so (4, 1, 1398) becomes {"4", "1", "1398"}, which SQLite
        // compares against the INTEGER columns as numbers.
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            // The cursor closes on leaving the block; an empty result makes moveToFirst false.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
