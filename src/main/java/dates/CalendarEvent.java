/*
 * Pairs a day with its text and holiday flag; toString returns the title, so printing or listing
 * an event shows its text.
 */
package dates;

/**
 * An event on a day of the calendar; its text is its title.
 */
public class CalendarEvent {
    public PersianDate date;
    public String title;
    public boolean holiday;

    public CalendarEvent(PersianDate date, String title, boolean holiday) {
        this.date = date;
        this.title = title;
        this.holiday = holiday;
    }

    @Override
    public String toString() {
        return title;
    }
}
