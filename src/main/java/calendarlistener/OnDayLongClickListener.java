/*
 * Called with the date of a day cell that was long-pressed.
 */
package calendarlistener;

import dates.PersianDate;

public interface OnDayLongClickListener {
    void onDayLongClick(PersianDate date);
}
