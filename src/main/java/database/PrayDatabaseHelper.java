/*
 * Builds the prayer database from a bundled SQL script and keeps one readable handle to it.
 * getInstance is synchronized, so concurrent first calls still create a single helper, and it
 * opens the database at once; that first open runs onCreate when the file does not exist yet.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.Scanner;

/**
 * The prayer book: tables PrayMenu (id, title) and Pray (id, text, translation, line, DoaId),
 * built on first use from the statements of the pray.sql asset.
 */
public class PrayDatabaseHelper extends SQLiteOpenHelper {
    private static PrayDatabaseHelper instance;
    private final Context context;
    public SQLiteDatabase database;

    private PrayDatabaseHelper(Context context) {
        super(context, "pray.db", null, 1);
        this.context = context;
    }

    // The one helper, its database already open, as ActivityPray reads it without opening it
    public static synchronized PrayDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PrayDatabaseHelper(context.getApplicationContext());
            instance.openDatabase();
        }
        return instance;
    }

    public void openDatabase() {
        database = getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // execSQL runs a single statement, so the script is split at each semicolon and the
        // whitespace after it; every piece must be one complete statement.
        try (Scanner statements = new Scanner(context.getAssets().open("pray.sql"), "UTF-8").useDelimiter(";\\s*")) {
            while (statements.hasNext()) {
                db.execSQL(statements.next());
            }
        } catch (IOException e) {
            // onCreate cannot throw IOException, so a missing asset surfaces as an unchecked
            // exception out of the open call.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
