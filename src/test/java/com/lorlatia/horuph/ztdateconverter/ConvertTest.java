/*
 * Drives the three convert pages of the launched app the way a user does, through spinner picks
 * and button clicks, and reads back the date rows, the zodiac and age panels, the clipboard,
 * toasts and started intents. pickDate turns a calendar date into spinner positions counted from
 * the page's first listed year, which is today's year in that calendar minus 100. The expected
 * texts are therefore fixed dates, while the list offsets follow the clock.
 */
package com.lorlatia.horuph.ztdateconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.lorlatia.custom.ExpandAnimation;
import com.lorlatia.horuph.ztdateconverter.text.WidgetUpdater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 6: converting a date on the convert pages, copy and share, zodiac, age, back to today. */
@RunWith(RobolectricTestRunner.class)
public class ConvertTest extends AppTestSupport {

    /**
     * Built from the real clock, so it gives each page's first listed year and today's date for
     * the reset check.
     */
    CalendarDate today;
    View persian, gregorian, hijri;

    @Before
    public void findPages() {
        today = new CalendarDate(RuntimeEnvironment.getApplication());
        hijri = convertPage(activity, 0).getView();
        gregorian = convertPage(activity, 1).getView();
        persian = convertPage(activity, 2).getView();
    }

    /** Picks a date on a page whose year list runs from baseYear. */
    void pickDate(View page, int baseYear, int year, int month, int day) {
        // Picks the year, then the month, then the day, because the day list is rebuilt for the
        // chosen month and a day such as 31 can only be picked once its month allows it. If
        // today's Persian year were 1404, the base would be 1304 and 1403 would sit at position
        // 99.
        pick(page, R.id.inputYear, year - baseYear);
        pick(page, R.id.inputMonth, month - 1);
        pick(page, R.id.inputDay, day - 1);
    }

    void pickPersian(int year, int month, int day) {
        pickDate(persian, today.getPersianYear() - 100, year, month, day);
    }

    int dayCount(View page) {
        return ((Spinner) page.findViewById(R.id.inputDay)).getAdapter().getCount();
    }

    @Test
    public void persianPickShowsTheDateInThreeCalendars() {
        // Esfand 30 exists only in a leap year such as 1403, so the day list must reach 30 for
        // this pick to land.
        pickPersian(1403, 12, 30);

        assertEquals(30, dayCount(persian));
        // The Persian row shows Persian digits in both its number and its words, while the
        // Gregorian row keeps ASCII digits.
        assertEquals("۱۴۰۳/۱۲/۳۰ | پنج شنبه ۳۰ اسفند ۱۴۰۳", row(persian, 0));
        assertEquals("2025/03/20 | Thursday 20 March 2025", row(persian, 1));
        assertEquals("۱۴۴۶/۰۹/۲۰ | الخميس ۲۰ رمضان ۱۴۴۶", row(persian, 2));
    }

    @Test
    public void gregorianAndHijriPagesPickInTheirOwnCalendar() {
        pickDate(gregorian, today.getGregorianYear() - 100, 2024, 2, 29);
        assertEquals(29, dayCount(gregorian));
        assertEquals("۱۴۰۲/۱۲/۱۰ | پنج شنبه ۱۰ اسفند ۱۴۰۲", row(gregorian, 0));
        assertEquals("۱۴۴۵/۰۸/۱۹ | الخميس ۱۹ شعبان ۱۴۴۵", row(gregorian, 2));

        // Dhu al-Hijjah 30 needs the Hijri leap year 1445; the expected rows match the day with no
        // lunar offset.
        pickDate(hijri, today.getHijriYear() - 100, 1445, 12, 30);
        assertEquals(30, dayCount(hijri));
        assertEquals("۱۴۰۳/۰۴/۱۷ | یک شنبه ۱۷ تیر ۱۴۰۳", row(hijri, 0));
        assertEquals("2024/07/07 | Sunday 7 July 2024", row(hijri, 1));
    }

    @Test
    public void monthOrYearChangeClampsTheDayAndRebuildsTheDayList() {
        pickPersian(1403, 1, 31);
        // Position 6 is Mehr, a 30-day month, so the day 31 picked before is clamped to 30 and the
        // list shrinks to 30 entries.
        pick(persian, R.id.inputMonth, 6);
        assertEquals("۱۴۰۳/۰۷/۳۰", row(persian, 0).split(" ")[0]);
        assertEquals(30, dayCount(persian));

        pickPersian(1404, 12, 1);
        assertEquals(29, dayCount(persian));

        // Esfand 30 of leap 1403, moved to 1404, which has no 30th.
        pickPersian(1403, 12, 30);
        pick(persian, R.id.inputYear, 1404 - (today.getPersianYear() - 100));
        assertEquals(29, dayCount(persian));
        assertEquals("۱۴۰۴/۱۲/۲۹", row(persian, 0).split(" ")[0]);
    }

    @Test
    public void copyAndShareARow() {
        pickPersian(1403, 12, 30);
        LinearLayout rows = persian.findViewById(R.id.convertRowHolder);

        // Copy puts the row's text on the clipboard with its Persian digits and shows the copied
        // toast.
        rows.getChildAt(0).findViewById(R.id.dateTextActionCopy).performClick();
        assertEquals("پنج شنبه ۳۰ اسفند ۱۴۰۳", clipboard());
        assertEquals(activity.getString(R.string.copied_date), ShadowToast.getTextOfLatestToast());
        rows.getChildAt(1).findViewById(R.id.dateTextActionCopy).performClick();
        assertEquals("Thursday 20 March 2025", clipboard());

        // Share starts a chooser whose EXTRA_INTENT carries the text, here with ASCII digits
        // rather than the digits shown in the row.
        rows.getChildAt(2).findViewById(R.id.dateTextActionShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("الخميس 20 رمضان 1446", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void zodiacPanelNamesTheSignAndTheAnimal() {
        // The animal is picked from the year as (1403 + 6) % 12, which is 5.
        pickPersian(1403, 9, 1);
        assertEquals("♐", text(persian, R.id.monthIcon));
        assertEquals("برج ماه: قوس", text(persian, R.id.monthName));
        assertEquals("🐉", text(persian, R.id.yearIcon));
        assertEquals("حیوان سال: نهنگ", text(persian, R.id.yearName));

        persian.findViewById(R.id.zodiacCopyBtn).performClick();
        assertEquals("برج ماه: قوس\nحیوان سال: نهنگ", clipboard());
        persian.findViewById(R.id.zodiacShareBtn).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("برج ماه: قوس\nحیوان سال: نهنگ", share.getStringExtra(Intent.EXTRA_TEXT));

        // (1398 + 6) % 12 is 0, which stands for the twelfth animal.
        pickPersian(1398, 1, 1);
        assertEquals("حیوان سال: خوک", text(persian, R.id.yearName));
    }

    @Test
    public void agePanelCountsTheTimeSinceThePickedDateAndOpens() {
        View ageHolder = gregorian.findViewById(R.id.ageHolder);
        assertEquals(View.GONE, ageHolder.getVisibility());

        // Position 99 is today's year minus one, and today's month and day stay selected, so the
        // picked date lies exactly one year back and the panel becomes visible.
        pick(gregorian, R.id.inputYear, 99);
        assertEquals(View.VISIBLE, ageHolder.getVisibility());
        WidgetUpdater digits = new WidgetUpdater();
        // The age values may be filled later, so the test waits for the year value before reading
        // the rest.
        waitFor(() -> text(gregorian, R.id.ageYearValue).equals(digits.toPersianDigits("1 سال")));
        assertEquals(digits.toPersianDigits("12 ماه"), text(gregorian, R.id.ageMonthValue));
        assertEquals(digits.toPersianDigits("52 هفته"), text(gregorian, R.id.ageWeekValue));
        // 365 days, or 366 across a leap day, in formatDuration's 365-day years and 30-day months.
        String days = text(gregorian, R.id.ageDayValue);
        String summary = text(gregorian, R.id.ageValue);
        assertTrue(days + summary, days.equals(digits.toPersianDigits("365 روز")) && summary.equals(digits.toPersianDigits("1 سال"))
                || days.equals(digits.toPersianDigits("366 روز")) && summary.equals(digits.toPersianDigits("1 سال و 1 روز")));

        int closed = ageHolder.getLayoutParams().height;
        gregorian.findViewById(R.id.ageBtn).performClick();
        assertEquals("▲", text(gregorian, R.id.ageHolderIcon));
        // The click starts an ExpandAnimation on the panel; running it to its end applies the
        // final height without real frames.
        runToEnd(ageHolder.getAnimation());
        assertTrue(ageHolder.getLayoutParams().height > closed);

        gregorian.findViewById(R.id.ageBtn).performClick();
        assertEquals("▼", text(gregorian, R.id.ageHolderIcon));
        runToEnd(ageHolder.getAnimation());
        assertEquals(closed, ageHolder.getLayoutParams().height);
    }

    /**
     * Starting at time 0 and asking for the transformation at time duration makes the normalized
     * time 1, so applyTransformation sets the target sizes in one step.
     */
    static void runToEnd(Animation animation) {
        assertTrue(animation instanceof ExpandAnimation);
        animation.setStartTime(0);
        animation.getTransformation(animation.getDuration(), new Transformation());
    }

    @Test
    public void convertTodayButtonResetsThePages() {
        pickPersian(1403, 12, 30);
        View todayButton = activity.findViewById(R.id.convertTodayBtn);
        assertEquals(View.VISIBLE, todayButton.getVisibility());

        todayButton.performClick();
        // The reset may finish later, so the test waits for today's date in the Persian row, then
        // idles once more before checking that the button hides.
        waitFor(() -> row(persian, 0).startsWith(new WidgetUpdater().toPersianDigits(today.getPersianNumericDate())));
        idle();
        assertEquals(View.INVISIBLE, todayButton.getVisibility());
        assertEquals(today.getPersianDay() - 1, ((Spinner) persian.findViewById(R.id.inputDay)).getSelectedItemPosition());
    }

    @Test
    public void interactionsAskForAnInterstitialButNoAdLoads() {
        for (int day = 0; day < 4; day++) {
            pick(persian, R.id.inputDay, day);
        }
        // Each pick counts as an interaction, so four picks reach at least 4; the ad view stays
        // hidden because no ad loads.
        assertTrue(activity.convertAdCount >= 4);
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }
}
