/*
 * Creates each of the six widget providers with its layout through Robolectric's widget manager,
 * after storing WIDGET_COLOR 24. For every widget it checks that the main image and the date-text
 * image each hold a pixel of color201, and that clicking the widget background starts
 * MainActivity. Native graphics make the bitmaps hold really drawn pixels.
 */
package com.lorlatia.horuph.ztdateconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.lorlatia.horuph.ztdateconverter.Widgets.GregorianClockWidget;
import com.lorlatia.horuph.ztdateconverter.Widgets.GregorianDateWidget;
import com.lorlatia.horuph.ztdateconverter.Widgets.JalaliClockWidget;
import com.lorlatia.horuph.ztdateconverter.Widgets.JalaliDateWidget;
import com.lorlatia.horuph.ztdateconverter.Widgets.LunarClockWidget;
import com.lorlatia.horuph.ztdateconverter.Widgets.LunarDateWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Job 12: each of the six home-screen widgets draws its date in the chosen colour and opens the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    /** Whether the text bitmap (ARGB_4444, four bits a channel) has an opaque pixel of this colour. */
    static boolean drawnIn(Bitmap bitmap, int color) {
        // The scan runs column by column and returns at the first match, so an empty bitmap gives
        // false. Masking keeps the top four bits of each channel: a pixel 0xFF336699 and a colour
        // 0xFF3A6C9F both become 0xFF306090 and match. Alpha is masked too, so an opaque colour
        // needs an opaque pixel.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if ((bitmap.getPixel(x, y) & 0xF0F0F0F0) == (color & 0xF0F0F0F0)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void eachWidgetDrawsAndOpensTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        // The colour is stored before any widget is created, so every provider draws with it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("WIDGET_COLOR", 24).apply();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        Object[][] cases = {
                {JalaliDateWidget.class, R.layout.simple_widget_layout, R.id.widgetDateNum},
                {GregorianDateWidget.class, R.layout.simple_widget_layout, R.id.widgetDateNum},
                {LunarDateWidget.class, R.layout.simple_widget_layout, R.id.widgetDateNum},
                {JalaliClockWidget.class, R.layout.farsi_clock_widget_layout, R.id.widgetClock},
                {GregorianClockWidget.class, R.layout.clock_widget_layout, R.id.widgetClock},
                {LunarClockWidget.class, R.layout.farsi_clock_widget_layout, R.id.widgetClock},
        };
        for (Object[] widget : cases) {
            // The row is an Object array, so the cast back to a provider class is unchecked.
            @SuppressWarnings("unchecked")
            int id = widgets.createWidget((Class<? extends AppWidgetProvider>) widget[0], (int) widget[1]);
            View view = widgets.getViewFor(id);
            // Each widget's own main image is checked, along with its widgetDateText image.
            for (int image : new int[]{(int) widget[2], R.id.widgetDateText}) {
                BitmapDrawable drawn = (BitmapDrawable) ((ImageView) view.findViewById(image)).getDrawable();
                assertTrue(drawnIn(drawn.getBitmap(), context.getColor(R.color.color201)));
            }
            view.findViewById(R.id.widgetBackground).performClick();
            // getNextStartedActivity removes what it returns, so each round reads only the
            // activity that its own click started.
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        }
    }
}
