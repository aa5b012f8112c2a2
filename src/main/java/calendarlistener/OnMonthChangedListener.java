/*
 * Called with the first day of the month a newly selected page shows.
 */
package calendarlistener;

import dates.PersianDate;

public interface OnMonthChangedListener {
    void onMonthChanged(PersianDate date);
}
