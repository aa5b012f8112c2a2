/*
 * Re-exports the generated R.styleable array; it is the same array object, not a copy.
 */
package styleable;

import ir.dradalio.ghamardaraghrabb.R;

/**
 * PersianCalendarView's attributes (res/values/calendar.xml), in the order of the indices it reads.
 */
public class StyleableAttrs {
    public static final int[] attrs = R.styleable.PersianCalendarView;
}
