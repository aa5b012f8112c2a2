/*
 * Shows a pager of Persian months built in code, one page per month around the current one, and
 * reports day taps, long presses and page changes to the listeners held by the shared
 * PersianCalendarHelper. A local broadcast can select a day in any month. The selection lives in
 * selected; changing it redraws every page so the highlight moves. The receiver is registered when
 * the view is made and unregistered when it is destroyed.
 */
package calendarfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import calendarhelper.PersianCalendarHelper;

import dates.PersianDate;

import ir.dradalio.ghamardaraghrab.Global.G;

import util.DateConverter;

/**
 * The months in a ViewPager: page 2500 is this month, each page before or after it a month
 * earlier or later. A page is a grid of seven columns from Saturday, right to left.
 */
public class CalendarFragment extends Fragment {
    public ViewPager viewPager;
    /**
     * Pages away from the starting month, e.g. -1 for last month; updated on each page change.
     */
    public int monthOffset;
    public PersianCalendarHelper calendarHelper;
    /**
     * Null until a day is tapped or broadcast, so at first no cell is painted as selected.
     */
    private PersianDate selected;

    // Selects the day that the broadcast names, in the month that many months from this one
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras fall back to this month and day 1.
            PersianDate month = monthAt(intent.getIntExtra("BROADCAST_FIELD_TO_MONTH_FRAGMENT", 0));
            select(new PersianDate(month.year, month.month, intent.getIntExtra("BROADCAST_FIELD_SELECT_DAY", 1)));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        calendarHelper = PersianCalendarHelper.getInstance(requireContext());
        viewPager = new ViewPager(requireContext());
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // 5000 pages give 2500 months back and 2499 ahead of the starting page.
                return 5000;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // Every page is built again when the selection changes
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup pager, int position) {
                // Position minus 2500 is the month offset, e.g. position 2499 shows last month.
                View page = monthPage(monthAt(position - 2500));
                page.setTag(position);
                pager.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup pager, int position, Object object) {
                pager.removeView((View) object);
            }
        });
        // Set before the page listener is added, so the starting page does not call
        // onMonthChanged.
        viewPager.setCurrentItem(2500);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                monthOffset = position - 2500;
                if (calendarHelper.onMonthChangedListener != null) {
                    calendarHelper.onMonthChangedListener.onMonthChanged(monthAt(monthOffset));
                }
            }
        });
        // Registered once per view; onDestroyView unregisters it, so a recreated view does not
        // receive each broadcast twice.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, new IntentFilter("BROADCAST_INTENT_TO_MONTH_FRAGMENT"));
        return viewPager;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver);
    }

    // The first day of the month that many months from this one
    private PersianDate monthAt(int offset) {
        PersianDate today = calendarHelper.getToday();
        // Months are counted in one number so the year carries: today 1402/11 with offset 3 gives
        // 16824 + 10 + 3 = 16837, which is year 1403, month 2.
        int months = today.year * 12 + today.month - 1 + offset;
        return new PersianDate(months / 12, months % 12 + 1, 1);
    }

    private void select(PersianDate date) {
        selected = date;
        // Because getItemPosition returns POSITION_NONE, this rebuilds every live page, repainting
        // both the old and new selection.
        viewPager.getAdapter().notifyDataSetChanged();
        if (calendarHelper.onDayClickListener != null) {
            calendarHelper.onDayClickListener.onDayClick(date);
        }
    }

    // A row of week-day initials, then the days, the first under its week day
    private View monthPage(PersianDate first) {
        LinearLayout page = new LinearLayout(requireContext());
        page.setOrientation(LinearLayout.VERTICAL);
        // start is the first day's column, 0 for Saturday; end is one past the last day's cell
        // index.
        int start = first.getWeekDayIndex();
        int end = start + DateConverter.persianMonthLength(first.year, first.month);
        LinearLayout row = null;
        // The seven negative indices are the header; a new row begins at every multiple of seven.
        // E.g. start 3 and a 31-day month give end 34: three blank cells then days 1 to 4 in the
        // first row, and 6 cells in the last.
        for (int i = -7; i < end; i++) {
            if ((i + 7) % 7 == 0) {
                row = new LinearLayout(requireContext());
                row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                // Each cell takes weight 1 of 7, so a short last row keeps full-row cell widths,
                // and RTL puts Saturday on the right.
                row.setWeightSum(7);
                page.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
            TextView cell = new TextView(requireContext());
            cell.setGravity(Gravity.CENTER);
            if (i < 0) {
                // A header cell shows the week day's first letter.
                cell.setText(calendarHelper.getName(i + 7).substring(0, 1));
                cell.setTextColor(calendarHelper.headerColor);
                cell.setTypeface(calendarHelper.titleTypeface);
            } else if (i >= start) {
                paint(cell, new PersianDate(first.year, first.month, i - start + 1));
            }
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        return page;
    }

    private void paint(TextView cell, final PersianDate date) {
        cell.setText(G.toPersianDigits(String.valueOf(date.day)));
        cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, calendarHelper.dayTextSize);
        cell.setTypeface(calendarHelper.dayTypeface);
        // Week-day index 6 gets the holiday color.
        cell.setTextColor(date.getWeekDayIndex() == 6 ? calendarHelper.holidayColor : calendarHelper.textColor);
        // Selected takes precedence over today; other days have no background.
        cell.setBackgroundColor(date.equals(selected) ? calendarHelper.selectedColor
                : date.equals(calendarHelper.getToday()) ? calendarHelper.todayColor : Color.TRANSPARENT);
        // Events of either kind earn the marker; resource 0 means no bottom drawable.
        boolean hasEvents = !calendarHelper.getEvents(date, false).isEmpty() || !calendarHelper.getEvents(date, true).isEmpty();
        cell.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, hasEvents ? calendarHelper.markerDrawable : 0);
        cell.setOnClickListener(view -> select(date));
        cell.setOnLongClickListener(view -> {
            if (calendarHelper.onDayLongClickListener != null) {
                calendarHelper.onDayLongClickListener.onDayLongClick(date);
            }
            // Returning true consumes the long press, so the click listener does not also run.
            return true;
        });
    }
}
