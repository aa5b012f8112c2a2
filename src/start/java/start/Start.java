/*
 * Acts as a launcher under Robolectric: starts the stub server and providers before the activity
 * is built, builds the intent from system properties, runs the activity through setup, waits four
 * seconds for replies, then prints visible text in view order and renders the window to a PNG.
 */
package start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as the host: opens the launcher activity, or the one named by
 * -Dactivity (a simple name from the manifest) with -Dextras "key=text,key:int=3", prints the texts
 * on screen and saves a screenshot to target/start-<activity>.png. Run through ./start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        AppHost.startStubServer();
        AppHost.setUpProviders();
        Context context = RuntimeEnvironment.getApplication();
        // An empty name selects the manifest's launcher activity.
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, "ir.dradalio.ghamardaraghrab.Activities." + name);
        // "title=Hi,day:int=3" puts the string "Hi" and the int 3; values cannot hold commas, an
        // entry without "=" throws, and an unset property yields one empty entry, skipped below.
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.isEmpty()) continue;
            String[] pair = extra.split("=", 2);
            if (pair[0].endsWith(":int")) {
                // Dropping the 4 characters of ":int" leaves the key.
                intent.putExtra(pair[0].substring(0, pair[0].length() - 4), Integer.parseInt(pair[1]));
            } else {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // The condition never holds, so this is a fixed four-second wait.
        AppHost.runUntil(() -> false, 4000);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + type.getSimpleName());
        print(root);
        // The configured w360dp-h640dp-xhdpi screen gives a decor view of 720 by 1280 pixels,
        // xhdpi being a factor of 2.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/start-" + type.getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is hidden, so hidden subtrees print
        // nothing.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            // Tags and brace blocks, such as CSS rules, become spaces, leaving the page's text.
            System.out.println(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>|\\{[^}]*\\}", " ").trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
