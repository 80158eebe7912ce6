/*
 * Checks the state MainActivity reaches right after launch on a small hdpi phone screen. It checks
 * the application class, the resumed state, the visible convert screen with its action bar and
 * three buttons, and the three tabs with their titles and page types. It also checks that the year
 * spinner's text stays on one line, and where the round buttons sit while the ad banner is gone.
 */
package com.lorlatia.horuph.ztdateconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 1: the launcher opens MainActivity on the convert screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    /**
     * The qualifiers give a 320 by 533 dp hdpi screen. Native graphics measure text with real
     * fonts, so the line count and the view positions are meaningful.
     */
    @Test
    @Config(qualifiers = "w320dp-h533dp-hdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launcherOpensTheConvertScreen() {

        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationData);
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.convertContainer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.convertActionBar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentContainer).getVisibility());
        for (int id : new int[]{R.id.menuBtn, R.id.settingBtn, R.id.differenceBtn}) {
            // isShown is true only when the view and every one of its ancestors are visible.
            assertTrue(activity.findViewById(id).isShown());
        }

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        String[] titles = {"از قمری", "از میلادی", "از خورشیدی"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], text(tabs.getTabAt(i).getCustomView(), R.id.tabTitle));
            // Tabs and page types run in reverse: tab 0 holds type 2, and tab 2 holds type 0.
            assertEquals(2 - i, convertPage(activity, i).getArguments().getInt("type"));
        }
        // On a small phone a four-digit year fits its part of the row on one line.
        Spinner year = convertPage(activity, 1).getView().findViewById(R.id.inputYear);
        assertEquals(1, ((TextView) year.getSelectedView()).getLineCount());
        // The pager starts on its last page.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        // With the banner hidden, the round buttons still sit below the tab strip, at the bottom.
        for (int id : new int[]{R.id.differenceFabBtn, R.id.convertTodayBtn}) {
            // Both getTop and getBottom are measured in their parents' coordinates.
            assertTrue(activity.findViewById(id).getTop() >= tabs.getBottom());
        }
    }
}
