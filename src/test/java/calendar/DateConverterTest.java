/*
 * Checks DateConverter between Gregorian and Persian dates, using fixed pairs and round trips.
 * Each known pair goes Gregorian to Persian and then back again, and one Persian date is checked
 * against its Islamic date. A loop walks every Julian day number across 31 Persian years and
 * checks that each one converts to a Persian date and back to the same number.
 */
package calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dates.PersianDate;

import org.junit.Test;

import util.DateConverter;

public class DateConverterTest {
    /**
     * Compares the dates as one "y/m/d" string, so a failure shows the whole date and not only the
     * first field that differs.
     */
    private static void assertYmd(int year, int month, int day, int y, int m, int d) {
        assertEquals(year + "/" + month + "/" + day, y + "/" + m + "/" + d);
    }

    private static void toPersian(int gy, int gm, int gd, int year, int month, int day) {
        PersianDate p = DateConverter.civilToPersian(gy, gm, gd);
        assertYmd(year, month, day, p.year, p.month, p.day);
        DateConverter.YearMonthDay g = DateConverter.persianToCivil(p);
        assertYmd(gy, gm, gd, g.year, g.month, g.day);
    }

    @Test
    public void convertsKnownDatesBothWays() {
        toPersian(2024, 3, 20, 1403, 1, 1);
        toPersian(2026, 12, 16, 1405, 9, 25);
        toPersian(2011, 3, 21, 1390, 1, 1);
        // 1403 is a leap year with a 30th of Esfand; 1404 ends on the 29th
        toPersian(2025, 3, 20, 1403, 12, 30);
        toPersian(2025, 3, 21, 1404, 1, 1);
        toPersian(2026, 3, 20, 1404, 12, 29);
        toPersian(2041, 3, 20, 1420, 1, 1);
        // 1 Ramadan 1445 fell on 11 March 2024
        DateConverter.YearMonthDay h = DateConverter.persianToIslamic(new PersianDate(1402, 12, 21));
        assertYmd(1445, 9, 1, h.year, h.month, h.day);
    }

    @Test
    public void everyDayFrom1390To1420ComesBack() {
        // The upper bound is the first day of 1421, so the loop covers every day from 1390 through
        // 1420, leap years included.
        for (int j = DateConverter.persianPartsToJdn(1390, 1, 1); j < DateConverter.persianPartsToJdn(1421, 1, 1); j++) {
            PersianDate p = DateConverter.jdnToPersian(j);
            assertEquals(j, DateConverter.persianToJdn(p));
            // Months 1 to 6 have at most 31 days and months 7 to 12 at most 30, so this catches a
            // day number that runs past a month's end.
            assertTrue(p.day <= (p.month < 7 ? 31 : 30));
        }
    }
}
