package com.lorlatia.horuph.ztdateconverter;

import android.content.Context;

/**
 * The day of a CalendarDate under the names that the widgets, the notification and the
 * difference screen use: the plain year, month and day are Persian.
 */
public class DateConverter extends CalendarDate {

    public DateConverter(Context context) {
        super(context);
    }

    public int getYear() {
        return getPersianYear();
    }

    public int getMonth() {
        return getPersianMonth();
    }

    public int getDay() {
        return getPersianDay();
    }

    public boolean isLeapYear(int year) {
        return isPersianLeapYear(year);
    }

    public int getJalaliMonth() {
        return getPersianMonth();
    }

    public int getJalaliDay() {
        return getPersianDay();
    }

    public int getIslamicMonth() {
        return getHijriMonth();
    }

    public int getIslamicDay() {
        return getHijriDay();
    }

    public String getJalaliDateText() {
        return getPersianDateText();
    }

    public String getIslamicDateText() {
        return getHijriDateText();
    }

    /**
     * The notification's title: today's Persian date in words.
     */
    public String getDateTitle() {
        return getPersianDateText();
    }

    /**
     * The Persian day, which picks the notification's day icons.
     */
    public int getDayOfMonth() {
        return getPersianDay();
    }

    /**
     * The Julian day number: equal for two converters exactly when they hold the same day.
     */
    public Integer getDate() {
        return julianDay;
    }

    /**
     * Days from start to end, negative when end is earlier.
     */
    public int getDaysBetween(int end, int start) {
        return end - start;
    }

    /**
     * The gap between two days (getDate values) in Persian years, months and days, joined by
     * " و " with ASCII digits, in either order; empty for the same day.
     */
    public String getDifference(int end, int start) {
        int[] from = toPersian(Math.min(start, end));
        int[] to = toPersian(Math.max(start, end));
        // Whole months from the earlier day, then the days left after them (the earlier day
        // moved by those months, clamped to its month's length).
        int months = 12 * (to[0] - from[0]) + to[1] - from[1] - (to[2] < from[2] ? 1 : 0);
        int year = from[0] + (from[1] - 1 + months) / 12;
        int month = (from[1] - 1 + months) % 12 + 1;
        int monthLength = month <= 6 ? 31 : month <= 11 || isPersianLeapYear(year) ? 30 : 29;
        int days = Math.max(start, end) - fromPersian(year, month, Math.min(from[2], monthLength));

        String result = "";
        if (months >= 12) {
            result += months / 12 + " سال";
        }
        if (months % 12 > 0) {
            result += (result.isEmpty() ? "" : " و ") + months % 12 + " ماه";
        }
        if (days > 0) {
            result += (result.isEmpty() ? "" : " و ") + days + " روز";
        }
        return result;
    }
}
