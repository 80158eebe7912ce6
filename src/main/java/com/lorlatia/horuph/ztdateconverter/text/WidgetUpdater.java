/*
 * Draws the current time and date for six kinds of home-screen widget: Gregorian, Jalali and
 * lunar, each in a clock form and a date form. Each piece of text is rendered into a bitmap and
 * pushed through RemoteViews. Each update method finds its widget ids through AppWidgetManager,
 * feeds today's Gregorian date into one DateConverter, reads the colour index stored under
 * "WIDGET_COLOR", and calls createTextBitmap, which scales sizes with dpToPx and loads a font from
 * assets. Jalali and lunar output passes through toPersianDigits after any padding has been done
 * on ASCII digits. Each loop pass attaches the same MainActivity launch on tap and ends with
 * updateAppWidget.
 */
package com.lorlatia.horuph.ztdateconverter.text;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.lorlatia.horuph.ztdateconverter.MainActivity;
import com.lorlatia.horuph.ztdateconverter.R;
import com.lorlatia.horuph.ztdateconverter.DateConverter;
import com.lorlatia.horuph.ztdateconverter.Widgets.GregorianClockWidget;
import com.lorlatia.horuph.ztdateconverter.Widgets.GregorianDateWidget;
import com.lorlatia.horuph.ztdateconverter.Widgets.JalaliClockWidget;
import com.lorlatia.horuph.ztdateconverter.Widgets.JalaliDateWidget;
import com.lorlatia.horuph.ztdateconverter.Widgets.LunarClockWidget;
import com.lorlatia.horuph.ztdateconverter.Widgets.LunarDateWidget;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The update methods share only the lookup lists below and build their own DateConverter, Calendar
 * and RemoteViews on every call, so they can be called in any order and independently of each
 * other.
 */
public class WidgetUpdater {

    /**
     * Resource ids for the 25 selectable text colours, in order. The int stored under
     * "WIDGET_COLOR" is an index into this list, so index 0 (the default when nothing is saved)
     * picks R.color.color1, and a stored value outside 0 to 24 makes get throw
     * IndexOutOfBoundsException during an update. Inserting or reordering entries changes which
     * colour every existing saved index selects.
     */
    private List<Integer> widgetColors = Arrays.asList(R.color.color1, R.color.color2, R.color.color3, R.color.color4,
            R.color.color41, R.color.color5, R.color.color6, R.color.color7, R.color.color8, R.color.color81,
            R.color.color9, R.color.color10, R.color.color11, R.color.color12, R.color.color121, R.color.color13,
            R.color.color14, R.color.color15, R.color.color16, R.color.color161, R.color.color17, R.color.color18,
            R.color.color19, R.color.color20, R.color.color201);

    /**
     * Indexed directly by DateConverter.getDayOfWeek(), the same index used for gregorianWeekdays
     * and islamicWeekdays. Each weekday list therefore needs seven entries in the same weekday
     * order, with index 0 lining up with Monday in gregorianWeekdays.
     */
    public List<String> jalaliWeekdays = Arrays.asList("\u062f\u0648 \u0634\u0646\u0628\u0647",
            "\u0633\u0647 \u0634\u0646\u0628\u0647", "\u0686\u0647\u0627\u0631 \u0634\u0646\u0628\u0647",
            "\u067e\u0646\u062c \u0634\u0646\u0628\u0647", "\u062c\u0645\u0639\u0647", "\u0634\u0646\u0628\u0647",
            "\u06cc\u06a9 \u0634\u0646\u0628\u0647");
    /**
     * Indexed by getJalaliMonth() - 1, so month 1 maps to index 0 and month 12 to index 11; the
     * list needs exactly twelve entries in month order, and a month outside 1 to 12 throws
     * IndexOutOfBoundsException.
     */
    public List<String> jalaliMonths = Arrays.asList("\u0641\u0631\u0648\u0631\u062f\u06cc\u0646",
            "\u0627\u0631\u062f\u06cc\u0628\u0647\u0634\u062a", "\u062e\u0631\u062f\u0627\u062f", "\u062a\u06cc\u0631",
            "\u0645\u0631\u062f\u0627\u062f", "\u0634\u0647\u0631\u06cc\u0648\u0631", "\u0645\u0647\u0631",
            "\u0622\u0628\u0627\u0646", "\u0622\u0630\u0631", "\u062f\u06cc", "\u0628\u0647\u0645\u0646",
            "\u0627\u0633\u0641\u0646\u062f");
    /**
     * Read with the same getDayOfWeek() value as the other weekday lists, only from
     * updateLunarDateWidgets.
     */
    public List<String> islamicWeekdays = Arrays.asList("\u0627\u0644\u0627\u062b\u0646\u064a\u0646",
            "\u0627\u0644\u062b\u0644\u0627\u062b\u0627\u0621", "\u0627\u0644\u0623\u0631\u0628\u0639\u0627\u0621",
            "\u0627\u0644\u062e\u0645\u064a\u0633", "\u0627\u0644\u062c\u0645\u0639\u0629",
            "\u0627\u0644\u0633\u0628\u062a", "\u0627\u0644\u0623\u062d\u062f");
    public List<String> islamicMonths = Arrays.asList("\u0645\u062d\u0631\u0645", "\u0635\u0641\u0631",
            "\u0631\u0628\u06cc\u0639\u200c\u0627\u0644\u0627\u0648\u0644",
            "\u0631\u0628\u06cc\u0639\u200c\u0627\u0644\u062b\u0627\u0646\u06cc",
            "\u062c\u0645\u0627\u062f\u06cc\u200c\u0627\u0644\u0627\u0648\u0644",
            "\u062c\u0645\u0627\u062f\u06cc\u200c\u0627\u0644\u062b\u0627\u0646\u06cc", "\u0631\u062c\u0628",
            "\u0634\u0639\u0628\u0627\u0646", "\u0631\u0645\u0636\u0627\u0646", "\u0634\u0648\u0627\u0644",
            "\u0630\u06cc\u200c\u0627\u0644\u0642\u0639\u062f\u0647",
            "\u0630\u06cc\u200c\u0627\u0644\u062d\u062c\u0647");
    public List<String> gregorianMonths = Arrays.asList("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December");
    /**
     * getDayOfWeek() is used as the index here, so 0 shows Monday and 6 shows Sunday; any value
     * outside 0 to 6 throws.
     */
    public List<String> gregorianWeekdays = Arrays.asList("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday");

    /**
     * Uses the system display density rather than the passed-in context's, and the cast truncates
     * toward zero: with density 2.75, 50 dp gives 137.5, returned as 137.
     */
    public int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public String toPersianDigits(String text) {
        text = text.replace("1", "\u06f1");
        text = text.replace("2", "\u06f2");
        text = text.replace("3", "\u06f3");
        text = text.replace("4", "\u06f4");
        text = text.replace("5", "\u06f5");
        text = text.replace("6", "\u06f6");
        text = text.replace("7", "\u06f7");
        text = text.replace("8", "\u06f8");
        text = text.replace("9", "\u06f9");
        text = text.replace("0", "\u06f0");
        return text;
    }

    /**
     * Renders one line of text into a new bitmap sized to fit it, which the update methods hand to
     * setImageViewBitmap. The font is loaded from the app's assets on every call. Worked example
     * at density 2 with 50 dp: textPixelSize is 100, margin 11, width is the measured text width
     * plus 22, height is 133, and the text starts at x = 11 with its baseline at y = 100.
     */
    public Bitmap createTextBitmap(Context context, String text, int textColor, int textSizeInDp, String fontFile) {
        int textPixelSize = dpToPx(textSizeInDp);
        // The margin is added on both the left and the right of the measured width so the outer
        // glyph edges are not clipped. Integer division applies: 14 dp at density 2 gives 28 px
        // and a margin of 3.
        int margin = textPixelSize / 9;
        Paint textPaint = new Paint();
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontFile);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(typeface);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textPixelSize);
        // Width depends only on the text and the paint; empty text gives a bitmap just 2 * margin
        // wide.
        int textWidth = (int) (textPaint.measureText(text) + (margin * 2));
        double textHeightDouble = textPixelSize;
        // extra height below the baseline leaves room for descenders
        textHeightDouble = textHeightDouble / 0.75;

        int textHeight = (int) textHeightDouble;
        // ARGB_4444 keeps an alpha channel, so pixels the text does not touch stay transparent
        // over the widget background, at 4 bits per channel.
        Bitmap textBitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_4444);
        Canvas textBitmapCanvas = new Canvas(textBitmap);
        // The y argument is the baseline, so passing textPixelSize puts the baseline one text size
        // down from the top. The remaining height below it, a third of the text size, is what the
        // 0.75 division above added.
        textBitmapCanvas.drawText(text, margin, textPixelSize, textPaint);

        return textBitmap;
    }

    /**
     * Refreshes every placed GregorianClockWidget; when none exist, getAppWidgetIds returns an
     * empty array and the loop does nothing.
     */
    public void updateGregorianClockWidgets(Context context) {
        DateConverter dateConverter = new DateConverter(context);
        ComponentName widget = new ComponentName(context, GregorianClockWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);

        // The DateConverter is shared across passes but reset by setGregorianDate on each one, and
        // the Calendar is re-read each pass, so each widget shows the time at the moment its own
        // views are built.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.clock_widget_layout);
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH counts from 0, so 1 is added to give DateConverter months 1 to 12.
            // This call must come before any getter on dateConverter below.
            dateConverter.setGregorianDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Stored colour index, 0 when nothing has been saved; see widgetColors for the valid
            // range.
            int savedTextColor = prefs.getInt("WIDGET_COLOR", 0);

            // Calendar.HOUR is the 12-hour field (0 to 11) and the hour is never zero-padded, so
            // 9:05 AM gives "9:05" and 11:30 PM gives "11:30". The minute starts unpadded and is
            // padded in the next step.
            String clockText = String.valueOf(calendar.get(Calendar.HOUR)) + ":" + String.valueOf(calendar.get(Calendar.MINUTE));
            int minute = calendar.get(Calendar.MINUTE);
            if (minute < 10) {
                clockText = String.valueOf(calendar.get(Calendar.HOUR)) + ":0" + String.valueOf(minute);
            }
            // HOUR 0 is midnight or noon, so it is shown as 12. For example, 12:07 PM becomes
            // "12:07".
            int hour = calendar.get(Calendar.HOUR);
            if (hour == 0)
                clockText = "12" + ":" + (minute < 10 ? "0" : "") + String.valueOf(minute);
            String period;
            int amPm = calendar.get(Calendar.AM_PM);
            // AM_PM is read from the same Calendar snapshot as the hour, so the period always
            // matches the clock text.
            if (amPm == Calendar.AM) {
                period = "AM";
            } else {
                period = "PM";
            }

            // The three pieces go into separate ImageViews of clock_widget_layout at 50, 14 and 18
            // dp, and each createTextBitmap call reloads the font asset.
            widgetView.setImageViewBitmap(R.id.widgetClock, createTextBitmap(context, clockText, ContextCompat.getColor(context, widgetColors.get(savedTextColor)), 50, "iranyekanregular.ttf"));
            widgetView.setImageViewBitmap(R.id.widgetClockPeriod, createTextBitmap(context, period, ContextCompat.getColor(context, widgetColors.get(savedTextColor)), 14, "iranyekanregular.ttf"));
            // getGregorianDateText() reflects the date set on dateConverter at the top of this
            // pass.
            widgetView.setImageViewBitmap(R.id.widgetDateText, createTextBitmap(context, dateConverter.getGregorianDateText(), ContextCompat.getColor(context, widgetColors.get(savedTextColor)), 18, "iranyekanregular.ttf"));

            // updateAppWidget sits inside the try, so if anything in this block throws
            // ActivityNotFoundException, this widget keeps its previous views and the loop moves
            // on to the next id.
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setComponent(new ComponentName(context.getPackageName(), MainActivity.class.getName()));
                // Request code 0 with the same explicit intent on every pass gives an equal
                // PendingIntent for all widgets of all six kinds. FLAG_IMMUTABLE stops the
                // receiving host from filling in or changing the intent's fields.
                PendingIntent openApp = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                // A tap anywhere on R.id.widgetBackground starts MainActivity as a launcher entry,
                // without a transition animation.
                widgetView.setOnClickPendingIntent(R.id.widgetBackground, openApp);
                appWidgetManager.updateAppWidget(appWidgetId, widgetView);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * Refreshes each GregorianDateWidget with weekday, month name and day number in
     * simple_widget_layout, the same layout and view ids the Jalali and lunar date widgets use.
     */
    public void updateGregorianDateWidgets(Context context) {
        DateConverter dateConverter = new DateConverter(context);
        ComponentName widget = new ComponentName(context, GregorianDateWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);

        for (int appWidgetId : appWidgetIds) {
            RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.simple_widget_layout);
            Calendar calendar = Calendar.getInstance();
            dateConverter.setGregorianDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int savedTextColor = prefs.getInt("WIDGET_COLOR", 0);

            // getDayOfWeek() and getGregorianMonth() read the date set just above; the month is
            // 1-based, hence the - 1, so 3 gives "March".
            String weekDay = gregorianWeekdays.get(dateConverter.getDayOfWeek());
            String month = gregorianMonths.get(dateConverter.getGregorianMonth() - 1);
            // The day number stays in ASCII digits here, unlike in the Jalali and lunar date
            // widgets.
            String day = String.valueOf(dateConverter.getGregorianDay());

            // Sizes are 16 dp for the weekday, 14 dp for the month and 40 dp for the day number,
            // the same in all three date widgets.
            widgetView.setImageViewBitmap(R.id.widgetWeekDay, createTextBitmap(context, weekDay, ContextCompat.getColor(context, widgetColors.get(savedTextColor)), 16, "iranyekanregular.ttf"));
            widgetView.setImageViewBitmap(R.id.widgetDateText, createTextBitmap(context, month, ContextCompat.getColor(context, widgetColors.get(savedTextColor)), 14, "iranyekanregular.ttf"));
            widgetView.setImageViewBitmap(R.id.widgetDateNum, createTextBitmap(context, day, ContextCompat.getColor(context, widgetColors.get(savedTextColor)), 40, "iranyekanregular.ttf"));

            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setComponent(new ComponentName(context.getPackageName(), MainActivity.class.getName()));
                PendingIntent openApp = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                widgetView.setOnClickPendingIntent(R.id.widgetBackground, openApp);
                appWidgetManager.updateAppWidget(appWidgetId, widgetView);
            } catch (ActivityNotFoundException ignored) {
            }

        }
    }

    /**
     * Same flow as updateGregorianClockWidgets, but it uses farsi_clock_widget_layout and Jalali
     * date text, and passes the clock and date strings through toPersianDigits.
     */
    public void updateJalaliClockWidgets(Context context) {
        DateConverter dateConverter = new DateConverter(context);
        ComponentName widget = new ComponentName(context, JalaliClockWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);

        for (int appWidgetId : appWidgetIds) {
            RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.farsi_clock_widget_layout);
            Calendar calendar = Calendar.getInstance();
            dateConverter.setGregorianDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int savedTextColor = prefs.getInt("WIDGET_COLOR", 0);

            String clockText = String.valueOf(calendar.get(Calendar.HOUR)) + ":" + String.valueOf(calendar.get(Calendar.MINUTE));
            int minute = calendar.get(Calendar.MINUTE);
            if (minute < 10) {
                clockText = String.valueOf(calendar.get(Calendar.HOUR)) + ":0" + String.valueOf(minute);
            }
            int hour = calendar.get(Calendar.HOUR);
            if (hour == 0)
                clockText = "12" + ":" + (minute < 10 ? "0" : "") + String.valueOf(minute);
            String period;
            int amPm = calendar.get(Calendar.AM_PM);
            if (amPm == Calendar.AM) {
                // The period text is drawn as written; only the clock and date strings pass
                // through toPersianDigits.
                period = "\u0642.\u0638";
            } else {
                period = "\u0628.\u0638";
            }

            // Padding and hour 0 shown as 12 are applied on ASCII digits first, then converted.
            // The "< 10" and "0" logic above depends on ASCII digits.
            widgetView.setImageViewBitmap(R.id.widgetClock, createTextBitmap(context, toPersianDigits(clockText), ContextCompat.getColor(context, widgetColors.get(savedTextColor)), 50, "iranyekanregular.ttf"));
            widgetView.setImageViewBitmap(R.id.widgetClockPeriod, createTextBitmap(context, period, ContextCompat.getColor(context, widgetColors.get(savedTextColor)), 14, "iranyekanregular.ttf"));
            widgetView.setImageViewBitmap(R.id.widgetDateText, createTextBitmap(context, toPersianDigits(dateConverter.getJalaliDateText()), ContextCompat.getColor(context, widgetColors.get(savedTextColor)), 18, "iranyekanregular.ttf"));

            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setComponent(new ComponentName(context.getPackageName(), MainActivity.class.getName()));
                PendingIntent openApp = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                widgetView.setOnClickPendingIntent(R.id.widgetBackground, openApp);
                appWidgetManager.updateAppWidget(appWidgetId, widgetView);
            } catch (ActivityNotFoundException ignored) {
            }

        }
    }

    /**
     * Fills simple_widget_layout with a weekday from jalaliWeekdays, a month from jalaliMonths and
     * the Jalali day number in converted digits.
     */
    public void updateJalaliDateWidgets(Context context) {
        DateConverter dateConverter = new DateConverter(context);
        ComponentName widget = new ComponentName(context, JalaliDateWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);

        for (int appWidgetId : appWidgetIds) {
            RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.simple_widget_layout);
            Calendar calendar = Calendar.getInstance();
            dateConverter.setGregorianDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int savedTextColor = prefs.getInt("WIDGET_COLOR", 0);

            String weekDay = jalaliWeekdays.get(dateConverter.getDayOfWeek());
            // getJalaliMonth() is 1-based, so Jalali month 1 reads index 0.
            String month = jalaliMonths.get(dateConverter.getJalaliMonth() - 1);
            String day = toPersianDigits(String.valueOf(dateConverter.getJalaliDay()));

            widgetView.setImageViewBitmap(R.id.widgetWeekDay, createTextBitmap(context, weekDay, ContextCompat.getColor(context, widgetColors.get(savedTextColor)), 16, "iranyekanregular.ttf"));
            widgetView.setImageViewBitmap(R.id.widgetDateText, createTextBitmap(context, month, ContextCompat.getColor(context, widgetColors.get(savedTextColor)), 14, "iranyekanregular.ttf"));
            widgetView.setImageViewBitmap(R.id.widgetDateNum, createTextBitmap(context, day, ContextCompat.getColor(context, widgetColors.get(savedTextColor)), 40, "iranyekanregular.ttf"));

            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setComponent(new ComponentName(context.getPackageName(), MainActivity.class.getName()));
                PendingIntent openApp = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                widgetView.setOnClickPendingIntent(R.id.widgetBackground, openApp);
                appWidgetManager.updateAppWidget(appWidgetId, widgetView);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * Same clock flow as updateJalaliClockWidgets, sharing farsi_clock_widget_layout, but with its
     * own period strings and getIslamicDateText() for the date line.
     */
    public void updateLunarClockWidgets(Context context) {
        DateConverter dateConverter = new DateConverter(context);
        ComponentName widget = new ComponentName(context, LunarClockWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);

        for (int appWidgetId : appWidgetIds) {
            RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.farsi_clock_widget_layout);
            Calendar calendar = Calendar.getInstance();
            dateConverter.setGregorianDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int savedTextColor = prefs.getInt("WIDGET_COLOR", 0);

            String clockText = String.valueOf(calendar.get(Calendar.HOUR)) + ":" + String.valueOf(calendar.get(Calendar.MINUTE));
            int minute = calendar.get(Calendar.MINUTE);
            if (minute < 10) {
                clockText = String.valueOf(calendar.get(Calendar.HOUR)) + ":0" + String.valueOf(minute);
            }
            int hour = calendar.get(Calendar.HOUR);
            if (hour == 0)
                clockText = "12" + ":" + (minute < 10 ? "0" : "") + String.valueOf(minute);
            String period;
            int amPm = calendar.get(Calendar.AM_PM);
            if (amPm == Calendar.AM) {
                period = "\u0635";
            } else {
                period = "\u0645";
            }

            widgetView.setImageViewBitmap(R.id.widgetClock, createTextBitmap(context, toPersianDigits(clockText), ContextCompat.getColor(context, widgetColors.get(savedTextColor)), 50, "iranyekanregular.ttf"));
            widgetView.setImageViewBitmap(R.id.widgetClockPeriod, createTextBitmap(context, period, ContextCompat.getColor(context, widgetColors.get(savedTextColor)), 14, "iranyekanregular.ttf"));
            // The Islamic date text is converted whole by toPersianDigits, as the Jalali clock
            // does with its date line.
            widgetView.setImageViewBitmap(R.id.widgetDateText, createTextBitmap(context, toPersianDigits(dateConverter.getIslamicDateText()), ContextCompat.getColor(context, widgetColors.get(savedTextColor)), 18, "iranyekanregular.ttf"));

            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setComponent(new ComponentName(context.getPackageName(), MainActivity.class.getName()));
                PendingIntent openApp = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                widgetView.setOnClickPendingIntent(R.id.widgetBackground, openApp);
                appWidgetManager.updateAppWidget(appWidgetId, widgetView);
            } catch (ActivityNotFoundException ignored) {
            }

        }
    }

    /**
     * Lunar counterpart of updateJalaliDateWidgets. The weekday comes from islamicWeekdays by
     * getDayOfWeek(), the month from islamicMonths by getIslamicMonth() - 1, and the day from
     * getIslamicDay() in converted digits.
     */
    public void updateLunarDateWidgets(Context context) {
        DateConverter dateConverter = new DateConverter(context);
        ComponentName widget = new ComponentName(context, LunarDateWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);

        for (int appWidgetId : appWidgetIds) {
            RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.simple_widget_layout);
            Calendar calendar = Calendar.getInstance();
            dateConverter.setGregorianDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int savedTextColor = prefs.getInt("WIDGET_COLOR", 0);

            String weekDay = islamicWeekdays.get(dateConverter.getDayOfWeek());
            String month = islamicMonths.get(dateConverter.getIslamicMonth() - 1);
            // As with the Jalali day, digits are replaced only after String.valueOf, so no padding
            // is added and single-digit days stay one character.
            String day = toPersianDigits(String.valueOf(dateConverter.getIslamicDay()));

            widgetView.setImageViewBitmap(R.id.widgetWeekDay, createTextBitmap(context, weekDay, ContextCompat.getColor(context, widgetColors.get(savedTextColor)), 16, "iranyekanregular.ttf"));
            widgetView.setImageViewBitmap(R.id.widgetDateText, createTextBitmap(context, month, ContextCompat.getColor(context, widgetColors.get(savedTextColor)), 14, "iranyekanregular.ttf"));
            widgetView.setImageViewBitmap(R.id.widgetDateNum, createTextBitmap(context, day, ContextCompat.getColor(context, widgetColors.get(savedTextColor)), 40, "iranyekanregular.ttf"));

            // As in the other update methods, an ActivityNotFoundException here skips
            // updateAppWidget for this id only, and the remaining widgets are still refreshed.
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setComponent(new ComponentName(context.getPackageName(), MainActivity.class.getName()));
                PendingIntent openApp = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                widgetView.setOnClickPendingIntent(R.id.widgetBackground, openApp);
                appWidgetManager.updateAppWidget(appWidgetId, widgetView);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
