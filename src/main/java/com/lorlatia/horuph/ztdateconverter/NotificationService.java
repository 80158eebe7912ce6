/*
 * Keeps a date notification on screen, refreshes it on a timer, and updates the home-screen
 * widgets. buildNotification takes date texts from DateConverter, draws each one as a bitmap with
 * WidgetUpdater, and places them in a custom RemoteViews layout. startForegroundNotification and
 * the timer task both post under notificationId, so each refresh replaces the one notification.
 * The "UPDATE_NOTIFICATION_MIN" preference drives the mode: 0 gives an ongoing, foreground, sticky
 * notification refreshed every minute. A positive value gives a dismissable notification refreshed
 * every that many minutes, and a non-sticky service. On destroy the timer stops and a
 * "restartservice" broadcast goes to MainActivity.RiseBroadcastReceiver.
 */
package com.lorlatia.horuph.ztdateconverter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lorlatia.horuph.ztdateconverter.text.WidgetUpdater;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {

    /**
     * Holds the only running Timer; stopTimer cancels it and sets it to null, so startTimer can
     * replace it.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Counts timer runs; each run logs the value and then increments it.
     */
    public int tickCount = 0;
    /**
     * Set again on every buildNotification call from the current date.
     */
    String titleText;
    int iconResId;
    int dateIconResId;

    WidgetUpdater renderer = new WidgetUpdater();

    /**
     * Shared by startForeground and every timer notify, so each refresh overwrites the same
     * notification instead of adding one.
     */
    int notificationId = 1000;

    /**
     * Builds a fresh builder from today's date on each call. A frequency of 0 makes the
     * notification ongoing; any other value lets a tap dismiss it.
     */
    public NotificationCompat.Builder buildNotification(final Context context, int notificationUpdateFrequency){

        DateConverter dateConverter = new DateConverter(context);

        titleText = renderer.toPersianDigits(dateConverter.getDateTitle());
        // Looks up a drawable by name from the day of month, e.g. day 7 gives "d7"; getIdentifier
        // returns 0 when no such drawable exists.
        iconResId = context.getResources().getIdentifier(
                "d"+dateConverter.getDayOfMonth(), "drawable", context.getPackageName());

        // Same lookup with the "date" prefix, e.g. day 7 gives "date7"; it is used only for the
        // large image on Android N and later.
        dateIconResId = context.getResources().getIdentifier(
                "date"+dateConverter.getDayOfMonth(), "drawable", context.getPackageName());

        Bitmap backgroundIcon;

        // Before Android N the day image is drawn from text instead of a drawable
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            backgroundIcon = renderer.createTextBitmap(context,
                    renderer.toPersianDigits(String.valueOf(dateConverter.getDayOfMonth())),
                    ContextCompat.getColor(context, R.color.colorPrimary), 50, "nazanin.ttf");
        } else {
            backgroundIcon = BitmapFactory.decodeResource(context.getResources(), dateIconResId);
        }

        // Reads textColor from the two styles; each TypedArray is recycled right after its colour
        // is read, because it must not be used after recycle.
        final TypedArray notificationTitleStyle =
                context.obtainStyledAttributes(R.style.NotificationTitle, new int[] { android.R.attr.textColor});

        final TypedArray notificationTextStyle =
                context.obtainStyledAttributes(R.style.NotificationText, new int[] {android.R.attr.textColor});

        // Falls back to 0x000000 when the style defines no textColor.
        final int notificationTitleTextColor = notificationTitleStyle.getColor(0, 0x000000);
        final int notificationTextTextColor = notificationTextStyle.getColor(0, 0x000000);

        notificationTitleStyle.recycle();
        notificationTextStyle.recycle();

        String channelId = "";

        // On Android O and later the channel must exist before posting. IMPORTANCE_LOW and
        // disabled sound, lights and vibration keep each refresh silent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String channelName = context.getString(R.string.default_notification_channel_name);
            channelId = context.getString(R.string.default_notification_channel_id);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            NotificationChannel channel = new NotificationChannel(
                    channelId, channelName, NotificationManager.IMPORTANCE_LOW);

            channel.setSound(null, null);
            channel.enableLights(false);
            channel.setLightColor(Color.WHITE);
            channel.enableVibration(false);

            notificationManager.createNotificationChannel(channel);
        }

        // Every text line is rendered as a bitmap with a bundled font and Persian digits, then set
        // on an ImageView in the custom layout.
        RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.notification_layout);

        notificationLayout.setImageViewBitmap(R.id.notifImage, backgroundIcon);
        notificationLayout.setImageViewBitmap(R.id.notifTitle,
                renderer.createTextBitmap(context, titleText,
                        notificationTitleTextColor, 16, "iranyekanregular.ttf"));
        notificationLayout.setImageViewBitmap(R.id.notifGregText,
                renderer.createTextBitmap(context,renderer.toPersianDigits(dateConverter.getGregorianDateText()),
                        notificationTextTextColor, 14, "iranyekanregular.ttf"));
        notificationLayout.setImageViewBitmap(R.id.notifLunarText,
                renderer.createTextBitmap(context,renderer.toPersianDigits(dateConverter.getIslamicDateText()),
                        notificationTextTextColor, 14, "iranyekanregular.ttf"));
        notificationLayout.setImageViewBitmap(R.id.notifSpaceText,
                renderer.createTextBitmap(context," - ",
                        notificationTextTextColor, 14, "iranyekanregular.ttf"));

        // Swiping the notification away fires a broadcast to MainActivity.CancelReceiver.
        Intent cancelIntent = new Intent(context, MainActivity.CancelReceiver.class);
        PendingIntent cancelPIntent =
                PendingIntent.getBroadcast(context, 0, cancelIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent mainIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of stacking a
        // new one when the notification is tapped.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent mainPIntent =
                PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(iconResId)
                        .setCustomContentView(notificationLayout)
                        .setDeleteIntent(cancelPIntent)
                        .setContentIntent(mainPIntent);
        // Frequency 0 makes the notification ongoing, so it cannot be swiped away; otherwise
        // auto-cancel removes it on tap.
        if (notificationUpdateFrequency == 0) {
            builder.setAutoCancel(false);
            builder.setOngoing(true);
        }
        else
            builder.setAutoCancel(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder.setChannelId(context.getString(R.string.default_notification_channel_id));
        // Before Android N the layout is set with setContent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            builder.setContent(notificationLayout);
        else
            builder.setCustomContentView(notificationLayout);
        return builder;

    }
    /**
     * Reads the update preference, ensures the channel exists, and promotes the service to the
     * foreground with notificationId.
     */
    public void startForegroundNotification(Context context){
        final int notificationUpdateFrequency = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("UPDATE_NOTIFICATION_MIN", 0);

        String channelId = "";

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(R.string.default_notification_channel_name);
            channelId = context.getString(R.string.default_notification_channel_id);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            NotificationChannel channel = new NotificationChannel(
                    channelId, channelName, NotificationManager.IMPORTANCE_LOW);

            channel.setSound(null, null);
            channel.enableLights(false);
            channel.setLightColor(Color.WHITE);
            channel.enableVibration(false);

            notificationManager.createNotificationChannel(channel);
        }
        // The same frequency goes to buildNotification, so foreground mode and the ongoing flag
        // always agree.
        NotificationCompat.Builder n = buildNotification(context, notificationUpdateFrequency);

        startForeground(notificationId, n.build());

        // With a custom update interval the notification stays but is no longer tied to the foreground state
        if (notificationUpdateFrequency > 0)
            stopForeground(false);
    }
    /**
     * Asks the renderer to redraw all six widget kinds: date and clock, for each of the Jalali,
     * Gregorian and lunar calendars.
     */
    public void updateWidgets(Context context) {

        renderer.updateJalaliDateWidgets(context);
        renderer.updateGregorianDateWidgets(context);
        renderer.updateLunarDateWidgets(context);
        renderer.updateJalaliClockWidgets(context);
        renderer.updateGregorianClockWidgets(context);
        renderer.updateLunarClockWidgets(context);
    }

    /**
     * The frequency is read once here, so a changed preference takes effect only when startTimer
     * runs again. The first run comes after 1 s, then every 60000 ms when the value is 0 or less,
     * or every value × 60000 ms, e.g. 5 gives 300000 ms.
     */
    public void startTimer() {
        final Context context = this;

        final int notificationUpdateFrequency = PreferenceManager.getDefaultSharedPreferences(this).getInt("UPDATE_NOTIFICATION_MIN", 0);

        // Cancels any earlier timer first, so two timers never post at once.
        stopTimer();
        timer = new Timer();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread and rebuilds the whole notification with
                // fresh date text on every tick.
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = buildNotification(context, notificationUpdateFrequency);
                notificationManager.notify(notificationId, builder.build());
                Log.i("Count", "=========  " + (tickCount++));
            }
        };
        if (notificationUpdateFrequency <= 0)
            timer.schedule(timerTask, 1000, 60 * 1 * 1000);
        else
            timer.schedule(timerTask, 1000, 60 * notificationUpdateFrequency * 1000);
    }

    /**
     * Calling this with no timer does nothing; Timer.cancel drops any task still scheduled.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O on, the full notification is shown on its channel and the widgets
        // refreshed; before O, an empty notification under id 1 satisfies startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            startForegroundNotification(this);
            updateWidgets(this);
        }
        else {
            this.startForeground(1, new Notification());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer before the broadcast so no tick posts after the service is gone.
        stopTimer();
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("restartservice");
        // Sends the "restartservice" action explicitly to MainActivity.RiseBroadcastReceiver.
        broadcastIntent.setClass(this, MainActivity.RiseBroadcastReceiver.class);
        this.sendBroadcast(broadcastIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A positive update value returns START_NOT_STICKY, so the system does not recreate the
        // service after killing it. A value of 0 returns START_STICKY, so the always-on
        // notification comes back.
        super.onStartCommand(intent, flags, startId);
        // Every start command replaces the running timer with a new one, so one timer runs at a time.
        startTimer();
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("UPDATE_NOTIFICATION_MIN", 0) > 0)
            return START_NOT_STICKY;
        else
            return START_STICKY;
    }
}
