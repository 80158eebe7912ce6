package com.lorlatia.horuph.ztdateconverter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lorlatia.horuph.ztdateconverter.fragments.ConvertFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as the launcher does before each test, and waits for its worker threads, as the
 * tests need. Each test ends by destroying the activity, so that no test's activity outlives it.
 */
abstract class AppTestSupport {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startApp() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        for (int tab = 0; tab < 3; tab++) {
            Spinner year = convertPage(activity, tab).getView().findViewById(R.id.inputYear);
            waitFor(() -> year.getAdapter().getCount() == 121);
        }
    }

    @After
    public void stopApp() {
        controller.pause().stop().destroy();
    }

    /** The convert page of a tab: 0 Hijri, 1 Gregorian, 2 Persian. */
    static ConvertFragment convertPage(MainActivity activity, int tab) {
        return (ConvertFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ConvertFragment && f.getArguments().getInt("type") == 2 - tab)
                .findFirst().get();
    }

    /** Runs the main looper until the condition holds, giving the app's threads time to post. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void idle() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Picks a spinner item as a user does, then lets the app react. */
    static void pick(View page, int spinnerId, int position) {
        ((Spinner) page.findViewById(spinnerId)).setSelection(position);
        for (int i = 0; i < 20; i++) {
            idle();
        }
    }

    /** The number and text of a date row on a convert page: 0 Persian, 1 Gregorian, 2 Hijri. */
    static String row(View page, int index) {
        View row = ((LinearLayout) page.findViewById(R.id.convertRowHolder)).getChildAt(index);
        return text(row, R.id.dateNumber) + " | " + text(row, R.id.dateText);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
