/*
 * Checks the CalendarDate and DateConverter arithmetic directly against fixed dates, and needs an
 * activity only for formatDuration. CalendarDate reads LUNAR_OFFSET when it is built, so the one
 * test that stores -2 writes it before constructing.
 */
package com.lorlatia.horuph.ztdateconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calendar rules that the convert, difference, notification and widget jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DateRulesTest {

    Application app = RuntimeEnvironment.getApplication();

    String dates(CalendarDate date) {
        return date.getPersianNumericDate() + " " + date.getGregorianNumericDate() + " " + date.getHijriNumericDate();
    }

    @Test
    public void theThreeCalendarsAgree() {
        CalendarDate date = new CalendarDate(app);
        date.setGregorianDate(2026, 12, 16);
        // getDayOfWeek counts from 0 for Monday, so 2 is Wednesday.
        assertEquals("1405/09/25 2026/12/16 1448/07/06", dates(date));
        assertEquals(2, date.getDayOfWeek());
        date.setGregorianDate(2025, 3, 20);
        assertEquals("1403/12/30 2025/03/20 1446/09/20", dates(date));
        date.setPersianDate(1404, 1, 1);
        assertEquals("1404/01/01 2025/03/21 1446/09/21", dates(date));
        date.setPersianDate(1403, 7, 1);
        assertEquals("1403/07/01 2024/09/22 1446/03/18", dates(date));
        date.setHijriDate(1445, 12, 30);
        assertEquals("1403/04/17 2024/07/07 1445/12/30", dates(date));
        // Hijri 1/1/1 is HIJRI_EPOCH itself, shown in proleptic Gregorian.
        date.setHijriDate(1, 1, 1);
        assertEquals("622/07/19", date.getGregorianNumericDate());
    }

    @Test
    public void leapYears() {
        CalendarDate date = new CalendarDate(app);
        // Under (25y + 11) mod 33, 1399 gives 6 and 1408 gives 0, both under 8, while 1404 gives
        // 32.
        assertTrue(date.isPersianLeapYear(1399));
        assertTrue(date.isPersianLeapYear(1403));
        assertFalse(date.isPersianLeapYear(1404));
        assertTrue(date.isPersianLeapYear(1408));
        assertTrue(date.isGregorianLeapYear(2024));
        assertTrue(date.isGregorianLeapYear(2000));
        assertFalse(date.isGregorianLeapYear(1900));
        // 1445 is leap because hijriYearStart(1446) - hijriYearStart(1445) is 355; for 1446 the
        // floor terms are equal, so that year has 354 days.
        assertTrue(date.isHijriLeapYear(1445));
        assertFalse(date.isHijriLeapYear(1446));

        // A 30th of the last month in a common year is not rejected; it rolls over to the first
        // day of the next year.
        date.setPersianDate(1404, 12, 30);
        assertEquals("1405/01/01", date.getPersianNumericDate());
        date.setHijriDate(1446, 12, 30);
        assertEquals("1447/01/01", date.getHijriNumericDate());
    }

    @Test
    public void lunarOffsetShiftsOnlyTheHijriSide() {
        // With -2 the Hijri date is the one of two days earlier, and setHijriDate subtracts the
        // offset, so Hijri 1448/07/06 lands two days later in Gregorian.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("LUNAR_OFFSET", -2).apply();
        CalendarDate date = new CalendarDate(app);
        date.setGregorianDate(2026, 12, 16);
        assertEquals("1405/09/25 2026/12/16 1448/07/04", dates(date));
        date.setHijriDate(1448, 7, 6);
        assertEquals("2026/12/18", date.getGregorianNumericDate());
    }

    @Test
    public void daysBetweenIsSignedAndDifferenceIsInPersianParts() {
        DateConverter start = new DateConverter(app);
        DateConverter end = new DateConverter(app);
        start.setPersianDate(1404, 6, 31);
        end.setPersianDate(1405, 1, 1);
        assertEquals(180, end.getDaysBetween(end.getDate(), start.getDate()));
        assertEquals(-180, end.getDaysBetween(start.getDate(), end.getDate()));
        // Traced: months is 12 + 1 - 6 - 1 = 6, since day 1 is under 31. Moving 1404/06/31 by 6
        // months gives Esfand, clamped to 29 in common 1404, and one day remains to 1405/01/01.
        assertEquals("6 ماه و 1 روز", end.getDifference(end.getDate(), start.getDate()));
        assertEquals("6 ماه و 1 روز", end.getDifference(start.getDate(), end.getDate()));

        end.setPersianDate(1405, 8, 1);
        // Months is 12 + 8 - 6 - 1 = 13, one year and one month; the anchor 1405/07/30 is one day
        // before the end.
        assertEquals("1 سال و 1 ماه و 1 روز", end.getDifference(end.getDate(), start.getDate()));
        end.setPersianDate(1404, 6, 31);
        assertEquals("", end.getDifference(end.getDate(), start.getDate()));
        assertTrue(end.getDate().equals(start.getDate()));
    }

    @Test
    public void formatDurationWordsYearsMonthsWeeksAndDays() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        long day = 24 * 60 * 60 * 1000L;
        // Durations use 365-day years and 30-day months, so 400 days are 365 + 30 + 5; the sign is
        // dropped, and less than a day gives an empty string.
        assertEquals("1 سال و 1 ماه و 5 روز", activity.formatDuration(400 * day));
        assertEquals("1 سال و 1 ماه و 5 روز", activity.formatDuration(-400 * day));
        assertEquals("1 سال", activity.formatDuration(365 * day));
        assertEquals("7 روز", activity.formatDuration(7 * day));
        assertEquals("1 هفته و 1 روز", activity.formatDuration(8 * day));
        assertEquals("", activity.formatDuration(day - 1));
    }
}
