/*
 * Value type for one Persian day; week day and season are derived from it, and equals and hashCode
 * compare year, month and day.
 */
package dates;

import util.DateConverter;

/**
 * A day of the Persian (solar hijri) calendar.
 */
public class PersianDate {
    public int year, month, day;

    public PersianDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    // 0 for Saturday (شنبه) to 6 for Friday (جمعه), the Julian day number's week day moved by two
    public int getWeekDayIndex() {
        // A Saturday's Julian day number leaves 5 modulo 7, and (5 + 2) % 7 = 0.
        return (DateConverter.persianToJdn(this) + 2) % 7;
    }

    // 7 for spring (بهار) to 10 for winter (زمستان): the seasons follow the week days in the helper's names
    public int getSeasonIndex() {
        // Months 4 to 6 give 7 + 1 = 8.
        return 7 + (month - 1) / 3;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PersianDate && ((PersianDate) other).year == year
                && ((PersianDate) other).month == month && ((PersianDate) other).day == day;
    }

    @Override
    public int hashCode() {
        // For valid months 1 to 12 and days 1 to 31 no two dates share a value.
        return (year * 12 + month) * 31 + day;
    }
}
