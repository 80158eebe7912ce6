/*
 * Follows the same flow as the Gregorian clock but with the Persian layout. Each placed instance
 * gets the 12-hour time and today's Jalali date, both turned into Persian digits by WidgetUpdater,
 * plus a Persian AM or PM label, all drawn as bitmaps in the color saved under WIDGET_COLOR. The
 * Calendar read for each widget drives both the time text and the DateConverter. The Jalali text
 * is requested after the Gregorian date is set on the converter.
 */
package com.lorlatia.horuph.ztdateconverter.Widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.lorlatia.horuph.ztdateconverter.DateConverter;
import com.lorlatia.horuph.ztdateconverter.MainActivity;
import com.lorlatia.horuph.ztdateconverter.R;
import com.lorlatia.horuph.ztdateconverter.text.WidgetUpdater;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Implementation of App Widget functionality.
 */
public class JalaliClockWidget extends AppWidgetProvider {

    DateConverter dateConverter;
    /**
     * Indexed by the WIDGET_COLOR preference; the 25 entries accept indices 0 to 24, with 0 as the
     * default.
     */
    List<Integer> colorIds = Arrays.asList(R.color.color1,R.color.color2,R.color.color3,
            R.color.color4,R.color.color41,R.color.color5, R.color.color6,R.color.color7,R.color.color8,R.color.color81,R.color.color9,
            R.color.color10,R.color.color11,R.color.color12,R.color.color121,R.color.color13,R.color.color14,R.color.color15,R.color.color16,
            R.color.color161, R.color.color17,R.color.color18,R.color.color19,R.color.color20,R.color.color201);
    WidgetUpdater renderer = new WidgetUpdater();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        ComponentName thisWidget = new ComponentName(context, JalaliClockWidget.class);

        // Every instance of this provider is redrawn, not just the ids passed to onUpdate.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        for (int widgetId : allWidgetIds) {
            // The Persian clock layout must provide the four view ids that are set below.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.farsi_clock_widget_layout);
            Calendar calendar = Calendar.getInstance();
            dateConverter = new DateConverter(context);
            // Adding 1 converts the 0-based Calendar.MONTH, so a January date is given as month 1.
            dateConverter.setGregorianDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1 , calendar.get(Calendar.DAY_OF_MONTH));
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            int colorId = preferences.getInt("WIDGET_COLOR", 0);

            // The time is built with Latin digits first. At 09:05, HOUR is 9 and MINUTE is 5, so
            // the padding yields "9:05" before conversion.
            String time = String.valueOf(calendar.get(Calendar.HOUR)) + ":" + String.valueOf(calendar.get(Calendar.MINUTE));
            if (calendar.get(Calendar.MINUTE) < 10) {
                time = String.valueOf(calendar.get(Calendar.HOUR)) + ":0" + String.valueOf(calendar.get(Calendar.MINUTE));
            }
            // HOUR 0 is midnight or noon, so it is shown as 12, with the same minute padding.
            if (calendar.get(Calendar.HOUR) == 0) time = "12:" + (calendar.get(Calendar.MINUTE) < 10 ? "0" : "") + String.valueOf(calendar.get(Calendar.MINUTE));
            String period;
            // The period label is passed to the bitmap as is, without digit conversion.
            if (calendar.get(Calendar.AM_PM) == Calendar.AM ){
                period = "ق.ظ";
            }
            else {
                period = "ب.ظ";
            }
            // The finished, padded time string is converted to Persian digits and drawn at size
            // 50. The date text below gets the same conversion and is drawn at size 18.
            remoteViews.setImageViewBitmap(R.id.widgetClock, renderer.createTextBitmap(context, renderer.toPersianDigits(time),
                    ContextCompat.getColor(context, colorIds.get(colorId)), 50, "iranyekanregular.ttf"));
            remoteViews.setImageViewBitmap(R.id.widgetClockPeriod, renderer.createTextBitmap(context, period,
                    ContextCompat.getColor(context, colorIds.get(colorId)), 14, "iranyekanregular.ttf"));
            remoteViews.setImageViewBitmap(R.id.widgetDateText, renderer.createTextBitmap(context, renderer.toPersianDigits(dateConverter.getJalaliDateText()),
                    ContextCompat.getColor(context, colorIds.get(colorId)), 18, "iranyekanregular.ttf"));
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setComponent(new ComponentName(context.getPackageName(), MainActivity.class.getName()));
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(R.id.widgetBackground, pendingIntent);
                // Updating happens inside the try; an ActivityNotFoundException skips just this
                // instance.
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
