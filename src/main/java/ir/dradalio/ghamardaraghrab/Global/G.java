/*
 * Publishes the application context and the main_pref preferences as static fields set in
 * onCreate, so static code that reads them before the Application is created finds null;
 * toPersianDigits formats numbers for the screens.
 */
package ir.dradalio.ghamardaraghrab.Global;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's Application: the application context and preferences that the static code reads, and
 * the Persian digits that the screens show.
 */
public class G extends Application {
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    public static SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        preferences = getSharedPreferences("main_pref", MODE_PRIVATE);
    }

    // Replaces each ASCII digit with its Persian form, leaving every other character as it is
    public static String toPersianDigits(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '0' && chars[i] <= '9') {
                // The Persian digits are consecutive code points, so '7' becomes '۰' + 7, which is
                // '۷'.
                chars[i] = (char) ('۰' + chars[i] - '0');
            }
        }
        return new String(chars);
    }
}
