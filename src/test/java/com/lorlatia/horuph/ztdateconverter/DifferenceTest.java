/*
 * Opens the difference screen, picks start and end Persian dates on its six spinners, and checks
 * the worded gap, the signed day count, copy and share, the today reset and the way back. Both
 * pickers list years from today's Persian year minus 100.
 */
package com.lorlatia.horuph.ztdateconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.lorlatia.horuph.ztdateconverter.text.WidgetUpdater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 8: the date-difference screen. */
@RunWith(RobolectricTestRunner.class)
public class DifferenceTest extends AppTestSupport {

    View screen;
    int baseYear;
    WidgetUpdater digits = new WidgetUpdater();

    /**
     * The end-year list fills after the click, like the start lists in startApp, so the test waits
     * for its 121 years and idles once more.
     */
    @Before
    public void openDifference() {
        activity.findViewById(R.id.differenceBtn).performClick();
        screen = activity.differenceFragment.getView();
        Spinner endYear = screen.findViewById(R.id.inputEndYear);
        waitFor(() -> endYear.getAdapter().getCount() == 121);
        idle();
        baseYear = new CalendarDate(RuntimeEnvironment.getApplication()).getPersianYear() - 100;
    }

    /**
     * Picks the start date, then the end date, each as year, month, day, so every day list already
     * matches its month when the day is picked.
     */
    void pickDates(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
        pick(screen, R.id.inputYear, startYear - baseYear);
        pick(screen, R.id.inputMonth, startMonth - 1);
        pick(screen, R.id.inputDay, startDay - 1);
        pick(screen, R.id.inputEndYear, endYear - baseYear);
        pick(screen, R.id.inputEndMonth, endMonth - 1);
        pick(screen, R.id.inputEndDay, endDay - 1);
    }

    @Test
    public void showsTheGapAndTheDayCount() {
        // Before any pick the gap is empty, the day count is hidden and the today button is
        // invisible; both floating buttons must sit below the action bar.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragmentContainer).getVisibility());
        assertEquals("", text(screen, R.id.differenceValue));
        assertEquals(View.GONE, screen.findViewById(R.id.differenceDaysHolder).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.todayBtn).getVisibility());
        for (int id : new int[]{R.id.convertFabBtn, R.id.todayBtn}) {
            assertTrue(screen.findViewById(id).getTop() >= screen.findViewById(R.id.differenceActionBar).getBottom());
        }

        // Months is 12 * 2 + 1 - 11 = 14, one year and two months, which reaches 1404/01/05 with
        // 15 days left. The 440 is 26 days to Esfand, 29 of Esfand 1402, 366 of 1403 and 19 more.
        pickDates(1402, 11, 5, 1404, 1, 20);
        assertEquals(digits.toPersianDigits("1 سال و 2 ماه و 15 روز"), text(screen, R.id.differenceValue));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.differenceDaysHolder).getVisibility());
        assertEquals(digits.toPersianDigits("440 روز"), text(screen, R.id.daysValue));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.todayBtn).getVisibility());

        // The clipboard and the shared text hold ASCII digits, while the screen shows the same
        // text in Persian digits.
        screen.findViewById(R.id.differenceTextActionCopy).performClick();
        assertEquals("1 سال و 2 ماه و 15 روز", clipboard());
        screen.findViewById(R.id.daysTextActionCopy).performClick();
        assertEquals("440 روز", clipboard());
        screen.findViewById(R.id.daysTextActionShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("440 روز", share.getStringExtra(Intent.EXTRA_TEXT));
        screen.findViewById(R.id.differenceTextActionShare).performClick();
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("1 سال و 2 ماه و 15 روز", share.getStringExtra(Intent.EXTRA_TEXT));

        screen.findViewById(R.id.todayBtn).performClick();
        waitFor(() -> text(screen, R.id.differenceValue).isEmpty());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.todayBtn).getVisibility());
    }

    @Test
    public void dayCountShowsFromThirtyDaysWithTheSign() {
        pickDates(1404, 1, 1, 1404, 1, 31);
        assertEquals(digits.toPersianDigits("30 روز"), text(screen, R.id.daysValue));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.differenceDaysHolder).getVisibility());

        // Position 29 is day 30, which is 29 days after the start; below 30 days the day count is
        // hidden and only the gap shows.
        pick(screen, R.id.inputEndDay, 29);
        assertEquals(View.GONE, screen.findViewById(R.id.differenceDaysHolder).getVisibility());
        assertEquals(digits.toPersianDigits("29 روز"), text(screen, R.id.differenceValue));

        pick(screen, R.id.inputYear, 1405 - baseYear);
        // The start 1405/01/01 now follows the end 1404/01/30, so the count is negative with a
        // spaced minus. The gap reads the same in either order: 11 months to a clamped Esfand 29,
        // then one day.
        assertEquals(digits.toPersianDigits("- 336 روز"), text(screen, R.id.daysValue));
        assertEquals(digits.toPersianDigits("11 ماه و 1 روز"), text(screen, R.id.differenceValue));
    }

    @Test
    public void yearChangeRebuildsTheDayListsOfEsfand() {
        // Esfand 30 exists in leap 1403; moving each year to common 1404 must cut both day lists
        // to 29.
        pickDates(1403, 12, 30, 1403, 12, 30);
        pick(screen, R.id.inputYear, 1404 - baseYear);
        pick(screen, R.id.inputEndYear, 1404 - baseYear);
        assertEquals(29, ((Spinner) screen.findViewById(R.id.inputDay)).getAdapter().getCount());
        assertEquals(29, ((Spinner) screen.findViewById(R.id.inputEndDay)).getAdapter().getCount());
    }

    @Test
    public void backAndConvertButtonsReturnToTheConvertScreen() {
        // Back and the screen's convert button both hide the fragment container; the second path
        // must also show the convert screen again and leave fragmentStackCount at 0.
        screen.findViewById(R.id.backBtn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentContainer).getVisibility());

        activity.findViewById(R.id.differenceBtnText).performClick();
        activity.differenceFragment.getView().findViewById(R.id.convertBtn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentContainer).getVisibility());
        assertTrue(activity.findViewById(R.id.convertContainer).isShown());
        assertEquals(0, activity.fragmentStackCount);
    }
}
