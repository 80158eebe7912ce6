/*
 * Tests NotificationService and the two MainActivity receivers that keep the date notification
 * alive, without opening an activity. One test builds the service and checks its foreground
 * notification's icon and images. It then waits for the timer to tick and checks that destroy ends
 * the timer thread and broadcasts a restart. The other tests call CancelReceiver and
 * RiseBroadcastReceiver directly and inspect the alarm or the started service each one leaves.
 */
package com.lorlatia.horuph.ztdateconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/** Job 11: the date notification, its timer, and its restart after a dismissal or a destroy. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void serviceShowsTodayAndRedrawsOnItsTimer() throws InterruptedException {
        ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class).create();
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();

        // The small icon is the drawable named "d" plus today's day of the month: on day 9 the
        // lookup is d9. getIdentifier returns 0 when no such drawable exists, and then the
        // comparison fails.
        int day = new DateConverter(app).getDayOfMonth();
        assertEquals(app.getResources().getIdentifier("d" + day, "drawable", app.getPackageName()), notification.getSmallIcon().getResId());
        // FLAG_ONGOING_EVENT keeps the user from swiping the notification away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The RemoteViews are inflated into a real view tree so that each ImageView can be checked
        // for a bitmap. Every listed view, texts included, must hold a drawn image.
        View views = notification.contentView.apply(app, new FrameLayout(app));
        for (int id : new int[]{R.id.notifImage, R.id.notifTitle, R.id.notifGregText, R.id.notifSpaceText, R.id.notifLunarText}) {
            assertNotNull(((BitmapDrawable) ((ImageView) views.findViewById(id)).getDrawable()).getBitmap());
        }

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The app's start and a restart each send a start command.
        controller.startCommand(0, 1);
        // The second command carries a new start id, and tickCount is read only after both have
        // run.
        controller.startCommand(0, 2);
        // The timer runs on its own thread, so this polls up to 50 times at 100 ms, about five
        // seconds in all, until it has ticked once.
        for (int i = 0; i < 50 && controller.get().tickCount == 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(controller.get().tickCount > 0);
        // The tick posts the notification with id 1000 through NotificationManager.
        assertNotNull(shadowOf(manager).getNotification(1000));

        controller.destroy();
        // A cancelled timer's thread ends; one left running would post the notification again.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                thread.join(1000);
                assertFalse(thread.isAlive());
            }
        }
        // Index 0 is the first broadcast of this test: the restart action addressed to
        // RiseBroadcastReceiver.
        Intent restart = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("restartservice", restart.getAction());
        assertEquals(MainActivity.RiseBroadcastReceiver.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void dismissingSchedulesARestartAfterTheInterval() {
        // The interval is stored in minutes: 120 minutes is 7,200,000 ms.
        preferences.edit().putInt("UPDATE_NOTIFICATION_MIN", 120).apply();
        long before = System.currentTimeMillis();
        new MainActivity.CancelReceiver().onReceive(app, new Intent());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The alarm must fall between the time before the call plus the interval and the current
        // time plus the interval, so the receiver measures from the moment it runs.
        assertTrue(alarm.triggerAtTime >= before + 120 * 60000L);
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + 120 * 60000L);
        // The alarm's PendingIntent targets RiseBroadcastReceiver, which leads into the restart
        // path checked in the next test.
        assertEquals(MainActivity.RiseBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void restartStartsTheServiceOnlyWhenNotificationsAreOn() {
        // SHOW_NOTIFICATION has not been stored as false here, so the receiver starts the service.
        new MainActivity.RiseBroadcastReceiver().onReceive(app, new Intent("restartservice"));
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        preferences.edit().putBoolean("SHOW_NOTIFICATION", false).apply();
        new MainActivity.RiseBroadcastReceiver().onReceive(app, new Intent("restartservice"));
        // getNextStartedService removes what it returns, so the earlier start is already gone and
        // null means the second call started nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
