/*
 * Every conversion passes through an int Julian day number: each calendar has a parts-to-number
 * formula and an inverse, and the cross-calendar methods chain one into the other.
 */
package util;

import dates.PersianDate;

/**
 * Converts between the Persian, Gregorian and Hijri calendars through the Julian day number. The
 * Persian years follow the 33-year rule, exact from 1210 to 1635; the Hijri dates follow the
 * arithmetic (tabular) Islamic calendar.
 */
public class DateConverter {
    // A Gregorian or Hijri date
    public static class YearMonthDay {
        public final int year, month, day;

        YearMonthDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }
    }

    public static int persianPartsToJdn(int year, int month, int day) {
        // The first six months have 31 days and the rest 30, hence the two month terms; 1
        // Farvardin 1404 gives 1948320 + 512095 + 341 = 2460756, which civilToJdn gives for 21
        // March 2025.
        return 1948320 + 365 * (year - 1) + (8 * year + 21) / 33
                + (month <= 7 ? 31 * (month - 1) : 30 * (month - 1) + 6) + day - 1;
    }

    public static int persianToJdn(PersianDate date) {
        return persianPartsToJdn(date.year, date.month, date.day);
    }

    public static PersianDate jdnToPersian(int jdn) {
        // 33 years hold 12053 days; the loops then move the estimate to the year whose 1 Farvardin
        // falls on or before jdn.
        int year = (jdn - 1948320) * 33 / 12053 + 1;
        while (persianPartsToJdn(year + 1, 1, 1) <= jdn) year++;
        while (persianPartsToJdn(year, 1, 1) > jdn) year--;
        int dayOfYear = jdn - persianPartsToJdn(year, 1, 1);
        // Day 185 of the year is 31 Shahrivar (185 / 31 + 1 = 6); day 186 is 1 Mehr ((186 − 6) /
        // 30 + 1 = 7).
        int month = dayOfYear < 186 ? dayOfYear / 31 + 1 : (dayOfYear - 6) / 30 + 1;
        return new PersianDate(year, month, jdn - persianPartsToJdn(year, month, 1) + 1);
    }

    public static int civilToJdn(int year, int month, int day) {
        int a = (14 - month) / 12, y = year + 4800 - a, m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }

    public static YearMonthDay jdnToCivil(int jdn) {
        int a = jdn + 32044, b = (4 * a + 3) / 146097, c = a - 146097 * b / 4;
        int d = (4 * c + 3) / 1461, e = c - 1461 * d / 4, m = (5 * e + 2) / 153;
        return new YearMonthDay(100 * b + d - 4800 + m / 10, m + 3 - 12 * (m / 10), e - (153 * m + 2) / 5 + 1);
    }

    public static PersianDate civilToPersian(int year, int month, int day) {
        return jdnToPersian(civilToJdn(year, month, day));
    }

    public static YearMonthDay persianToCivil(PersianDate date) {
        return jdnToCivil(persianToJdn(date));
    }

    // 1 Muharram 1 is the Julian day 1948440; 11 leap years in every 30
    private static int islamicToJdn(int year, int month, int day) {
        return day + (59 * (month - 1) + 1) / 2 + (year - 1) * 354 + (3 + 11 * year) / 30 + 1948439;
    }

    public static YearMonthDay jdnToIslamic(int jdn) {
        int year = (30 * (jdn - 1948440) + 10646) / 10631;
        // The cap keeps a 30-day twelfth month in place. Example: jdn 2460755 gives year 1446,
        // whose 1 Muharram is 2460500; ceil(226 / 29.5) + 1 = 9, and the day is 2460755 − 2460736
        // + 1 = 20, so 20 Ramadan.
        int month = Math.min(12, (int) Math.ceil((jdn - 29 - islamicToJdn(year, 1, 1)) / 29.5) + 1);
        return new YearMonthDay(year, month, jdn - islamicToJdn(year, month, 1) + 1);
    }

    public static YearMonthDay persianToIslamic(PersianDate date) {
        return jdnToIslamic(persianToJdn(date));
    }

    // 29, 30 or 31
    public static int persianMonthLength(int year, int month) {
        // month / 12 and month % 12 + 1 step from Esfand to the next Farvardin: Esfand 1403 gives
        // 2460756 − 2460726 = 30.
        return persianPartsToJdn(year + month / 12, month % 12 + 1, 1) - persianPartsToJdn(year, month, 1);
    }
}
