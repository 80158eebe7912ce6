/*
 * Keeps the calendar type shared across screens and registers a lifecycle callback object with the
 * application when the process starts.
 */
package com.lorlatia.horuph.ztdateconverter;

import android.app.Application;

import com.lorlatia.custom.LifecycleCallbacks;

public class ApplicationData extends Application {
    public int calendarType = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    }
}
