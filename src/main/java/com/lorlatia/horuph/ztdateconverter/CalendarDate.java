package com.lorlatia.horuph.ztdateconverter;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lorlatia.horuph.ztdateconverter.text.WidgetUpdater;

import java.util.Calendar;
import java.util.Locale;

/**
 * One day, shown in the Persian (Jalali), Gregorian and tabular Hijri calendars. The day is kept
 * as a Julian day number, and the Hijri side is shifted by the LUNAR_OFFSET preference (whole
 * days), so with an offset of +1 the Hijri date of a day is the one of the day after.
 */
public class CalendarDate {

    /**
     * Julian day numbers of Farvardin 1 of year 1 and of Muharram 1 of year 1 (Friday, 16 July
     * 622).
     */
    private static final int PERSIAN_EPOCH = 1948320;
    private static final int HIJRI_EPOCH = 1948440;

    int julianDay;
    int lunarOffset;
    int persianYear, persianMonth, persianDay;
    int gregorianYear, gregorianMonth, gregorianDay;
    int hijriYear, hijriMonth, hijriDay;
    WidgetUpdater names = new WidgetUpdater();

    public CalendarDate(Context context) {
        lunarOffset = PreferenceManager.getDefaultSharedPreferences(context).getInt("LUNAR_OFFSET", 0);
        Calendar today = Calendar.getInstance();
        setGregorianDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The Julian day number of Farvardin 1. Years follow the 33-year cycle: year y is leap when
     * (25y + 11) mod 33 is under 8, which places 8 leap years in every 33.
     */
    static int persianYearStart(int year) {
        return PERSIAN_EPOCH + 365 * (year - 1) + Math.floorDiv(8 * year + 21, 33);
    }

    /**
     * The Julian day number of Muharram 1. In each 30 years, 11 are leap (355 days).
     */
    static int hijriYearStart(int year) {
        return HIJRI_EPOCH + 354 * (year - 1) + Math.floorDiv(3 + 11 * year, 30);
    }

    /**
     * Persian year, month and day of a Julian day number: six months of 31 days, five of 30, and
     * the last of 29, or 30 in a leap year.
     */
    static int[] toPersian(int day) {
        int year = (day - PERSIAN_EPOCH) * 33 / 12053 + 1;
        while (day < persianYearStart(year)) {
            year--;
        }
        while (day >= persianYearStart(year + 1)) {
            year++;
        }
        int dayOfYear = day - persianYearStart(year);
        if (dayOfYear < 186) {
            return new int[]{year, dayOfYear / 31 + 1, dayOfYear % 31 + 1};
        }
        return new int[]{year, (dayOfYear - 186) / 30 + 7, (dayOfYear - 186) % 30 + 1};
    }

    void setJulianDay(int day) {
        julianDay = day;

        int[] persian = toPersian(day);
        persianYear = persian[0];
        persianMonth = persian[1];
        persianDay = persian[2];

        // Gregorian from the Julian day number (Fliegel and Van Flandern).
        int a = day + 32044;
        int b = (4 * a + 3) / 146097;
        int c = a - 146097 * b / 4;
        int d = (4 * c + 3) / 1461;
        int e = c - 1461 * d / 4;
        int m = (5 * e + 2) / 153;
        gregorianDay = e - (153 * m + 2) / 5 + 1;
        gregorianMonth = m + 3 - 12 * (m / 10);
        gregorianYear = 100 * b + d - 4800 + m / 10;

        // Tabular Hijri: months alternate 30 and 29 days, the last has 30 in a leap year.
        int lunarDay = day + lunarOffset;
        hijriYear = (30 * (lunarDay - HIJRI_EPOCH) + 10646) / 10631;
        int dayOfYear = lunarDay - hijriYearStart(hijriYear);
        hijriMonth = Math.min(12, 2 * dayOfYear / 59 + 1);
        hijriDay = dayOfYear - (59 * (hijriMonth - 1) + 1) / 2 + 1;
    }

    static int fromPersian(int year, int month, int day) {
        return persianYearStart(year) + (month <= 7 ? 31 * (month - 1) : 30 * (month - 1) + 6) + day - 1;
    }

    public void setPersianDate(int year, int month, int day) {
        setJulianDay(fromPersian(year, month, day));
    }

    public void setGregorianDate(int year, int month, int day) {
        int a = (14 - month) / 12;
        int y = year + 4800 - a;
        int m = month + 12 * a - 3;
        setJulianDay(day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045);
    }

    public void setHijriDate(int year, int month, int day) {
        setJulianDay(hijriYearStart(year) + (59 * (month - 1) + 1) / 2 + day - 1 - lunarOffset);
    }

    public boolean isPersianLeapYear(int year) {
        return persianYearStart(year + 1) - persianYearStart(year) == 366;
    }

    public boolean isGregorianLeapYear(int year) {
        return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
    }

    public boolean isHijriLeapYear(int year) {
        return hijriYearStart(year + 1) - hijriYearStart(year) == 355;
    }

    /**
     * 0 for Monday .. 6 for Sunday, the order of WidgetUpdater's weekday lists.
     */
    public int getDayOfWeek() {
        return Math.floorMod(julianDay, 7);
    }

    public int getPersianYear() {
        return persianYear;
    }

    public int getPersianMonth() {
        return persianMonth;
    }

    public int getPersianDay() {
        return persianDay;
    }

    public int getGregorianYear() {
        return gregorianYear;
    }

    public int getGregorianMonth() {
        return gregorianMonth;
    }

    public int getGregorianDay() {
        return gregorianDay;
    }

    public int getHijriYear() {
        return hijriYear;
    }

    public int getHijriMonth() {
        return hijriMonth;
    }

    public int getHijriDay() {
        return hijriDay;
    }

    public String getPersianNumericDate() {
        return String.format(Locale.US, "%d/%02d/%02d", persianYear, persianMonth, persianDay);
    }

    public String getGregorianNumericDate() {
        return String.format(Locale.US, "%d/%02d/%02d", gregorianYear, gregorianMonth, gregorianDay);
    }

    public String getHijriNumericDate() {
        return String.format(Locale.US, "%d/%02d/%02d", hijriYear, hijriMonth, hijriDay);
    }

    public String getPersianDateText() {
        return names.jalaliWeekdays.get(getDayOfWeek()) + " " + persianDay + " "
                + names.jalaliMonths.get(persianMonth - 1) + " " + persianYear;
    }

    public String getGregorianDateText() {
        return names.gregorianWeekdays.get(getDayOfWeek()) + " " + gregorianDay + " "
                + names.gregorianMonths.get(gregorianMonth - 1) + " " + gregorianYear;
    }

    /**
     * The weekday is the one of the day itself; only the Hijri date is shifted.
     */
    public String getHijriDateText() {
        return names.islamicWeekdays.get(getDayOfWeek()) + " " + hijriDay + " "
                + names.islamicMonths.get(hijriMonth - 1) + " " + hijriYear;
    }
}
