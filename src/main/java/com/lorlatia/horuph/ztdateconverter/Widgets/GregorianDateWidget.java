package com.lorlatia.horuph.ztdateconverter.Widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.lorlatia.horuph.ztdateconverter.text.WidgetUpdater;

/**
 * Implementation of App Widget functionality: every placed instance is drawn by WidgetUpdater.
 */
public class GregorianDateWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        new WidgetUpdater().updateGregorianDateWidgets(context);
    }
}
