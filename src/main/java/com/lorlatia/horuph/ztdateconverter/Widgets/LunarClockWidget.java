/*
 * Draws each placed instance of this clock with the 12-hour time in Persian digits, a
 * single-character AM or PM label and today's Islamic date from DateConverter. It uses the Persian
 * layout and the color saved under WIDGET_COLOR. Per widget, one Calendar read gives both the time
 * text and the Gregorian date that DateConverter is set to before its Islamic text is requested.
 * The result is pushed with a tap action that opens MainActivity.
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
public class LunarClockWidget extends AppWidgetProvider {

    DateConverter dateConverter;
    /**
     * The order matches the color lists of the other two clocks, so the same saved index shows the
     * same color in each. Indices 0 to 24 are covered.
     */
    List<Integer> colorIds = Arrays.asList(R.color.color1,R.color.color2,R.color.color3,
            R.color.color4,R.color.color41,R.color.color5, R.color.color6,R.color.color7,R.color.color8,R.color.color81,R.color.color9,
            R.color.color10,R.color.color11,R.color.color12,R.color.color121,R.color.color13,R.color.color14,R.color.color15,R.color.color16,
            R.color.color161, R.color.color17,R.color.color18,R.color.color19,R.color.color20,R.color.color201);
    WidgetUpdater renderer = new WidgetUpdater();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        ComponentName thisWidget = new ComponentName(context, LunarClockWidget.class);

        // Redraws all instances of this provider, ignoring the appWidgetIds argument.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        for (int widgetId : allWidgetIds) {
            // Reuses the Persian clock layout, so it needs the same four view ids that are set
            // below.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.farsi_clock_widget_layout);
            Calendar calendar = Calendar.getInstance();
            dateConverter = new DateConverter(context);
            // The Islamic text below is read from the converter after this date is set. MONTH gets
            // 1 added because Calendar counts it from 0.
            dateConverter.setGregorianDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1 , calendar.get(Calendar.DAY_OF_MONTH));
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing preference gives 0, the first color.
            int colorId = preferences.getInt("WIDGET_COLOR", 0);

            // At 00:30, HOUR is 0, so this builds "0:30" and the line below replaces it with
            // "12:30".
            String time = String.valueOf(calendar.get(Calendar.HOUR)) + ":" + String.valueOf(calendar.get(Calendar.MINUTE));
            if (calendar.get(Calendar.MINUTE) < 10) {
                time = String.valueOf(calendar.get(Calendar.HOUR)) + ":0" + String.valueOf(calendar.get(Calendar.MINUTE));
            }
            // HOUR 0 is midnight or noon, so it is shown as 12, with the same minute padding.
            if (calendar.get(Calendar.HOUR) == 0) time = "12:" + (calendar.get(Calendar.MINUTE) < 10 ? "0" : "") + String.valueOf(calendar.get(Calendar.MINUTE));
            String period;
            // Picks a single-character label from AM_PM; it is drawn without digit conversion.
            if (calendar.get(Calendar.AM_PM) == Calendar.AM ){
                period = "ص";
            }
            else {
                period = "م";
            }
            remoteViews.setImageViewBitmap(R.id.widgetClock, renderer.createTextBitmap(context, renderer.toPersianDigits(time),
                    ContextCompat.getColor(context, colorIds.get(colorId)), 50, "iranyekanregular.ttf"));
            remoteViews.setImageViewBitmap(R.id.widgetClockPeriod, renderer.createTextBitmap(context, period,
                    ContextCompat.getColor(context, colorIds.get(colorId)), 14, "iranyekanregular.ttf"));
            // The Islamic date text goes through the same Persian-digit conversion as the time and
            // is drawn at size 18.
            remoteViews.setImageViewBitmap(R.id.widgetDateText, renderer.createTextBitmap(context, renderer.toPersianDigits(dateConverter.getIslamicDateText()),
                    ContextCompat.getColor(context, colorIds.get(colorId)), 18, "iranyekanregular.ttf"));
            try {
                // Unlike the other two clocks, no no-animation flag is added, so MainActivity
                // opens with the default transition.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(new ComponentName(context.getPackageName(), MainActivity.class.getName()));
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(R.id.widgetBackground, pendingIntent);
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
