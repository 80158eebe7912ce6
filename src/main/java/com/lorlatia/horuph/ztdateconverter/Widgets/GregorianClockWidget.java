/*
 * Redraws every placed instance of this widget with the current 12-hour time, an AM/PM label and
 * today's Gregorian date. WidgetUpdater draws each of them as a bitmap in the color saved under
 * the WIDGET_COLOR preference. For each widget, onUpdate reads the clock into a Calendar and
 * passes its date to a DateConverter for the date text. It then sets a tap action that opens
 * MainActivity and pushes the views.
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
public class GregorianClockWidget extends AppWidgetProvider {

    DateConverter dateConverter;
    /**
     * Color resources indexed by the saved WIDGET_COLOR value. There are 25, so indices 0 to 24
     * map to a color, and the default 0 gives color1.
     */
    List<Integer> colorIds = Arrays.asList(R.color.color1,R.color.color2,R.color.color3,
            R.color.color4,R.color.color41,R.color.color5, R.color.color6,R.color.color7,R.color.color8,R.color.color81,R.color.color9,
            R.color.color10,R.color.color11,R.color.color12,R.color.color121,R.color.color13,R.color.color14,R.color.color15,R.color.color16,
            R.color.color161,R.color.color17,R.color.color18,R.color.color19,R.color.color20,R.color.color201);

    WidgetUpdater renderer = new WidgetUpdater();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager , int[] appWidgetIds) {

        ComponentName thisWidget = new ComponentName(context, GregorianClockWidget.class);

        // The appWidgetIds argument is not used: every instance of this provider is fetched and
        // redrawn on each update.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        for (int widgetId : allWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.clock_widget_layout);
            Calendar calendar = Calendar.getInstance();
            dateConverter = new DateConverter(context);
            // Calendar.MONTH counts from 0, so 1 is added; a March date is passed as month 3.
            dateConverter.setGregorianDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1 , calendar.get(Calendar.DAY_OF_MONTH));
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            int colorId = preferences.getInt("WIDGET_COLOR", 0);

            // Calendar.HOUR is the 12-hour field, 0 to 11. At 14:07 it is 2, giving "2:7" here,
            // which the padding below turns into "2:07".
            String time = String.valueOf(calendar.get(Calendar.HOUR)) + ":" + String.valueOf(calendar.get(Calendar.MINUTE));
            if (calendar.get(Calendar.MINUTE) < 10) {
                time = String.valueOf(calendar.get(Calendar.HOUR)) + ":0" + String.valueOf(calendar.get(Calendar.MINUTE));
            }
            // HOUR 0 is midnight or noon, so it is shown as 12, with the same minute padding.
            if (calendar.get(Calendar.HOUR) == 0) time = "12:" + (calendar.get(Calendar.MINUTE) < 10 ? "0" : "") + String.valueOf(calendar.get(Calendar.MINUTE));
            String period;
            // The label comes from AM_PM, not from the hour text; at 14:07 this is PM.
            if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                period = "AM";
            }
            else {
                period = "PM";
            }
            // The three bitmaps share the chosen color and font file and differ only in text size:
            // 50 for the time, 14 for the label and 18 for the date.
            remoteViews.setImageViewBitmap(R.id.widgetClock, renderer.createTextBitmap(context, time,
                    ContextCompat.getColor(context, colorIds.get(colorId)), 50, "iranyekanregular.ttf"));
            remoteViews.setImageViewBitmap(R.id.widgetClockPeriod, renderer.createTextBitmap(context, period,
                    ContextCompat.getColor(context, colorIds.get(colorId)), 14, "iranyekanregular.ttf"));
            remoteViews.setImageViewBitmap(R.id.widgetDateText, renderer.createTextBitmap(context, dateConverter.getGregorianDateText(),
                    ContextCompat.getColor(context, colorIds.get(colorId)), 18, "iranyekanregular.ttf"));
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setComponent(new ComponentName(context.getPackageName(), MainActivity.class.getName()));
                // Every instance uses request code 0 and the same intent, so a tap on any of them
                // opens MainActivity the same way.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(R.id.widgetBackground, pendingIntent);
                // The views reach the widget only here. If ActivityNotFoundException is thrown
                // inside the try, this instance keeps its old views and the loop goes on.
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
