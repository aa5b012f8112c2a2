/*
 * Shows a day picked on a Persian calendar widget together with its Islamic lunar date, its civil
 * date and the events stored for it. onCreateView binds the views and loads every row of the
 * DateAndTime table as calendar events. It then fills the labels for today and installs the
 * listeners. The initial fill, a day tap and the today button all recompute the same lunar and
 * civil labels, from selectedDate or from the tapped date. updateEvents and updateGhamarEvent
 * refresh the two event panels and need rootView and eventsLayout to be bound before they run.
 */
package ui.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import calendarhelper.PersianCalendarHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import database.EventDatabaseHelper;

import dates.CalendarEvent;
import dates.PersianDate;

import ir.dradalio.ghamardaraghrab.Global.G;
import ir.dradalio.ghamardaraghrab.persiancalendar.PersianCalendarView;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import calendarlistener.OnDayClickListener;
import calendarlistener.OnMonthChangedListener;

import calendarfragment.CalendarFragment;

import util.DateConverter;

public class DateAndTimeFragment extends Fragment {
    public static final int DEFAULT_MODE = 0;
    /**
     * Views and state bound in onCreateView; selectedDate tracks the day whose details are
     * currently shown.
     */
    public PersianCalendarView calendarView;
    public PersianDate selectedDate;
    public PersianCalendarHelper calendarModel;
    public TextView todayText, todayDateText, monthText, yearText, eventsText, ghamarEventText, jdnText;
    public LinearLayout eventsLayout;

    public View rootView;


    @Override
    @SuppressLint("SetTextI18n")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(ir.dradalio.ghamardaraghrabb.R.layout.fragment_date_and_time, container, false);
        eventsText = (TextView) rootView.findViewById(ir.dradalio.ghamardaraghrabb.R.id.txt_event);
        ImageView next = (ImageView) rootView.findViewById(ir.dradalio.ghamardaraghrabb.R.id.img_next);
        ImageView prv = (ImageView) rootView.findViewById(ir.dradalio.ghamardaraghrabb.R.id.img_prv);
        FloatingActionButton today = (FloatingActionButton) rootView.findViewById(ir.dradalio.ghamardaraghrabb.R.id.fab_go_today);
        todayText = (TextView) rootView.findViewById(ir.dradalio.ghamardaraghrabb.R.id.txt_today);
        todayDateText = (TextView) rootView.findViewById(ir.dradalio.ghamardaraghrabb.R.id.txt_todayDate);
        monthText = (TextView) rootView.findViewById(ir.dradalio.ghamardaraghrabb.R.id.txt_month);
        yearText = (TextView) rootView.findViewById(ir.dradalio.ghamardaraghrabb.R.id.txt_year);
        ghamarEventText = (TextView) rootView.findViewById(ir.dradalio.ghamardaraghrabb.R.id.txt_ghamar_event);
        jdnText = (TextView) rootView.findViewById(ir.dradalio.ghamardaraghrabb.R.id.txt_jdn_date);
        calendarView = (PersianCalendarView) rootView.findViewById(ir.dradalio.ghamardaraghrabb.R.id.persian_calendar);
        // The widget's own helper supplies today, the names of weekdays and months, and the event
        // lookups used by updateEvents.
        calendarModel = calendarView.getCalendar();
        selectedDate = calendarModel.getToday();
        // The anonymous listeners below capture this local, which refers to the same helper object
        // as the field.
        PersianCalendarHelper calendarModel = this.calendarModel;
        calendarModel.markerDrawable = ir.dradalio.ghamardaraghrabb.R.drawable.circel;

        // Empties the widget helper's event list before the table is read.
        calendarModel.events.clear();
        PersianCalendarHelper calendarModel2;
        EventDatabaseHelper db = EventDatabaseHelper.getInstance(requireContext());
        // The table is read only when opening leaves a non-null database; otherwise no events load
        // and the screen still renders.
        db.open();        // open database

        calendarModel2 = PersianCalendarHelper.getInstance(requireContext());
        SQLiteDatabase sqLiteDatabase = db.database;
        if (sqLiteDatabase != null) {
            // Columns are taken by position: columns 4, 3 and 2, in that order, are the
            // PersianDate arguments, and column 5 is the event text, so reordering the table's
            // columns changes what is loaded.
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM DateAndTime", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // A row whose reading or conversion throws is logged and skipped, so the
                        // remaining rows still load.
                        try {
                            CalendarEvent event = new CalendarEvent(
                                    new PersianDate(cursor.getInt(4),
                                            cursor.getInt(3),
                                            cursor.getInt(2)),
                                    cursor.getString(5), false);

                            Log.i("TEr", cursor.getInt(4) + "/" + cursor.getInt(3) + "/" + cursor.getInt(2) + "/" + cursor.getString(5));
                            calendarModel2.events.add(event);
                        } catch (Exception e) {

                            Log.e("Err", e.getMessage());
                        }
                    } while (cursor.moveToNext());
                }

                // Closed after the loop so that an empty result, where moveToFirst fails, also
                // releases the cursor.
                cursor.close();
            }
        }
        // requireNonNull throws if the widget returned no helper.
        Objects.requireNonNull(this.calendarModel).eventsLoaded = true;
        DateConverter.persianToIslamic(selectedDate);

        // The label is the Islamic year, the month name and the day, each found by converting the
        // Persian date to a Julian day number and then to the Islamic calendar. The whole string
        // is then given Persian digits; lunar month 9, for example, shows as رمضان.
        monthText.setText(G.toPersianDigits((DateConverter.jdnToIslamic(
                DateConverter.persianToJdn(selectedDate)).year
                + " "
                + getIslamicMonthName(DateConverter.jdnToIslamic(
                DateConverter.persianPartsToJdn(selectedDate.year, selectedDate.month, selectedDate.day)).month)
                + " "
                + DateConverter.jdnToIslamic(DateConverter.persianToJdn(selectedDate)).day)));
        // Weekday name, day number, and the Persian month name with the year.
        todayText.setText(this.calendarModel.getWeekDayName(selectedDate));
        todayDateText.setText(G.toPersianDigits(selectedDate.day + ""));
        yearText.setText(G.toPersianDigits(this.calendarModel.getMonthName(selectedDate) + " " + selectedDate.year));
        // Must be bound before updateEvents in the next step, which sets this layout's visibility.
        eventsLayout = (LinearLayout) rootView.findViewById(ir.dradalio.ghamardaraghrabb.R.id.ll_events);

        updateEvents(selectedDate);
        updateGhamarEvent(selectedDate);
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(PersianDate date) {

            }
        });
        // Next and previous move the calendar's pager one page forward or back with smooth
        // scrolling.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewPager pager = calendarView.calendarFragment.viewPager;
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        });
        prv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewPager pager = calendarView.calendarFragment.viewPager;
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
            }
        });
        // A day tap refreshes the event text, the labels and the lunar event panel, stores the
        // tapped date as selectedDate and shows its civil date.
        calendarView.setOnDayClickedListener(new OnDayClickListener() {
            @Override
            public void onDayClick(PersianDate date) {
                updateEvents(date);
                todayText.setText(calendarModel.getWeekDayName(date));
                todayDateText.setText(G.toPersianDigits(date.day + ""));
                monthText.setText(G.toPersianDigits((DateConverter.jdnToIslamic(
                        DateConverter.persianToJdn(date)).year
                        + " "
                        + getIslamicMonthName(DateConverter.jdnToIslamic(
                        DateConverter.persianPartsToJdn(date.year, date.month, date.day)).month)
                        + " "
                        + DateConverter.jdnToIslamic(DateConverter.persianToJdn(date)).day)));
                updateGhamarEvent(date);
                selectedDate = date;

                // The java.util.Date constructor takes years since 1900 and a zero-based month,
                // hence the -1900 and -1, so civil month 1 becomes index 0; persianToCivil is
                // evaluated three times for the three fields.
                CharSequence s2 = DateFormat.format(" d MMMM yyyy ", new Date(DateConverter.persianToCivil(date).year - 1900, DateConverter.persianToCivil(date).month - 1, DateConverter.persianToCivil(date).day));
                jdnText.setText(s2);
            }
        });
        today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // move the pager to the current month and tell the month page which day to select
                PersianCalendarView calendarWidget = calendarView;
                CalendarFragment fragment = calendarWidget.calendarFragment;
                PersianDate calendarToday = calendarWidget.calendar.getToday();
                PersianDate fragmentToday = fragment.calendarHelper.getToday();
                // The month offset is the difference between the fragment helper's today and the
                // calendar's today in months. The same month gives 0, while a fragment one year
                // and two months ahead gives 12+2 = 14. The offset is also stored in
                // fragment.monthOffset for the broadcast below.
                int offset = fragment.monthOffset = (fragmentToday.year - calendarToday.year) * 12 + fragmentToday.month - calendarToday.month;
                // Page 2500 corresponds to offset 0, so an offset of 14 selects page 2514.
                fragment.viewPager.setCurrentItem(offset + 2500);
                // Tells the month page which offset and which day number to select.
                // LocalBroadcastManager delivers it only to receivers registered in this app
                // process.
                Intent intent = new Intent("BROADCAST_INTENT_TO_MONTH_FRAGMENT");
                intent.putExtra("BROADCAST_FIELD_TO_MONTH_FRAGMENT", fragment.monthOffset);
                intent.putExtra("BROADCAST_FIELD_SELECT_DAY", calendarToday.day);
                LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent);
                // selectedDate becomes the calendar's today, and the weekday, day, lunar and civil
                // labels are refreshed for it.
                selectedDate = calendarToday;
                todayText.setText(calendarModel.getWeekDayName(selectedDate));
                todayDateText.setText(G.toPersianDigits(selectedDate.day + ""));
                monthText.setText(G.toPersianDigits((DateConverter.jdnToIslamic(
                        DateConverter.persianToJdn(selectedDate)).year
                        + " "
                        + getIslamicMonthName(DateConverter.jdnToIslamic(
                        DateConverter.persianPartsToJdn(selectedDate.year, selectedDate.month, selectedDate.day)).month)
                        + " "
                        + DateConverter.jdnToIslamic(DateConverter.persianToJdn(selectedDate)).day)));
                CharSequence s2 = DateFormat.format(" d MMMM yyyy ", new Date(DateConverter.persianToCivil(selectedDate).year - 1900, DateConverter.persianToCivil(selectedDate).month - 1, DateConverter.persianToCivil(selectedDate).day));
                jdnText.setText(s2);
            }
        });
        // Civil-date label for the initial selectedDate, built the same way as in the listeners.
        CharSequence s2 = DateFormat.format(" d MMMM yyyy ", new Date(DateConverter.persianToCivil(selectedDate).year - 1900, DateConverter.persianToCivil(selectedDate).month - 1, DateConverter.persianToCivil(selectedDate).day));

        jdnText.setText(s2);
        return rootView;
    }


    /**
     * Looks up the lunar event text by the Persian month and year only; the day is not used. A
     * null result hides the ll_ghamar panel, and any other result shows the panel with that text.
     * The layout is found again from rootView on each call, so the view must already be inflated.
     */
    public final void updateGhamarEvent(PersianDate persianDate) {
        LinearLayout layout = (LinearLayout) rootView.findViewById(ir.dradalio.ghamardaraghrabb.R.id.ll_ghamar);
        EventDatabaseHelper db = EventDatabaseHelper.getInstance(requireContext());
        String res = db.getGhamarEvent(persianDate.month , persianDate.year );
        int visibility = (res == null) ? View.GONE : View.VISIBLE;
        layout.setVisibility(visibility);
        ghamarEventText.setText(res);
    }

    @SuppressLint("SetTextI18n")
    public final void updateEvents(PersianDate persianDate) {
        List<CalendarEvent> dayEvents = calendarModel.getEvents(persianDate, false);
        List<CalendarEvent> eventsTypeHoliday = calendarModel.getEvents(persianDate, true);
        int visibility = (dayEvents.isEmpty() && eventsTypeHoliday.isEmpty()) ?
                View.GONE : View.VISIBLE;
        eventsLayout.setVisibility(visibility);

        eventsText.setText(eventsTypeHoliday + "\n" + dayEvents);
    }

    /**
     * Maps 1 to 11 to month names; any other value, including 12, 0 or a negative number, returns
     * the last name.
     */
    public final String getIslamicMonthName(int m) {
        String s;
        switch (m) {
            case 1:
                s = "محرم";
                break;
            case 2:
                s = "صفر";
                break;
            case 3:
                s = "ربیع الاول";
                break;
            case 4:
                s = "ربیع ثانی";
                break;
            case 5:
                s = "جمادی الاول";
                break;
            case 6:
                s = "جمادی الثانی";
                break;
            case 7:
                s = "رجب";
                break;
            case 8:
                s = "شعبان";
                break;
            case 9:
                s = "رمضان";
                break;
            case 10:
                s = "شوال";
                break;
            case 11:
                s = "ذیقعده";
                break;
            default:
                s = "ذیحجه";
        }
        return s;
    }
}
