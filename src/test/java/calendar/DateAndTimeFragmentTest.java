/*
 * Robolectric tests of the calendar tab: each builds ActivityMain, takes its menuFragment, and
 * checks the today header, cell colours, the Moon-in-Scorpio marker and event panels, and month
 * navigation. Pages are chosen by index, 2500 being the current Persian month plus the month
 * difference, and cells are found by their Persian-digit text on the shown page. Today's values
 * come from LocalDate.now when the instance is built.
 */
package calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.dradalio.ghamardaraghrab.Activities.ActivityMain;
import androidx.viewpager.widget.ViewPager;

import calendarhelper.PersianCalendarHelper;

import database.EventDatabaseHelper;

import dates.PersianDate;

import ir.dradalio.ghamardaraghrab.Global.G;
import ir.dradalio.ghamardaraghrabb.R;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppHost;
import ui.fragments.DateAndTimeFragment;


import util.DateConverter;

@RunWith(RobolectricTestRunner.class)
public class DateAndTimeFragmentTest {
    private final LocalDate now = LocalDate.now();
    private final PersianDate today = DateConverter.civilToPersian(now.getYear(), now.getMonthValue(), now.getDayOfMonth());
    /**
     * Its colours are the expected cell colours below.
     */
    private final PersianCalendarHelper helper = PersianCalendarHelper.getInstance(RuntimeEnvironment.getApplication());
    private DateAndTimeFragment fragment;

    // The calendar tab, as the main screen shows it at start
    private void host() throws Exception {
        // Providers come first, as Android creates them before any activity.
        AppHost.setUpProviders();
        fragment = (DateAndTimeFragment) Robolectric.buildActivity(ActivityMain.class).setup().get().menuFragment;
        // Running the posted work fills the tab's views before they are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) fragment.rootView.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return fragment.rootView.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private ViewPager pager() {
        return fragment.calendarView.calendarFragment.viewPager;
    }

    // The day's cell on the page of that month
    private TextView cell(int day) {
        ArrayList<View> found = new ArrayList<>();
        // Each page is tagged with its own position, so the current item finds it; the first view
        // whose text contains the day's digits is returned.
        ViewGroup page = pager().findViewWithTag(pager().getCurrentItem());
        page.findViewsWithText(found, G.toPersianDigits("" + day), View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    private void assertToday() {
        // DayOfWeek runs from Monday 1 to Sunday 7, so (value + 1) % 7 sends Saturday 6 to 0 and
        // Friday 5 to 6, matching the names' order.
        assertEquals("شنبه یکشنبه دوشنبه سه‌شنبه چهارشنبه پنجشنبه جمعه".split(" ")[(now.getDayOfWeek().getValue() + 1) % 7], text(R.id.txt_today));
        assertEquals(G.toPersianDigits("" + today.day), text(R.id.txt_todayDate));
        // Uses the default locale; 20 March 2025 gives " 20 March 2025 ".
        assertEquals(new SimpleDateFormat(" d MMMM yyyy ").format(new Date()), text(R.id.txt_jdn_date));
    }

    @Test
    public void showsTodayAndTheAssetsRowsWithMarkerAndMonthNotice() throws Exception {
        host();
        assertToday();
        assertEquals(0xFFFFFFFF, ((ColorDrawable) fragment.calendarView.getBackground()).getColor());
        assertEquals(helper.todayColor, ((ColorDrawable) cell(today.day).getBackground()).getColor());
        // 3 to 5 Farvardin 1398 is the asset's first Moon-in-Scorpio range
        pager().setCurrentItem(2500 + (1398 * 12 + 1) - (today.year * 12 + today.month));
        TextView cell = cell(4);
        // Index 3 of the compound drawables is the bottom one, where the marker sits under the
        // day.
        assertEquals(R.drawable.circel, shadowOf(cell.getCompoundDrawables()[3]).getCreatedFromResId());
        assertNull(cell(9).getCompoundDrawables()[3]);
        cell.performClick();
        assertTrue(shown(R.id.ll_events) && text(R.id.txt_event).contains("قمر در عقرب"));
        EventDatabaseHelper db = EventDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // The month notice must be the first event text stored for Farvardin 1398.
        assertTrue(shown(R.id.ll_ghamar) && text(R.id.txt_ghamar_event).equals(db.getGhamarEvent(1, 1398)));
        cell(9).performClick();
        assertTrue(!shown(R.id.ll_events));
        assertNull(db.getEventTitle(9, 1, 1398));
        // These nulls show the getters' empty case: no row for that day or that month.
        assertNull(db.getGhamarEvent(1, 1405));
    }

    @Test
    public void dayTapsArrowsAndTodayButton() throws Exception {
        host();
        // 30 Esfand 1403, a Thursday, is 20 March 2025 and 20 Ramadan 1446
        pager().setCurrentItem(2500 + (1403 * 12 + 12) - (today.year * 12 + today.month));
        cell(30).performClick();
        assertEquals("پنجشنبه", text(R.id.txt_today));
        assertEquals("۳۰", text(R.id.txt_todayDate));
        assertEquals("۱۴۴۶ رمضان ۲۰", text(R.id.txt_month));
        assertEquals(" 20 March 2025 ", text(R.id.txt_jdn_date));
        assertTrue(!shown(R.id.ll_ghamar) && !shown(R.id.ll_events));
        assertEquals(helper.selectedColor, ((ColorDrawable) cell(30).getBackground()).getColor());
        // 24 Esfand is six days before that Thursday, a Friday, so it takes the holiday colour.
        assertEquals(helper.holidayColor, cell(24).getCurrentTextColor());
        int page = pager().getCurrentItem();
        fragment.rootView.findViewById(R.id.img_next).performClick();
        assertEquals(page + 1, pager().getCurrentItem());
        fragment.rootView.findViewById(R.id.img_prv).performClick();
        fragment.rootView.findViewById(R.id.img_prv).performClick();
        // Next moves one page forward, and two presses of the previous arrow end one page before
        // the start.
        assertEquals(page - 1, pager().getCurrentItem());
        fragment.rootView.findViewById(R.id.fab_go_today).performClick();
        // The header is checked at once; the pager is checked after idling so its move has run.
        assertToday();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2500, pager().getCurrentItem());
        assertEquals(helper.selectedColor, ((ColorDrawable) cell(today.day).getBackground()).getColor());
    }
}
