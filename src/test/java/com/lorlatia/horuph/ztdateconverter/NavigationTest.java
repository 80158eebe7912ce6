/*
 * Drives MainActivity's navigation under Robolectric and checks which overlay screen shows after
 * each step. The helpers open the drawer with the menu button, draw frames until its slide has
 * finished, and click the list row whose text matches a label. An overlay counts as shown while
 * the fragment container is visible. The tests pick rows in turn, press back to unwind the
 * overlays in reverse order, check the intents that the share row and the about link start, and
 * check that two back presses on the convert screen finish the activity.
 */
package com.lorlatia.horuph.ztdateconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.horuph.ztdateconverter.text.WidgetUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 10: the drawer menu, the action bar buttons, the back key and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestSupport {


    /** The drawer slides as frames are drawn. */
    void drawFrames() {
        // Each round draws the whole decor view into a new bitmap the size of the window and then
        // idles so queued work runs. Bitmap.createBitmap throws if either size is zero, so the
        // window must already be laid out. Thirty rounds give the drawer animation enough frames
        // to advance.
        View decor = activity.getWindow().getDecorView();
        for (int i = 0; i < 30; i++) {
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            idle();
        }
    }

    void openDrawerAndPick(String label) {
        // Frames are drawn before the click so the views are laid out, and again after it so the
        // opening slide has ended before isDrawerOpen is checked.
        drawFrames();
        activity.findViewById(R.id.menuBtn).performClick();
        drawFrames();
        assertTrue(activity.drawerLayout.isDrawerOpen(activity.leftPanel));
        RecyclerView list = activity.findViewById(R.id.leftPanelList);
        // Only rows the RecyclerView has laid out as children are searched, so a label scrolled
        // out of view is not found and the method ends in the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.panelText).equals(label)) {
                list.getChildAt(i).performClick();
                // The first matching row is clicked, so if two rows share a label the upper one
                // wins.
                return;
            }
        }
        throw new AssertionError("no drawer row " + label);
    }

    boolean overlayShown() {
        return activity.findViewById(R.id.fragmentContainer).getVisibility() == View.VISIBLE;
    }

    @Test
    public void drawerOpensEachScreenAndBackUnwindsThem() {
        openDrawerAndPick("درباره");
        assertTrue(activity.aboutFragment.isVisible());
        openDrawerAndPick("تنظیمات");
        assertTrue(activity.settingFragment.isVisible());
        // Two overlays were pushed, about and then settings, so the stack count is 2.
        assertEquals(2, activity.fragmentStackCount);

        activity.onBackPressed();
        // Idling lets the fragment transaction from the back press run before visibility is
        // checked.
        idle();
        assertTrue(overlayShown());
        assertTrue(activity.aboutFragment.isVisible());
        activity.onBackPressed();
        // The second press pops the last overlay and hides the container.
        assertFalse(overlayShown());

        openDrawerAndPick("تفاضل تاریخ");
        assertTrue(activity.differenceFragment.isVisible());
        // Picking the convert row clears any overlays: the difference screen was on the stack, and
        // afterwards the count is 0.
        openDrawerAndPick("تبدیل تاریخ");
        assertFalse(overlayShown());
        assertEquals(0, activity.fragmentStackCount);

        // The action bar's settings button opens the same settings overlay as the drawer row.
        activity.findViewById(R.id.settingBtn).performClick();
        assertTrue(activity.settingFragment.isVisible());
    }

    @Test
    public void backToADifferenceScreenThatSettingsReplacedKeepsItWorking() {
        // The settings overlay is opened and closed once, then the difference screen is opened.
        // Settings replaces it from the drawer, and the back press must bring the difference
        // screen back working.
        activity.findViewById(R.id.settingBtn).performClick();
        activity.onBackPressed();
        activity.findViewById(R.id.differenceBtn).performClick();
        openDrawerAndPick("تنظیمات");
        activity.onBackPressed();
        idle();

        View screen = activity.differenceFragment.getView();
        assertTrue(activity.differenceFragment.isVisible());
        // With year positions 0 and 120 the difference reads 120 years, built through the same
        // toPersianDigits the app uses.
        pick(screen, R.id.inputYear, 0);
        pick(screen, R.id.inputEndYear, 120);
        assertEquals(new WidgetUpdater().toPersianDigits("120 سال"), text(screen, R.id.differenceValue));
        // One more back press leaves the difference screen too.
        activity.onBackPressed();
        assertFalse(overlayShown());
    }

    @Test
    public void shareRowOpensAChooserWithTheStoreLink() {
        openDrawerAndPick("اشتراک با دوستان");
        // Before the chooser starts, the share row shows a toast with the share_friends string.
        assertEquals(activity.getString(R.string.share_friends), ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent as its EXTRA_INTENT. Only the link's prefix
        // is checked, because the package id follows it.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void doubleBackOnTheConvertScreenExits() {
        // The first back press on the convert screen only shows the exit toast, and the activity
        // keeps running.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsNameAndVersionAndOpensTheLink() {
        activity.showAbout();
        View about = activity.aboutFragment.getView();
        assertEquals(activity.getString(R.string.app_name), text(about, R.id.aboutAppName));
        // The version line is compared as one literal string, so any change to its words or number
        // breaks this check.
        assertEquals("نسخه 22.8.400 ویژه", text(about, R.id.aboutVersion));

        about.findViewById(R.id.domainAddress).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(activity.getString(R.string.domain_name), link.getDataString());

        // The about screen's own back button closes the overlay, just as the back key does.
        about.findViewById(R.id.backBtn).performClick();
        assertFalse(overlayShown());
    }
}
