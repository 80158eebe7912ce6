/*
 * Lets the user pick a day, month and year in the solar Hijri, Gregorian or lunar Hijri calendar,
 * chosen by calendarType, and shows that date in all three calendars, with a zodiac sign for the
 * month and year and the time between that date and now. onCreateView finds the views, then
 * setupSpinners puts one-item lists in the spinners, and populateSpinners builds the full lists on
 * a worker thread and posts the adapters back to the UI thread. Each spinner listener writes the
 * choice into the shared selectedDate and refills shareTexts and copyTexts. When its position
 * really changed, it calls updateDates, which rebuilds the three result rows and runs updateZodiac
 * and calculateAge. Each spinner's tag holds the last position handled, and that tag check keeps
 * adapter swaps from counting as user changes.
 */
package com.lorlatia.horuph.ztdateconverter.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorlatia.custom.ExpandAnimation;
import com.lorlatia.horuph.ztdateconverter.CalendarDate;
import com.lorlatia.horuph.ztdateconverter.MainActivity;
import com.lorlatia.horuph.ztdateconverter.R;
import com.lorlatia.horuph.ztdateconverter.adapters.SpinnerTextAdapter;
import com.lorlatia.horuph.ztdateconverter.text.WidgetUpdater;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.Months;
import org.joda.time.Weeks;
import org.joda.time.Years;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The host activity must be MainActivity, since several methods cast getActivity() to it. The
 * fields below are touched by worker threads started in calculateAge, populateSpinners and
 * updateDates as well as by the UI thread, with no locking.
 */
public class ConvertFragment extends Fragment {


    /**
     * 0 selects the solar Hijri lists and setters, 1 the Gregorian ones, and any other value the
     * lunar Hijri ones. onCreateView reads it from the fragment arguments.
     */
    int calendarType = 0;
    /**
     * updateDates indexes this by result row, so its order must match the row order of 0 solar, 1
     * Gregorian and 2 lunar, which is also the calendarType numbering.
     */
    List<String> calendarTypeNames = Arrays.asList("هجری خورشیدی", "میلادی", "هجری قمری");


    /**
     * The one date that every spinner edits. The set...Date calls in the listeners update it, and
     * its getters give the same date in all three calendars. populateSpinners and setupSpinners
     * replace it with a new object.
     */
    CalendarDate selectedDate;
    /**
     * Rebuilt in onCreateView, setupSpinners and populateSpinners, and on each calculateAge run.
     * updateDates compares its solar numeric date with selectedDate's to decide whether the age
     * panel and the convert buttons show.
     */
    CalendarDate todayDate;

    Spinner daySpinner;
    Spinner monthSpinner;
    Spinner yearSpinner;

    /**
     * These are replaced on worker threads and then set on the spinners by runnables posted to the
     * UI thread. A runnable reads the field when it runs, so a spinner gets whichever adapter is
     * current at that moment.
     */
    SpinnerTextAdapter dayAdapter;
    SpinnerTextAdapter monthAdapter;
    SpinnerTextAdapter yearAdapter;

    LinearLayout convertRowHolder;
    /**
     * Long date texts in row order: index 0 solar, 1 Gregorian, 2 lunar. The share and copy
     * buttons built in updateDates read them at click time, so they get whatever the spinner
     * listeners last stored.
     */
    List<String> shareTexts = new ArrayList<>();
    /**
     * Numeric forms of the same three dates, in the same order, refilled alongside shareTexts.
     */
    List<String> copyTexts = new ArrayList<>();
    /**
     * The copy buttons of the rows, in the order the rows were added. updateDates clears and
     * refills this list on each rebuild, so index i always matches row i when the copy listeners
     * recolour the buttons.
     */
    List<TextView> copyTextViews = new ArrayList<>();

    /**
     * Holds 1 to 12 after updateZodiac runs and serves as a 1-based index into yearIconIds and
     * yearNameIds. Its start value of 0 would give index -1, so updateZodiac must run before the
     * zodiac copy or share button is used. populateSpinners calls it from onCreateView.
     */
    int zodiacIndex = 0;
    TextView monthNameText;
    TextView monthIconText;
    TextView yearNameText;
    TextView yearIconText;
    TextView zodiacCopyButton;
    TextView zodiacShareButton;

    TextView ageValueText;
    TextView ageYearText;
    TextView ageMonthText;
    TextView ageWeekText;
    TextView ageDayText;
    TextView ageHourText;
    TextView ageMinuteText;
    TextView ageSecondText;
    TextView ageHolderIcon;
    LinearLayout ageButton;
    LinearLayout ageHolder;
    /**
     * Height of the expanded age panel, set once in onCreateView from the measured height of one
     * age row.
     */
    int ageHolderOpenHeight = 0;

    /**
     * Decides which height toggleAgeHolder animates to next. It starts false because onCreateView
     * collapses the panel to 40 dp.
     */
    boolean ageHolderOpen = false;

    /**
     * Written on the worker thread in calculateAge and read by the runnable it posts. Seconds and
     * minutes are derived from the whole-hour count rather than measured on their own.
     */
    long ageSeconds = 0;
    long ageMinutes = 0;
    long ageHours = 0;
    long ageDays = 0;
    long ageWeeks = 0;
    long ageMonths = 0;
    long ageYears = 0;

    WidgetUpdater formatter = new WidgetUpdater();

    //solar arrays
    List<String> persianMonthNames = Arrays.asList(
            "1. فروردین", "2. اردیبهشت", "3. خرداد", "4. تیر", "5. مرداد", "6. شهریور",
            "7. مهر", "8. آبان", "9. آذر", "10. دی", "11. بهمن", "12. اسفند"
    );
    List<String> persianYearOptions = new ArrayList<>();
    List<String> persianDayOptions = new ArrayList<>();
    /**
     * Solar month lengths without the leap day. Month 12 gets one extra day only where the code
     * checks isPersianLeapYear: in the day-list builders and in the year listener.
     */
    List<Integer> monthDayCounts = Arrays.asList(
            31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29
    );

    //gregorian arrays
    List<String> gregorianMonthNames = Arrays.asList(
            "1. January", "2. February", "3. March", "4. April", "5. May", "6. June",
            "7. July", "8. August", "9. September", "10. October", "11. November", "12. December"
    );
    List<String> gregorianYearOptions = new ArrayList<>();
    List<String> gregorianDayOptions = new ArrayList<>();
    /**
     * February is stored as 28. The day-list builders and the year listener add one day when month
     * 2 is selected and isGregorianLeapYear is true.
     */
    List<Integer> gregorianDayCounts = Arrays.asList(
            31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
    );

    //hijri arrays
    List<String> hijriMonthNames = Arrays.asList(
            "1. محرم", "2. صفر", "3. ربیع‌الاول", "4. ربیع‌الثانی",
            "5. جمادی‌الاول", "6. جمادی‌الثانی", "7. رجب", "8. شعبان",
            "9. رمضان", "10. شوال", "11. ذی‌القعده", "12. ذی‌الحجه"
    );
    List<String> hijriYearOptions = new ArrayList<>();
    List<String> hijriDayOptions = new ArrayList<>();
    /**
     * Lunar months alternate between 30 and 29 days here, and month 12 gets a 30th day when
     * isHijriLeapYear holds.
     */
    List<Integer> hijriDayCounts = Arrays.asList(
            30, 29, 30, 29, 30, 29, 30, 29, 30, 29, 30, 29
    );

    /**
     * This list and zodiacNameIds are indexed by solar month minus 1 in updateZodiac and in the
     * zodiac buttons, so each must keep twelve entries in month order.
     */
    public List<Integer> zodiacIconIds = Arrays.asList(
            R.string.zodiacIcon1, R.string.zodiacIcon2, R.string.zodiacIcon3,
            R.string.zodiacIcon4, R.string.zodiacIcon5, R.string.zodiacIcon6,
            R.string.zodiacIcon7, R.string.zodiacIcon8, R.string.zodiacIcon9,
            R.string.zodiacIcon10, R.string.zodiacIcon11, R.string.zodiacIcon12
    );
    public List<Integer> zodiacNameIds = Arrays.asList(
            R.string.zodiacName1, R.string.zodiacName2, R.string.zodiacName3,
            R.string.zodiacName4, R.string.zodiacName5, R.string.zodiacName6,
            R.string.zodiacName7, R.string.zodiacName8, R.string.zodiacName9,
            R.string.zodiacName10, R.string.zodiacName11, R.string.zodiacName12
    );
    /**
     * This list and yearNameIds are indexed by zodiacIndex minus 1, so both need twelve entries in
     * the order that the zodiacIndex formula in updateZodiac produces.
     */
    public List<Integer> yearIconIds = Arrays.asList(
            R.string.yearIcon1, R.string.yearIcon2, R.string.yearIcon3,
            R.string.yearIcon4, R.string.yearIcon5, R.string.yearIcon6,
            R.string.yearIcon7, R.string.yearIcon8, R.string.yearIcon9,
            R.string.yearIcon10, R.string.yearIcon11, R.string.yearIcon12
    );
    public List<Integer> yearNameIds = Arrays.asList(
            R.string.yearName1, R.string.yearName2, R.string.yearName3,
            R.string.yearName4, R.string.yearName5, R.string.yearName6,
            R.string.yearName7, R.string.yearName8, R.string.yearName9,
            R.string.yearName10, R.string.yearName11, R.string.yearName12
    );

    /**
     * Switches the panel between its collapsed height of 40 dp and ageHolderOpenHeight. Both
     * branches give ExpandAnimation the same two heights in opposite order, and the arrow icon
     * changes before the animation starts. The flag flips only after the animation is started, so
     * the next call runs the reverse.
     */
    public void toggleAgeHolder() {

        Animation a;

        if (ageHolderOpen) {
            ageHolderIcon.setText(getString(R.string.downIcon));
            a = new ExpandAnimation(ageHolder, 0, 0, ageHolderOpenHeight, formatter.dpToPx(40), 300);
        } else {
            ageHolderIcon.setText(getString(R.string.upIcon));
            a = new ExpandAnimation(ageHolder, 0, 0, formatter.dpToPx(40), ageHolderOpenHeight, 300);
        }

        ageHolder.startAnimation(a);

        ageHolderOpen = !ageHolderOpen;
    }

    /**
     * Measures the gap between selectedDate and now in whole years, months, weeks, days and hours
     * with Joda-Time, and shows each count as an absolute value. Both DateTime values are built in
     * UTC, the selected one at midnight and now from todayDate's Gregorian fields plus the device
     * clock's hour and minute. Example: a selected date of 1 January 2000 and a now of 8 January
     * 2000 at 13:30 give 181 hours, 10860 minutes, 651600 seconds, 7 days, 1 week, 0 months and 0
     * years.
     */
    public void calculateAge() {
        // The counts are computed off the UI thread. All view updates are posted back through
        // runOnUiThread, on the activity taken here, since the fragment may be detached by then.
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {


                // Only the hour and minute of nowCalendar go into now. Its full time in
                // milliseconds is used later for durationMillis.
                Calendar nowCalendar = Calendar.getInstance();
                Calendar selectedCalendar = Calendar.getInstance();
                // Calendar months are zero-based, hence the - 1. The DateTime values below are given
                // the 1-based month.
                selectedCalendar.set(selectedDate.getGregorianYear(), selectedDate.getGregorianMonth() - 1, selectedDate.getGregorianDay(), 0, 0);

                // todayDate is rebuilt here so that the date used for now is taken when this
                // thread runs rather than when the fragment was created.
                todayDate = new CalendarDate(activity);

                DateTime now;
                DateTime selected;

                try {


                    // Joda-Time checks each field and throws IllegalFieldValueException for any
                    // value out of range, such as day 31 in a 30-day month, which leads to the
                    // fallback below.
                    now = new DateTime(
                            todayDate.getGregorianYear(),       // year
                            todayDate.getGregorianMonth(),      // month
                            todayDate.getGregorianDay(),        // day
                            nowCalendar.get(Calendar.HOUR_OF_DAY),  // hour of day (0–23)
                            nowCalendar.get(Calendar.MINUTE),       // minute
                            DateTimeZone.UTC
                    );

                    selected = new DateTime(
                            selectedDate.getGregorianYear(),       // year
                            selectedDate.getGregorianMonth(),      // month
                            selectedDate.getGregorianDay(),        // day
                            0,
                            0,
                            DateTimeZone.UTC
                    );

                } catch (IllegalFieldValueException ex) {
                    // If building either value throws IllegalFieldValueException, both dates are moved back one day and
                    // built again. Moving both keeps the gap between them the same. A second throw
                    // is not caught and ends this thread.
                    ex.printStackTrace();
                    // Example: a selected day of 31 in April is retried as 30 April, and now also
                    // moves back one day, so the two values stay the same distance apart.
                    now = new DateTime(
                            todayDate.getGregorianYear(),       // year
                            todayDate.getGregorianMonth(),      // month
                            todayDate.getGregorianDay() - 1,    // use yesterday's date
                            nowCalendar.get(Calendar.HOUR_OF_DAY),  // hour of day (0–23)
                            nowCalendar.get(Calendar.MINUTE),       // minute
                            DateTimeZone.UTC
                    );

                    selected = new DateTime(
                            selectedDate.getGregorianYear(),       // year
                            selectedDate.getGregorianMonth(),      // month
                            selectedDate.getGregorianDay() - 1,    // use yesterday's date
                            0,
                            0,
                            DateTimeZone.UTC
                    );
                }


                // Joda's between methods count whole units, drop the remainder, and return a
                // negative count when selected is after now. Example: 2 days and 23 hours apart
                // gives 71 hours, 2 days and 0 weeks.
                ageHours = Hours.hoursBetween(selected, now).getHours();
                // Minutes and seconds are whole hours times 60 and times 3600. Both are therefore
                // multiples of 60 and carry no more detail than the hour count.
                ageMinutes = ageHours * 60;
                ageSeconds = ageMinutes * 60;

                ageWeeks = Weeks.weeksBetween(selected, now).getWeeks();
                ageDays = Days.daysBetween(selected, now).getDays();
                ageMonths = Months.monthsBetween(selected, now).getMonths();
                ageYears = Years.yearsBetween(selected, now).getYears();

                // The counts are kept in fields, and the posted runnable reads them on the UI
                // thread. It uses the activity captured at the start, and writes into the views
                // that onCreateView found.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // This uses the two Calendar instances, not the DateTime values. It is negative
                        // when the chosen date is after now.
                        long durationMillis = nowCalendar.getTimeInMillis() - selectedCalendar.getTimeInMillis();

                        // The summary line comes from MainActivity.formatDuration applied to the
                        // millisecond gap. The cast requires the host to be MainActivity.
                        ageValueText.setText(formatter.toPersianDigits(((MainActivity) activity).formatDuration(durationMillis)));
                        // NumberFormat with Locale.US groups thousands with commas before
                        // toPersianDigits runs. Math.abs drops the sign, so a future date shows
                        // the same size as a past one. Example: -651600 seconds is shown from the
                        // text 651,600 with the seconds word appended.
                        ageSecondText.setText(formatter.toPersianDigits(NumberFormat.getNumberInstance(Locale.US).format(Math.abs(ageSeconds)) + " ثانیه"));
                        ageMinuteText.setText(formatter.toPersianDigits(NumberFormat.getNumberInstance(Locale.US).format(Math.abs(ageMinutes)) + " دقیقه"));
                        ageHourText.setText(formatter.toPersianDigits(NumberFormat.getNumberInstance(Locale.US).format(Math.abs(ageHours)) + " ساعت"));
                        ageDayText.setText(formatter.toPersianDigits(NumberFormat.getNumberInstance(Locale.US).format(Math.abs(ageDays)) + " روز"));
                        ageWeekText.setText(formatter.toPersianDigits(NumberFormat.getNumberInstance(Locale.US).format(Math.abs(ageWeeks)) + " هفته"));
                        ageMonthText.setText(formatter.toPersianDigits(NumberFormat.getNumberInstance(Locale.US).format(Math.abs(ageMonths)) + " ماه"));
                        ageYearText.setText(formatter.toPersianDigits(NumberFormat.getNumberInstance(Locale.US).format(Math.abs(ageYears)) + " سال"));


                    }
                });
            }
        }).start();
    }

    /**
     * Adds one to MainActivity.convertAdCount and, once the count is 4 or more, asks MainActivity
     * for the interstitial under the key "convert". Example: a third call leaves 3 and asks
     * nothing, while a fourth gives 4 and asks. This method only ever raises the count, so each
     * call made here while it is at 4 or more asks again. Nothing happens while the fragment has
     * no activity.
     */
    public void countAdImpression() {

        if (getActivity() != null) {

            ((MainActivity) getActivity()).convertAdCount++;

            if (((MainActivity) getActivity()).convertAdCount >= 4) {
                ((MainActivity) getActivity()).showInterstitialIfReady("convert");
            }


        }


    }

    /**
     * Resets the selection and fills the three spinners with full lists for calendarType. The
     * lists and adapters are built on a worker thread, and a runnable posted to the UI thread
     * installs them. Meanwhile this thread goes on at once to store the date texts, update the
     * zodiac and call updateDates("initialize"). That action matches neither switch in
     * updateDates, so it only rebuilds the rows and recalculates the age.
     */
    public void populateSpinners() {

        // Both dates are rebuilt the same way, so the selection starts again from the value that a
        // new CalendarDate gives, and the spinner tags set below follow from it.
        selectedDate = new CalendarDate(getActivity());
        todayDate = new CalendarDate(getActivity());


        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {

                Runnable r;
                int yearIndex = 0;

                // The three branches differ only in the lists, getters and leap rule they use. A
                // change to one calendar's year range or day rule has to be repeated in the other
                // branches and in the day-list rebuild in updateDates.
                if (calendarType == 0) {
                    persianYearOptions = new ArrayList<>();
                    persianDayOptions = new ArrayList<>();
                    // This gives 121 years, from 100 before to 20 after the current one. Example:
                    // 1403 gives 1303..1423, and 1403 sits at index 100. Each run builds new
                    // lists, so the adapters already shown keep theirs, and the year listeners
                    // read the year from the year spinner's own item.
                    for (int i = selectedDate.getPersianYear() - 100; i <= selectedDate.getPersianYear() + 20; i++) {
                        persianYearOptions.add(String.valueOf(i));
                    }

                    // Example: month 12 in a leap year gives days 1 to 30, from the table's 29
                    // plus 1. Month 7 gives 1 to 30 from the table alone, and month 1 gives 1 to
                    // 31.
                    if (selectedDate.isPersianLeapYear(selectedDate.getPersianYear()) && selectedDate.getPersianMonth() == 12) {
                        for (int i = 1; i <= monthDayCounts.get(selectedDate.getPersianMonth() - 1) + 1; i++) {
                            persianDayOptions.add(String.valueOf(i));
                        }
                    } else {
                        for (int i = 1; i <= monthDayCounts.get(selectedDate.getPersianMonth() - 1); i++) {
                            persianDayOptions.add(String.valueOf(i));
                        }
                    }


                    monthAdapter = new SpinnerTextAdapter(activity, persianMonthNames, true);
                    dayAdapter = new SpinnerTextAdapter(activity, persianDayOptions, true);
                    yearAdapter = new SpinnerTextAdapter(activity, persianYearOptions, true);


                    for (int i = 0; i < persianYearOptions.size(); i++) {
                        if (String.valueOf(selectedDate.getPersianYear()).equals(persianYearOptions.get(i))) {
                            yearIndex = i;
                            break;
                        }
                    }

                    // The index is copied into an effectively final local so that the anonymous
                    // runnable below is allowed to capture it.
                    int finalYearIndex = yearIndex;
                    r = new Runnable() {
                        @Override
                        public void run() {

                            // The tag is set before setSelection. The selection event that this
                            // causes then reaches the listener with a position equal to the tag,
                            // so it is skipped as no change.
                            daySpinner.setAdapter(dayAdapter);
                            daySpinner.setTag(selectedDate.getPersianDay() - 1);
                            daySpinner.setSelection(selectedDate.getPersianDay() - 1);

                            monthSpinner.setAdapter(monthAdapter);
                            monthSpinner.setTag(selectedDate.getPersianMonth() - 1);
                            monthSpinner.setSelection(selectedDate.getPersianMonth() - 1);

                            yearSpinner.setAdapter(yearAdapter);
                            // finalYearIndex is the index of the current year in the year list.
                            // With the range built above, it is always 100.
                            yearSpinner.setTag(finalYearIndex);
                            yearSpinner.setSelection(finalYearIndex);


                        }
                    };
                } else if (calendarType == 1) {
                    gregorianYearOptions = new ArrayList<>();
                    gregorianDayOptions = new ArrayList<>();
                    for (int i = selectedDate.getGregorianYear() - 100; i <= selectedDate.getGregorianYear() + 20; i++) {
                        gregorianYearOptions.add(String.valueOf(i));
                    }

                    // Example: month 2 in a year where isGregorianLeapYear is true gives days 1 to
                    // 29. Month 2 in any other year gives 1 to 28, and month 4 gives 1 to 30.
                    if (selectedDate.isGregorianLeapYear(selectedDate.getGregorianYear()) && selectedDate.getGregorianMonth() == 2) {
                        for (int i = 1; i <= gregorianDayCounts.get(selectedDate.getGregorianMonth() - 1) + 1; i++) {
                            gregorianDayOptions.add(String.valueOf(i));
                        }
                    } else {
                        for (int i = 1; i <= gregorianDayCounts.get(selectedDate.getGregorianMonth() - 1); i++) {
                            gregorianDayOptions.add(String.valueOf(i));
                        }
                    }


                    // The Gregorian adapters get false as their third argument, while the solar
                    // and lunar adapters in this method get true.
                    monthAdapter = new SpinnerTextAdapter(activity, gregorianMonthNames, false);
                    dayAdapter = new SpinnerTextAdapter(activity, gregorianDayOptions, false);
                    yearAdapter = new SpinnerTextAdapter(activity, gregorianYearOptions, false);


                    for (int i = 0; i < gregorianYearOptions.size(); i++) {
                        if (String.valueOf(selectedDate.getGregorianYear()).equals(gregorianYearOptions.get(i))) {
                            yearIndex = i;
                            break;
                        }
                    }

                    int finalYearIndex = yearIndex;
                    r = new Runnable() {
                        @Override
                        public void run() {

                            daySpinner.setAdapter(dayAdapter);
                            daySpinner.setTag(selectedDate.getGregorianDay() - 1);
                            daySpinner.setSelection(selectedDate.getGregorianDay() - 1);

                            monthSpinner.setAdapter(monthAdapter);
                            monthSpinner.setTag(selectedDate.getGregorianMonth() - 1);
                            monthSpinner.setSelection(selectedDate.getGregorianMonth() - 1);

                            yearSpinner.setAdapter(yearAdapter);
                            yearSpinner.setTag(finalYearIndex);
                            yearSpinner.setSelection(finalYearIndex);

                        }
                    };
                } else {
                    hijriYearOptions = new ArrayList<>();
                    hijriDayOptions = new ArrayList<>();
                    for (int i = selectedDate.getHijriYear() - 100; i <= selectedDate.getHijriYear() + 20; i++) {
                        hijriYearOptions.add(String.valueOf(i));
                    }

                    // The lunar list follows the same rule as the solar one: month 12 grows from
                    // 29 to 30 days when isHijriLeapYear holds.
                    if (selectedDate.isHijriLeapYear(selectedDate.getHijriYear()) && selectedDate.getHijriMonth() == 12) {
                        for (int i = 1; i <= hijriDayCounts.get(selectedDate.getHijriMonth() - 1) + 1; i++) {
                            hijriDayOptions.add(String.valueOf(i));
                        }
                    } else {
                        for (int i = 1; i <= hijriDayCounts.get(selectedDate.getHijriMonth() - 1); i++) {
                            hijriDayOptions.add(String.valueOf(i));
                        }
                    }


                    monthAdapter = new SpinnerTextAdapter(activity, hijriMonthNames, true);
                    dayAdapter = new SpinnerTextAdapter(activity, hijriDayOptions, true);
                    yearAdapter = new SpinnerTextAdapter(activity, hijriYearOptions, true);


                    for (int i = 0; i < hijriYearOptions.size(); i++) {
                        if (String.valueOf(selectedDate.getHijriYear()).equals(hijriYearOptions.get(i))) {
                            yearIndex = i;
                            break;
                        }
                    }

                    int finalYearIndex = yearIndex;
                    r = new Runnable() {
                        @Override
                        public void run() {

                            daySpinner.setAdapter(dayAdapter);
                            daySpinner.setTag(selectedDate.getHijriDay() - 1);
                            daySpinner.setSelection(selectedDate.getHijriDay() - 1);

                            monthSpinner.setAdapter(monthAdapter);
                            monthSpinner.setTag(selectedDate.getHijriMonth() - 1);
                            monthSpinner.setSelection(selectedDate.getHijriMonth() - 1);

                            yearSpinner.setAdapter(yearAdapter);
                            yearSpinner.setTag(finalYearIndex);
                            yearSpinner.setSelection(finalYearIndex);

                        }
                    };

                }


                // Exactly one branch assigned r, so the posted runnable installs the adapters for
                // the current calendarType.
                activity.runOnUiThread(r);


            }
        }).start();


        shareTexts.add(selectedDate.getPersianDateText());
        shareTexts.add(selectedDate.getGregorianDateText());
        shareTexts.add(selectedDate.getHijriDateText());

        copyTexts.add(selectedDate.getPersianNumericDate());
        copyTexts.add(selectedDate.getGregorianNumericDate());
        copyTexts.add(selectedDate.getHijriNumericDate());

        // updateZodiac and updateDates run here on the UI thread with the selectedDate just built,
        // without waiting for the worker's adapters.
        updateZodiac();
        updateDates("initialize");


    }

    /**
     * Gives each spinner a one-item list holding the current day, month name or year for
     * calendarType, then calls populateSpinners, whose full lists replace these once its worker
     * posts them. No tags are set here, so selection events from these adapters fail the tag check
     * in the listeners and never reach countAdImpression or updateDates.
     */
    public void setupSpinners() {

        selectedDate = new CalendarDate(getActivity());
        todayDate = new CalendarDate(getActivity());


        List<String> dayOptions = new ArrayList<>();


        List<String> monthOptions = new ArrayList<>();
        List<String> yearOptions = new ArrayList<>();

        if (calendarType == 0) {

            dayOptions.add(String.valueOf(selectedDate.getPersianDay()));

            monthOptions.add(persianMonthNames.get(selectedDate.getPersianMonth() - 1));

            yearOptions.add(String.valueOf(selectedDate.getPersianYear()));

        } else if (calendarType == 1) {

            dayOptions.add(String.valueOf(selectedDate.getGregorianDay()));

            monthOptions.add(gregorianMonthNames.get(selectedDate.getGregorianMonth() - 1));


            yearOptions.add(String.valueOf(selectedDate.getGregorianYear()));

        } else {

            dayOptions.add(String.valueOf(selectedDate.getHijriDay()));

            monthOptions.add(hijriMonthNames.get(selectedDate.getHijriMonth() - 1));


            yearOptions.add(String.valueOf(selectedDate.getHijriYear()));

        }


        dayAdapter = new SpinnerTextAdapter(getActivity(), dayOptions, true);


        monthAdapter = new SpinnerTextAdapter(getActivity(), monthOptions, true);


        yearAdapter = new SpinnerTextAdapter(getActivity(), yearOptions, true);


        daySpinner.setAdapter(dayAdapter);
        monthSpinner.setAdapter(monthAdapter);
        yearSpinner.setAdapter(yearAdapter);


        populateSpinners();


    }

    /**
     * Sets the year sign from the solar year and the month sign from the solar month, whatever
     * calendarType is. The year index is (year + 6) mod 12, with 0 turned into 12, so it stays in
     * 1 to 12. Example: year 1403 gives 1409 mod 12 = 5, which uses entry 4 of yearIconIds. Year
     * 1398 gives 1404 mod 12 = 0, which becomes 12 and uses entry 11.
     */
    public void updateZodiac() {

        //years:
        zodiacIndex = (selectedDate.getPersianYear() + 6) % 12;
        if (zodiacIndex == 0) {
            zodiacIndex = 12;
        }
        yearIconText.setText(getString(yearIconIds.get(zodiacIndex - 1)));
        // R.string.birth_year and R.string.birth_month are format strings that take the sign name
        // as their argument. The zodiac buttons build the same two texts again.
        yearNameText.setText(getString(R.string.birth_year, getString(yearNameIds.get(zodiacIndex - 1))));

        //months:
        monthIconText.setText(getString(zodiacIconIds.get(selectedDate.getPersianMonth() - 1)));
        monthNameText.setText(getString(R.string.birth_month, getString(zodiacNameIds.get(selectedDate.getPersianMonth() - 1))));


    }

    /**
     * Redraws the result area for the current selectedDate and then acts on action. "month" and
     * "year" may rebuild the day list and also update the zodiac, while "day" and "initialize" do
     * neither. Every action ends with calculateAge. Callers fill shareTexts first, because the row
     * buttons read it when clicked.
     */
    void updateDates(String action) {
        // The age panel and MainActivity's convert buttons show only when the selected solar
        // numeric date differs from todayDate's. On today's date both are hidden.
        if (!selectedDate.getPersianNumericDate().equals(todayDate.getPersianNumericDate())) {

            if (getActivity() != null) {
                ((MainActivity) getActivity()).setConvertButtonsVisible(true);
            }

            ageHolder.setVisibility(View.VISIBLE);

        } else {

            if (getActivity() != null) {
                ((MainActivity) getActivity()).setConvertButtonsVisible(false);
            }
            ageHolder.setVisibility(View.GONE);
        }

        // Old rows and their copy buttons are dropped before the loop adds three new ones.
        // copyTextViews therefore never holds buttons of removed rows, and the highlight colours
        // start over.
        convertRowHolder.removeAllViews();
        copyTextViews.clear();

        View convertRow;
        TextView dateNumber;
        TextView dateText;
        TextView dateCalendar;
        TextView dateTextActionCopy;
        TextView dateTextActionShare;

        // Row i shows calendar i. The solar and lunar rows pass through toPersianDigits, and the
        // Gregorian row keeps its own digits.
        for (int i = 0; i < 3; i++) {

            convertRow = View.inflate(getActivity(), R.layout.convert_row, null);

            dateNumber = convertRow.findViewById(R.id.dateNumber);
            dateText = convertRow.findViewById(R.id.dateText);
            dateCalendar = convertRow.findViewById(R.id.dateCalendar);
            dateTextActionCopy = convertRow.findViewById(R.id.dateTextActionCopy);
            dateTextActionShare = convertRow.findViewById(R.id.dateTextActionShare);

            copyTextViews.add(dateTextActionCopy);

            if (i == 0) {
                dateNumber.setText(formatter.toPersianDigits(selectedDate.getPersianNumericDate()));
                dateText.setText(formatter.toPersianDigits(selectedDate.getPersianDateText()));
            } else if (i == 1) {
                dateNumber.setText(selectedDate.getGregorianNumericDate());
                dateText.setText(selectedDate.getGregorianDateText());
            } else {
                dateNumber.setText(formatter.toPersianDigits(selectedDate.getHijriNumericDate()));
                dateText.setText(formatter.toPersianDigits(selectedDate.getHijriDateText()));
            }


            dateCalendar.setText(calendarTypeNames.get(i));


            final int rowIndex = i;
            // The listener captures rowIndex, a final copy of the loop counter, and looks up
            // shareTexts at click time. Its three branches amount to shareTexts.get(rowIndex).
            // ACTION_SEND wrapped in a chooser lets the user pick the app that receives the text.
            dateTextActionShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String dateText = "";

                    if (rowIndex == 0) {
                        dateText = shareTexts.get(0);
                    } else if (rowIndex == 1) {
                        dateText = shareTexts.get(1);
                    } else {
                        dateText = shareTexts.get(2);
                    }
                    //share
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");


                    i.putExtra(Intent.EXTRA_TEXT, dateText);

                    startActivity(Intent.createChooser(i, getContext().getString(R.string.share_using)));


                }
            });


            convertRowHolder.addView(convertRow);

        }


        // The copy listeners are set in a second loop, after all three rows exist, because each
        // listener recolours all three buttons.
        for (int i = 0; i < copyTextViews.size(); i++) {


            final int rowIndex = i;
            copyTextViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each branch copies the long text of its own row, with toPersianDigits for
                    // the solar and lunar rows. It then marks its own button in colorPrimary and
                    // the other two in grey. Example: a click on row 1 copies shareTexts entry 1
                    // as is and greys buttons 0 and 2.
                    if (rowIndex == 0) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("", formatter.toPersianDigits(shareTexts.get(0)));
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getActivity(), R.string.copied_date, Toast.LENGTH_LONG).show();


                        copyTextViews.get(0).setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                        copyTextViews.get(1).setTextColor(Color.parseColor("#BDBDBD"));
                        copyTextViews.get(2).setTextColor(Color.parseColor("#BDBDBD"));

                    } else if (rowIndex == 1) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("", shareTexts.get(1));
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getActivity(), R.string.copied_date, Toast.LENGTH_LONG).show();


                        copyTextViews.get(1).setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                        copyTextViews.get(0).setTextColor(Color.parseColor("#BDBDBD"));
                        copyTextViews.get(2).setTextColor(Color.parseColor("#BDBDBD"));

                    } else {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("", formatter.toPersianDigits(shareTexts.get(2)));
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getActivity(), R.string.copied_date, Toast.LENGTH_LONG).show();


                        copyTextViews.get(2).setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                        copyTextViews.get(0).setTextColor(Color.parseColor("#BDBDBD"));
                        copyTextViews.get(1).setTextColor(Color.parseColor("#BDBDBD"));

                    }

                }
            });
        }


        //rebuild the day list on a month change, or on a year change in the month that has the leap day
        switch (action) {
            case "month":
            case "year":

                // A month change always rebuilds the day list. A year change rebuilds it only in
                // the month whose length depends on the year, below.
                boolean refreshDays = action.equals("month");
                // Example: a year change with solar month 12, Gregorian month 2 or lunar month 12
                // selected sets refreshDays. A year change with solar month 5 selected leaves the
                // day list alone, since that month has 31 days in every year.
                if ((calendarType == 0 && selectedDate.getPersianMonth() == 12) || (calendarType == 1 && selectedDate.getGregorianMonth() == 2) || (calendarType == 2 && selectedDate.getHijriMonth() == 12)) {
                    refreshDays = true;
                }

                if (refreshDays) {


                    // Like populateSpinners, this builds a new day list and adapter on a worker
                    // thread. It then posts a runnable that installs the adapter and sets the tag
                    // to the current day before the selection, so that event is not treated as a
                    // change.
                    final Activity activity = getActivity();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            Runnable r;
                            if (calendarType == 0) {


                                persianDayOptions = new ArrayList<>();

                                // Same leap rule as in populateSpinners. Example: switching the
                                // solar year to one where isPersianLeapYear is true, while month
                                // 12 is selected, grows the list from 29 to 30 entries.
                                if (selectedDate.isPersianLeapYear(selectedDate.getPersianYear()) && selectedDate.getPersianMonth() == 12) {
                                    for (int i = 1; i <= monthDayCounts.get(selectedDate.getPersianMonth() - 1) + 1; i++) {
                                        persianDayOptions.add(String.valueOf(i));
                                    }
                                } else {
                                    for (int i = 1; i <= monthDayCounts.get(selectedDate.getPersianMonth() - 1); i++) {
                                        persianDayOptions.add(String.valueOf(i));
                                    }
                                }


                                dayAdapter = new SpinnerTextAdapter(activity, persianDayOptions, true);


                                r = new Runnable() {
                                    @Override
                                    public void run() {

                                        daySpinner.setAdapter(dayAdapter);
                                        daySpinner.setTag(selectedDate.getPersianDay() - 1);
                                        daySpinner.setSelection(selectedDate.getPersianDay() - 1);


                                    }
                                };
                            } else if (calendarType == 1) {

                                gregorianDayOptions = new ArrayList<>();

                                if (selectedDate.isGregorianLeapYear(selectedDate.getGregorianYear()) && selectedDate.getGregorianMonth() == 2) {
                                    for (int i = 1; i <= gregorianDayCounts.get(selectedDate.getGregorianMonth() - 1) + 1; i++) {
                                        gregorianDayOptions.add(String.valueOf(i));
                                    }
                                } else {
                                    for (int i = 1; i <= gregorianDayCounts.get(selectedDate.getGregorianMonth() - 1); i++) {
                                        gregorianDayOptions.add(String.valueOf(i));
                                    }
                                }


                                dayAdapter = new SpinnerTextAdapter(activity, gregorianDayOptions, false);


                                r = new Runnable() {
                                    @Override
                                    public void run() {
                                        daySpinner.setAdapter(dayAdapter);
                                        daySpinner.setTag(selectedDate.getGregorianDay() - 1);
                                        daySpinner.setSelection(selectedDate.getGregorianDay() - 1);
                                    }
                                };
                            } else {
                                hijriDayOptions = new ArrayList<>();

                                if (selectedDate.isHijriLeapYear(selectedDate.getHijriYear()) && selectedDate.getHijriMonth() == 12) {
                                    for (int i = 1; i <= hijriDayCounts.get(selectedDate.getHijriMonth() - 1) + 1; i++) {
                                        hijriDayOptions.add(String.valueOf(i));
                                    }
                                } else {
                                    for (int i = 1; i <= hijriDayCounts.get(selectedDate.getHijriMonth() - 1); i++) {
                                        hijriDayOptions.add(String.valueOf(i));
                                    }
                                }


                                dayAdapter = new SpinnerTextAdapter(activity, hijriDayOptions, true);


                                r = new Runnable() {
                                    @Override
                                    public void run() {

                                        daySpinner.setAdapter(dayAdapter);
                                        daySpinner.setTag(selectedDate.getHijriDay() - 1);
                                        daySpinner.setSelection(selectedDate.getHijriDay() - 1);

                                    }
                                };

                            }


                            activity.runOnUiThread(r);


                        }
                    }).start();


                }
                break;
        }


        //year or month change:
        switch (action) {
            case "year":
            case "month":
                // updateZodiac depends only on the solar year and month. A day change is not sent
                // here, while a month or year change in any calendar can move the solar month or
                // year.
                updateZodiac();
                break;
        }


        //age calculation:
        calculateAge();


    }

    /**
     * Android fragments need a public no-argument constructor so the system can recreate them. The
     * arguments set by newInstance survive that recreation.
     */
    public ConvertFragment() {
    }

    /**
     * The type is stored in the arguments under "type", which onCreateView reads back with a default of 0.
     */
    public ConvertFragment newInstance(int type) {
        ConvertFragment fragment = new ConvertFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Finds every view, reads calendarType, collapses the age panel, and fills the spinners before
     * attaching the listeners, button handlers and broadcast receiver. The tags are first set by
     * the runnable that populateSpinners posts, so selection events before then fail the tag
     * check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View page = inflater.inflate(R.layout.convert_page, container, false);

        daySpinner = page.findViewById(R.id.inputDay);
        monthSpinner = page.findViewById(R.id.inputMonth);
        yearSpinner = page.findViewById(R.id.inputYear);
        convertRowHolder = page.findViewById(R.id.convertRowHolder);
        monthNameText = page.findViewById(R.id.monthName);
        monthIconText = page.findViewById(R.id.monthIcon);
        yearNameText = page.findViewById(R.id.yearName);
        yearIconText = page.findViewById(R.id.yearIcon);
        zodiacCopyButton = page.findViewById(R.id.zodiacCopyBtn);
        zodiacShareButton = page.findViewById(R.id.zodiacShareBtn);
        ageValueText = page.findViewById(R.id.ageValue);

        ageYearText = page.findViewById(R.id.ageYearValue);
        ageMonthText = page.findViewById(R.id.ageMonthValue);
        ageWeekText = page.findViewById(R.id.ageWeekValue);
        ageDayText = page.findViewById(R.id.ageDayValue);
        ageHourText = page.findViewById(R.id.ageHourValue);
        ageMinuteText = page.findViewById(R.id.ageMinuteValue);
        ageSecondText = page.findViewById(R.id.ageSecondValue);

        ageHolderIcon = page.findViewById(R.id.ageHolderIcon);

        ageHolder = page.findViewById(R.id.ageHolder);
        ageButton = page.findViewById(R.id.ageBtn);


        // getArguments() returns the Bundle that newInstance filled. A missing "type" key gives 0,
        // the solar calendar.
        calendarType = this.getArguments().getInt("type", 0);


        selectedDate = new CalendarDate(getActivity());
        todayDate = new CalendarDate(getActivity());


        // Measuring with MeasureSpec.UNSPECIFIED gives the text's natural height before any layout
        // pass. The open height fits the seven count rows, years through seconds, plus the
        // collapsed 40 dp. Example: rows of 50 px and 40 dp equal to 120 px give 7 * 50 + 120 =
        // 470 px.
        ageYearText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int textHeight = ageYearText.getMeasuredHeight();
        ageHolderOpenHeight = textHeight * 7 + formatter.dpToPx(40);

        // The panel starts collapsed at 40 dp, matching ageHolderOpen being false, so the first
        // toggle opens it.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ageHolder.getLayoutParams();
        layoutParams.height = formatter.dpToPx(40);
        ageHolder.setLayoutParams(layoutParams);


        setupSpinners();


        // Every selection rebuilds selectedDate and the text lists. Only a position that differs
        // from the stored tag counts an ad impression, stores the new position and redraws through
        // updateDates("day").
        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // The date is rebuilt from all three spinners. Month and day are 1-based positions,
                // and the year is the year spinner's item.
                if (calendarType == 0) {
                    selectedDate.setPersianDate(
                            Integer.parseInt((String) yearSpinner.getSelectedItem()),
                            monthSpinner.getSelectedItemPosition() + 1,
                            daySpinner.getSelectedItemPosition() + 1

                    );
                } else if (calendarType == 1) {
                    selectedDate.setGregorianDate(
                            Integer.parseInt((String) yearSpinner.getSelectedItem()),
                            monthSpinner.getSelectedItemPosition() + 1,
                            daySpinner.getSelectedItemPosition() + 1

                    );

                } else {
                    selectedDate.setHijriDate(
                            Integer.parseInt((String) yearSpinner.getSelectedItem()),
                            monthSpinner.getSelectedItemPosition() + 1,
                            daySpinner.getSelectedItemPosition() + 1

                    );
                }

                shareTexts.clear();
                copyTexts.clear();
                shareTexts.add(selectedDate.getPersianDateText());
                shareTexts.add(selectedDate.getGregorianDateText());
                shareTexts.add(selectedDate.getHijriDateText());

                copyTexts.add(selectedDate.getPersianNumericDate());
                copyTexts.add(selectedDate.getGregorianNumericDate());
                copyTexts.add(selectedDate.getHijriNumericDate());


                // The tag holds the last position handled, set by populateSpinners and updateDates
                // when they install an adapter. A null tag, as with the one-item adapters from
                // setupSpinners, skips the update. Example: tag 4 and position 4 after an adapter
                // swap is skipped, while position 9 updates and stores 9.
                if (daySpinner != null && daySpinner.getTag() != null && ((int) daySpinner.getTag()) != position) {
                    countAdImpression();
                    daySpinner.setTag(position);
                    updateDates("day");
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Caps the day at the table length of the newly selected month before writing the date,
        // because the day spinner still holds the previous month's list. Example: with day 31
        // selected, choosing solar month 8 gives a table length of 30, so the date becomes day 30
        // of month 8.
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                int maxDay = 0;
                // The day spinner's position is 0-based, so adding 1 gives the day number that the
                // cap compares against.
                int selectedDay = daySpinner.getSelectedItemPosition() + 1;

                if (calendarType == 0) {

                    maxDay = monthDayCounts.get(monthSpinner.getSelectedItemPosition());
                    if (selectedDay > maxDay) {
                        selectedDay = monthDayCounts.get(monthSpinner.getSelectedItemPosition());
                    }

                    selectedDate.setPersianDate(
                            Integer.parseInt((String) yearSpinner.getSelectedItem()),
                            monthSpinner.getSelectedItemPosition() + 1,
                            selectedDay

                    );
                } else if (calendarType == 1) {

                    maxDay = gregorianDayCounts.get(monthSpinner.getSelectedItemPosition());
                    if (selectedDay > maxDay) {
                        selectedDay = gregorianDayCounts.get(monthSpinner.getSelectedItemPosition());
                    }

                    selectedDate.setGregorianDate(
                            Integer.parseInt((String) yearSpinner.getSelectedItem()),
                            monthSpinner.getSelectedItemPosition() + 1,
                            selectedDay

                    );

                } else {
                    maxDay = hijriDayCounts.get(monthSpinner.getSelectedItemPosition());
                    if (selectedDay > maxDay) {
                        selectedDay = hijriDayCounts.get(monthSpinner.getSelectedItemPosition());
                    }

                    selectedDate.setHijriDate(
                            Integer.parseInt((String) yearSpinner.getSelectedItem()),
                            monthSpinner.getSelectedItemPosition() + 1,
                            selectedDay

                    );
                }

                shareTexts.clear();
                copyTexts.clear();

                shareTexts.add(selectedDate.getPersianDateText());
                shareTexts.add(selectedDate.getGregorianDateText());
                shareTexts.add(selectedDate.getHijriDateText());

                copyTexts.add(selectedDate.getPersianNumericDate());
                copyTexts.add(selectedDate.getGregorianNumericDate());
                copyTexts.add(selectedDate.getHijriNumericDate());


                // On a real change the tag is updated and updateDates("month") rebuilds the day
                // list for the new month and updates the zodiac.
                if (monthSpinner != null && monthSpinner.getTag() != null && ((int) monthSpinner.getTag()) != position) {
                    countAdImpression();
                    monthSpinner.setTag(position);
                    updateDates("month");
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Reads the year as the text of the selected item rather than from its position, then caps
        // the day for the selected month in that year before writing the date.
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                int maxDay = 0;
                int selectedDay = daySpinner.getSelectedItemPosition() + 1;

                if (calendarType == 0) {
                    // The same clamp as in the month listener, except that the last month of a leap
                    // year keeps its extra day. The year spinner can change while an earlier day
                    // and month stay selected.
                    maxDay = monthDayCounts.get(monthSpinner.getSelectedItemPosition()) + (monthSpinner.getSelectedItemPosition() == 11 && selectedDate.isPersianLeapYear(Integer.parseInt((String) yearSpinner.getSelectedItem())) ? 1 : 0);
                    if (selectedDay > maxDay) {
                        selectedDay = maxDay;
                    }


                    selectedDate.setPersianDate(
                            Integer.parseInt((String) yearSpinner.getSelectedItem()),
                            monthSpinner.getSelectedItemPosition() + 1,
                            selectedDay

                    );
                } else if (calendarType == 1) {
                    // Example: with 29 February selected, choosing a year where
                    // isGregorianLeapYear is false gives maxDay 28 + 0, so the date becomes 28
                    // February. In a leap year maxDay is 29 and the day stays.
                    maxDay = gregorianDayCounts.get(monthSpinner.getSelectedItemPosition()) + (monthSpinner.getSelectedItemPosition() == 1 && selectedDate.isGregorianLeapYear(Integer.parseInt((String) yearSpinner.getSelectedItem())) ? 1 : 0);
                    if (selectedDay > maxDay) {
                        selectedDay = maxDay;
                    }

                    selectedDate.setGregorianDate(
                            Integer.parseInt((String) yearSpinner.getSelectedItem()),
                            monthSpinner.getSelectedItemPosition() + 1,
                            selectedDay

                    );

                } else {
                    // Lunar month 12, at position 11, gets 30 days only when isHijriLeapYear holds
                    // for the chosen year. Every other month uses the table.
                    maxDay = hijriDayCounts.get(monthSpinner.getSelectedItemPosition()) + (monthSpinner.getSelectedItemPosition() == 11 && selectedDate.isHijriLeapYear(Integer.parseInt((String) yearSpinner.getSelectedItem())) ? 1 : 0);
                    if (selectedDay > maxDay) {
                        selectedDay = maxDay;
                    }

                    selectedDate.setHijriDate(
                            Integer.parseInt((String) yearSpinner.getSelectedItem()),
                            monthSpinner.getSelectedItemPosition() + 1,
                            selectedDay

                    );
                }

                shareTexts.clear();
                copyTexts.clear();
                shareTexts.add(selectedDate.getPersianDateText());
                shareTexts.add(selectedDate.getGregorianDateText());
                shareTexts.add(selectedDate.getHijriDateText());

                copyTexts.add(selectedDate.getPersianNumericDate());
                copyTexts.add(selectedDate.getGregorianNumericDate());
                copyTexts.add(selectedDate.getHijriNumericDate());


                // A real year change redraws through updateDates("year"). That call rebuilds the
                // day list only when the selected month's length can vary with the year.
                if (yearSpinner != null && yearSpinner.getTag() != null && ((int) yearSpinner.getTag()) != position) {
                    countAdImpression();
                    yearSpinner.setTag(position);
                    updateDates("year");
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        ageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAgeHolder();
            }
        });

        // The copied text joins the month sign line and the year sign line with a newline. It is
        // the same text the share button sends, and it needs zodiacIndex to have been set by
        // updateZodiac.
        zodiacCopyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", getString(R.string.birth_month, getString(zodiacNameIds.get(selectedDate.getPersianMonth() - 1))) + "\n" + getString(R.string.birth_year, getString(yearNameIds.get(zodiacIndex - 1))));
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), R.string.copied_date, Toast.LENGTH_LONG).show();

            }
        });
        zodiacShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");

                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.birth_month, getString(zodiacNameIds.get(selectedDate.getPersianMonth() - 1))) + "\n" + getString(R.string.birth_year, getString(yearNameIds.get(zodiacIndex - 1))));

                startActivity(Intent.createChooser(i, getContext().getString(R.string.share_using)));
            }
        });


        // Each registration here needs the matching unregister in onDestroyView. Android throws
        // IllegalArgumentException when a receiver that is not registered is unregistered.
        getActivity().registerReceiver(updateReceiver, new IntentFilter("updateDateIntent"));

        return page;
    }

    /**
     * Any broadcast with the action updateDateIntent calls populateSpinners, which builds a new
     * selectedDate and reinstalls all three adapters, resetting whatever the user had chosen.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            populateSpinners();
        }
    };


    /**
     * getActivity() is still set here, because onDestroyView runs before the fragment is detached
     * from its activity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This undoes the registration made in onCreateView.
        getActivity().unregisterReceiver(updateReceiver);
    }
}
