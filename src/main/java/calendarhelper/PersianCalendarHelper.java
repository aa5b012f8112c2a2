/*
 * Keeps one shared calendar state object, created on the first getInstance and reused after, which
 * month pages read for today's date, names, colors, sizes and events, and through which their taps
 * reach the listeners. Today comes from the device clock converted by DateConverter; events sit in
 * one list that is filtered on each query.
 */
package calendarhelper;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import calendarlistener.OnDayClickListener;
import calendarlistener.OnDayLongClickListener;
import calendarlistener.OnMonthChangedListener;

import dates.CalendarEvent;
import dates.PersianDate;

import ir.dradalio.ghamardaraghrab.Global.G;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import util.DateConverter;

/**
 * The calendar's shared state: today, the names, the events of each day, the look of the month
 * pages and the listeners that their taps reach.
 */
public class PersianCalendarHelper {
    private static PersianCalendarHelper instance;
    // Week days from Saturday (0-6), seasons (7-10), months (11-22)
    private static final String[] NAMES = ("شنبه یکشنبه دوشنبه سه‌شنبه چهارشنبه پنجشنبه جمعه"
            + " بهار تابستان پاییز زمستان"
            + " فروردین اردیبهشت خرداد تیر مرداد شهریور مهر آبان آذر دی بهمن اسفند").split(" ");

    public Typeface titleTypeface, dayTypeface;
    public int dayTextSize, eventTextSize, prevIconRes, nextIconRes, markerDrawable;
    /**
     * Fully opaque ARGB defaults, public so callers can replace them.
     */
    public int backgroundColor = 0xFFFFFFFF, headerColor = 0xFF607D8B, textColor = 0xFF212121,
            holidayColor = 0xFFD32F2F, dividerColor = 0xFFBDBDBD, todayColor = 0xFFFFE082,
            selectedColor = 0xFF90CAF9;
    public OnDayClickListener onDayClickListener;
    public OnMonthChangedListener onMonthChangedListener;
    public OnDayLongClickListener onDayLongClickListener;
    /**
     * Scanned in full by getEvents on every call; each painted day cell queries it twice.
     */
    public final List<CalendarEvent> events = new ArrayList<>();
    public boolean eventsLoaded;

    public static PersianCalendarHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PersianCalendarHelper();
        }
        return instance;
    }

    public PersianDate getToday() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1.
        return DateConverter.civilToPersian(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }

    public String getName(int index) {
        // index must be 0 to 22; any other value throws ArrayIndexOutOfBoundsException.
        return NAMES[index];
    }

    public String getWeekDayName(PersianDate date) {
        return NAMES[date.getWeekDayIndex()];
    }

    public String getMonthName(PersianDate date) {
        // Month 1 maps to index 11, the first month name, and month 12 to 22.
        return NAMES[10 + date.month];
    }

    // The day of the month in Persian digits
    public String getDayName(PersianDate date) {
        return G.toPersianDigits(String.valueOf(date.day));
    }

    public List<CalendarEvent> getEvents(PersianDate date, boolean holiday) {
        // A new list on every call, empty when the day has no event of that kind; an event matches
        // only when both its holiday flag and its date are equal.
        List<CalendarEvent> dayEvents = new ArrayList<>();
        for (CalendarEvent event : events) {
            if (event.holiday == holiday && event.date.equals(date)) {
                dayEvents.add(event);
            }
        }
        return dayEvents;
    }

    // The titles of the day's events, one a line, "" when there is none
    public String getEventText(PersianDate date, boolean holiday) {
        return TextUtils.join("\n", getEvents(date, holiday));
    }
}
