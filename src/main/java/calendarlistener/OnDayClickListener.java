/*
 * Called with the date whenever a calendar day is selected, by tap or broadcast.
 */
package calendarlistener;

import dates.PersianDate;

public interface OnDayClickListener {
    void onDayClick(PersianDate date);
}
