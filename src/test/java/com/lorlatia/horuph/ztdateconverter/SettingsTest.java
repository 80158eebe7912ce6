/*
 * Opens the settings overlay before each test and checks that each control writes its
 * default-preference key and has the matching effect. The notification switch stops or starts the
 * service. The lunar offset moves the Hijri row on a convert page. The theme setting sets the
 * night mode. The colour dialog's choice repaints both the indicator and a home-screen widget.
 * openSettings sets screen and preferences, and every test reads them.
 */
package com.lorlatia.horuph.ztdateconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.appwidget.AppWidgetManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;

import com.lorlatia.horuph.ztdateconverter.Widgets.JalaliDateWidget;
import com.lorlatia.horuph.ztdateconverter.text.WidgetUpdater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

/** Job 9: the settings screen and the widget colour dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

    View screen;
    SharedPreferences preferences;

    @Before
    public void openSettings() {
        // Idling commits the fragment transaction so that settingFragment has a view to read.
        activity.findViewById(R.id.settingBtn).performClick();
        idle();
        screen = activity.settingFragment.getView();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void notificationSwitchStartsAndStopsTheService() {
        // Services started while the app launched are cleared, so the start checked below is the
        // switch's own.
        shadowOf(activity).clearStartedServices();
        // Clicking the label toggles the setting. The read uses true as its default, so the check
        // passes only if false was written.
        screen.findViewById(R.id.notifyCheckBoxText).performClick();
        assertFalse(preferences.getBoolean("SHOW_NOTIFICATION", true));
        assertEquals(NotificationService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());

        screen.findViewById(R.id.notifyCheckBoxText).performClick();
        assertTrue(preferences.getBoolean("SHOW_NOTIFICATION", false));
        assertEquals(NotificationService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // Spinner position 5 stores 360 minutes. The next stopped service read here is a new one,
        // since the earlier stop was already taken at the first check.
        pick(screen, R.id.updateNotifSpinner, 5);
        assertEquals(360, preferences.getInt("UPDATE_NOTIFICATION_MIN", 0));
        assertEquals(NotificationService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void lunarOffsetMovesTheHijriRow() {
        // An offset of +1 moves the Hijri date one day ahead, so the expected text is tomorrow's
        // Gregorian date converted to Hijri.
        CalendarDate tomorrow = new CalendarDate(activity);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar.MONTH counts from zero, so one is added to pass months 1 to 12.
        tomorrow.setGregorianDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        String expected = new WidgetUpdater().toPersianDigits(tomorrow.getHijriNumericDate());

        // Position 3 stores an offset of 1.
        pick(screen, R.id.lunarDifferenceSpinner, 3);
        assertEquals(1, preferences.getInt("LUNAR_OFFSET", 0));
        View persian = convertPage(activity, 2).getView();
        // The row updates later, so waitFor polls. The trailing space stops a date ending in day 1
        // from matching one ending in day 12.
        waitFor(() -> row(persian, 2).startsWith(expected + " "));
    }

    @Test
    public void themeSettingSetsTheNightMode() {
        // Position 2 is stored as 2 and selects MODE_NIGHT_YES.
        pick(screen, R.id.themeSpinner, 2);
        assertEquals(2, preferences.getInt("DEFAULT_THEME", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void colourDialogStoresTheColourAndUpdatesTheIndicatorAndWidgets() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
        // A widget is created and its day image kept first, so that a redraw can be detected after
        // the colour changes.
        ImageView widgetDay = widgets.getViewFor(widgets.createWidget(JalaliDateWidget.class, R.layout.simple_widget_layout))
                .findViewById(R.id.widgetDateNum);
        Drawable drawnBefore = widgetDay.getDrawable();

        screen.findViewById(R.id.chooseWidgetColor).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("widgetColorPickerDialog");
        View swatches = dialog.getView();
        // With no WIDGET_COLOR stored yet, the check mark sits on the first swatch.
        assertEquals("✓", text(swatches, R.id.color1));

        swatches.findViewById(R.id.color7).performClick();
        // Clicking a swatch stores its number at once, before the set button is pressed.
        assertEquals(7, preferences.getInt("WIDGET_COLOR", 0));
        swatches.findViewById(R.id.setDialogBtn).performClick();
        idle();
        assertFalse(dialog.isAdded());
        ColorDrawable indicator = (ColorDrawable) screen.findViewById(R.id.widgetColorIndicator).getBackground();
        assertEquals(activity.getColor(R.color.color7), indicator.getColor());
        // A new drawable object on the widget shows that it was redrawn; its colour is not checked
        // here.
        assertNotSame(drawnBefore, widgetDay.getDrawable());
    }
}
