/*
 * Robolectric tests drive the prayer list screen and the prayer reading screen through their real
 * views, clicks and editor actions. open() builds ActivityPray for a given prayer id and stores
 * the activity and its RecyclerView in fields that row() and text() then read, so open() must run
 * before either, and a second call replaces both. row() idles the main looper before each lookup
 * so that pending layout, scroll or rebind work has already run.
 */
package pray;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.dradalio.ghamardaraghrab.Activities.ActivityPray;
import ir.dradalio.ghamardaraghrab.Activities.ActivityPrayList;
import ir.dradalio.ghamardaraghrabb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrayTest {
    /**
     * Set only by open(); every test that reads rows calls open() first.
     */
    private ActivityPray pray;
    private RecyclerView lines;

    private void open(int id) {
        // The name extra is the same for every id, so only the id decides which lines the adapter
        // shows; setup() runs the activity through create, start and resume so its views exist.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPray.class)
                .putExtra("id", id).putExtra("name", "دعای فرج");
        pray = Robolectric.buildActivity(ActivityPray.class, intent).setup().get();
        lines = pray.findViewById(R.id.recyclerViewPray);
    }

    private View row(int position) {
        // Without idling, posted layout passes after a scroll or a checkbox change would not have
        // run, and the lookup could see stale or missing rows.
        shadowOf(Looper.getMainLooper()).idle();
        // findViewByPosition gives null for a position that is not laid out, so row() returns null
        // for off-screen rows and text() would then throw.
        return lines.getLayoutManager().findViewByPosition(position);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTitlesAndOpensPrayer() {
        ActivityPrayList list = Robolectric.buildActivity(ActivityPrayList.class).setup().get();
        RecyclerView menu = list.findViewById(R.id.recyclerPrayList);
        // getChildCount counts only attached rows, so this holds only while all three entries fit
        // on screen; each row is itself a TextView, as the cast below needs.
        assertEquals(3, menu.getChildCount());
        assertEquals("سوره حمد", ((TextView) menu.getChildAt(0)).getText().toString());
        // The second row, index 1, must start ActivityPray with id 2 and its title as the name
        // extra.
        menu.getChildAt(1).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityPray.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("id", 0));
        assertEquals("دعای فرج", intent.getStringExtra("name"));
        list.findViewById(R.id.imageButton6).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void prayerShowsTranslatedLines() {
        open(2);
        assertEquals("دعای فرج", ((TextView) pray.findViewById(R.id.textViewPrayName)).getText().toString());
        // The adapter count depends on the id: prayer 2 gives 22 lines here and prayer 3 gives 8
        // further down.
        assertEquals(22, lines.getAdapter().getItemCount());
        // Line numbers are shown in Persian digits and are 1-based, so position 0 shows ۱.
        assertEquals("۱", text(0, R.id.textViewLineNumber));
        assertEquals("إِلَهِي عَظُمَ الْبَلَاءُ", text(0, R.id.textViewPrayText));
        pray.findViewById(R.id.imageButton5).performClick();
        assertTrue(pray.isFinishing());
        open(3);
        assertEquals(8, lines.getAdapter().getItemCount());
    }

    @Test
    public void checkBoxShowsAndHidesTranslations() {
        open(1);
        // Translations start hidden; each checkbox click flips their visibility, and row() is
        // called again each time because rebinding may hand back different views.
        assertEquals(View.GONE, row(0).findViewById(R.id.textViewTranslation).getVisibility());
        pray.findViewById(R.id.checkBox).performClick();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.textViewTranslation).getVisibility());
        assertEquals("به نام خداوند بخشنده مهربان", text(0, R.id.textViewTranslation));
        pray.findViewById(R.id.checkBox).performClick();
        assertEquals(View.GONE, row(0).findViewById(R.id.textViewTranslation).getVisibility());
    }

    @Test
    public void lineNumberScrollsThere() {
        open(2);
        EditText field = pray.findViewById(R.id.editText_scroll);
        LinearLayoutManager layout = (LinearLayoutManager) lines.getLayoutManager();
        // With the field still empty, GO leaves the list at the top, so row 20 (position 19) is
        // not laid out.
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertNull(row(19));
        assertEquals(0, layout.findFirstVisibleItemPosition());
        // The typed number is 1-based: "20" brings position 19 into view, so its number reads ۲۰
        // and the first visible position moves past 0.
        field.setText("20");
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("۲۰", text(19, R.id.textViewLineNumber));
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        // This value does not fit in an int; with no assertion after it, the test passes as long
        // as the action does not throw.
        field.setText("99999999999");
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
    }
}
