/*
 * Runs the main screen: three conversion pages in a tabbed pager, a side drawer menu, and
 * settings, about and date-difference fragments shown over the conversion view in one shared
 * container. onCreate wires views and listeners, applies the saved theme and calendar type, starts
 * the notification service if it is enabled, starts ad SDK initialization and ends by calling
 * showConvert. Navigation runs through handleMenuAction and the show methods, which count pushed
 * fragments in fragmentStackCount so back presses pop them one level at a time and then return to
 * the conversion view. Banner and interstitial ads load only after the ad SDK reports ready, and
 * two nested receivers schedule and restart the notification service through an alarm and
 * broadcasts.
 */
package com.lorlatia.horuph.ztdateconverter;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorlatia.horuph.ztdateconverter.adapters.DrawerAdapter;
import com.lorlatia.horuph.ztdateconverter.adapters.TabPagerAdapter;
import com.lorlatia.horuph.ztdateconverter.fragments.AboutFragment;
import com.lorlatia.horuph.ztdateconverter.fragments.ConvertFragment;
import com.lorlatia.horuph.ztdateconverter.fragments.DifferenceFragment;
import com.lorlatia.horuph.ztdateconverter.fragments.SettingsFragment;
import com.lorlatia.horuph.ztdateconverter.text.WidgetUpdater;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every MainActivity instance: it counts instances that are started
     * but not yet stopped, which lets onStop tell when the last one leaves the screen.
     */
    private static int startedCount = 0;
    public SettingsFragment settingFragment;
    public AboutFragment aboutFragment;
    public DifferenceFragment differenceFragment;
    public DrawerLayout drawerLayout;
    public DrawerAdapter menuAdapter;
    public RecyclerView leftPanelList;
    public LinearLayout leftPanel, fragmentOverlay;
    public ApplicationData app;
    /**
     * Set to 1 by the first back press on the conversion view and reset to 0 five seconds later; a
     * second press while it is still 1 finishes the activity.
     */
    public int exitPressCount = 0;
    /**
     * Number of fragments pushed by showSettings, showAbout or showDifference since the last
     * showConvert; popFragment pops while it is above 1 and returns to the conversion view when it
     * is exactly 1.
     */
    public int fragmentStackCount = 0;
    /**
     * Cleared in onStop once no instance remains started.
     */
    public boolean adShown = false;
    public boolean isForeground = true;
    Intent serviceIntent;
    RelativeLayout convertContainer;
    LinearLayout convertActionBar;
    AdView adView;
    ViewPager pager;
    TabLayout tabLayout;
    List<Fragment> fragments = new ArrayList<>();
    /**
     * Tab titles in tab order; index i supplies both the plain tab text and the title inside that
     * tab's custom view.
     */
    List<String> tabTitles = Arrays.asList("از قمری", "از میلادی", "از خورشیدی");
    private InterstitialAd interstitialAd;
    public TextView menuButton, settingBtn, differenceBtn, differenceBtnText, convertTodayBtnText;
    public FloatingActionButton convertTodayBtn, differenceFabBtn;
    /**
     * Drawer item callback: it closes the drawer first, then routes the item's action code through
     * handleMenuAction.
     */
    private void onMenuItemSelected(int action) {
        drawerLayout.closeDrawer(leftPanel);
        handleMenuAction(action);
    }
    private final PanelAdapter menuFactory = new PanelAdapter();
    /**
     * The last argument of each entry is the action code handed to handleMenuAction: 1 convert, 4
     * difference, 2 settings, 10 share, 3 about.
     */
    public List<PanelAdapter.LabelSpan> menuItems = Arrays.asList(
            menuFactory.new LabelSpan("تبدیل تاریخ", R.string.findPlaceIcon, 1),
            menuFactory.new LabelSpan("تفاضل تاریخ", R.string.compareIcon, 4),
            menuFactory.new LabelSpan("تنظیمات", R.string.settingIcon, 2),
            menuFactory.new LabelSpan("اشتراک با دوستان", R.string.shareIcon, 10),
            menuFactory.new LabelSpan("درباره", R.string.aboutIcon, 3)
    );
    WidgetUpdater widgetUpdater = new WidgetUpdater();
    /**
     * Reset to 0 by showInterstitialIfReady when it shows an interstitial for the "convert" or
     * "difference" type respectively.
     */
    public int convertAdCount = 0;
    public int differenceAdCount = 0;
    public int notificationDelay = 1000;
    String lastInput = "";
    int lastIndex = 0;
    boolean sameDayFlag = false;

    private void onSettingsClick(View view) {
        showSettings();
    }

    /**
     * Runs as the MobileAds initialization callback: it logs each adapter's status, then loads the
     * banner and the first interstitial, so neither request is made before the SDK is ready.
     */
    private void onAdapterStatus(InitializationStatus initializationStatus) {

        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
        for (String adapterClass : statusMap.keySet()) {
            AdapterStatus status = statusMap.get(adapterClass);
            Log.d("MyApp", String.format(
                    "Adapter name: %s, Description: %s, Latency: %d",
                    adapterClass,
                    status.getDescription(),
                    status.getLatency()));
        }

        // The banner was set GONE in onCreate and becomes visible only in onAdLoaded, so a failed
        // load takes no layout space.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        loadInterstitial();
    }
    /**
     * The sign is ignored and any remainder under one day is dropped. Uses fixed 365-day years,
     * 30-day months and 7-day weeks. Exactly 365 days is one year, but because the month and week
     * comparisons are strict, exactly 30 days stays "30 روز" and exactly 7 stays "7 روز".
     * Example: 400 days gives 1 year, 1 month and 5 days, with the parts joined by " و ". Anything
     * under one day returns an empty string.
     */
    public String formatDuration(long millis) {
        // check for negative value
        if(millis < 0) {
            millis = Math.abs(millis);
        }

        // Whole days only; the int cast holds any span up to about 5.8 million years of days.
        int days = (int) (millis / 1000 / 60 / 60 / 24);

        int daysPerYear = 365;
        int daysPerMonth = 30;
        int daysPerWeek = 7;

        int year = 0;
        int month = 0;
        int week = 0;

        // Example: 100 days skips the year loop, takes three 30-day months to leave 10, then one
        // week to leave 3, giving 3 months, 1 week and 3 days.
        while(days >= daysPerYear) {
            days = days - daysPerYear;
            year++;
        }

        while(days > daysPerMonth) {
            days = days - daysPerMonth;
            month++;
        }

        while(days > daysPerWeek) {
            days = days - daysPerWeek;
            week++;
        }
        // Each part gets the " و " separator only when an earlier part is already in the result,
        // so the text never starts or ends with it.
        String result = "";
        if(year > 0) {
            result += year + " سال";
        }

        if (month > 0) {
            if(!result.equals(""))
                result += " و ";

            result += month + " ماه";
        }

        if (week > 0) {
            if(!result.equals(""))
                result += " و ";

            result += week + " هفته";
        }

        if(days > 0) {
            if(!result.equals(""))
                result += " و ";

            result += days + " روز";
        }

        return result;
    }
    /**
     * On the first press it shows the exit toast and posts a counter reset five seconds later on a
     * Handler bound to the calling thread's looper; a second press inside that window finishes the
     * activity.
     */
    public void exitOnDoubleBack() {
        if(exitPressCount == 1){
            finish();
        }else{
            exitPressCount++;
            Toast.makeText(this, R.string.exit, Toast.LENGTH_LONG).show();
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPressCount = 0;
                }
            }, 5000);
        }
    }
    /**
     * Called for back presses while the fragment container is visible. Above one pushed fragment
     * it pops the back stack; at exactly one it calls showConvert, which hides the container and
     * zeroes the count without popping; at 0 it does nothing.
     */
    public void popFragment() {
        if(fragmentStackCount > 1) {
            fragmentStackCount--;
            getSupportFragmentManager().popBackStack();
        }
        else if(fragmentStackCount == 1){
            showConvert();
        }
    }
    /**
     * If the container already holds a fragment and none has this tag yet, the current one is
     * hidden and the new one added on top, so popping the back stack brings the hidden one back;
     * otherwise the container content is replaced.
     */
    public void showFragment(String tag, Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if(current != null && getSupportFragmentManager().findFragmentByTag(tag) == null) {
            transaction.hide(current);
            transaction.add(R.id.fragmentContainer, fragment, tag);
        } else {
            transaction.replace(R.id.fragmentContainer, fragment, tag);
        }
        // Each call pushes exactly one back-stack entry, matching the single fragmentStackCount
        // increment its caller makes.
        transaction.addToBackStack(null);
        transaction.commit();
        // Runs the commit at once so the fragment is in place before the container is made
        // visible.
        getSupportFragmentManager().executePendingTransactions();
        this.findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);
    }
    public void toggleDrawer()
    {
        if(drawerLayout.isDrawerOpen(leftPanel)) {
            drawerLayout.closeDrawer(leftPanel);
        }else {
            drawerLayout.openDrawer(leftPanel);
        }
    }
    /**
     * Codes match those in menuItems; each is checked independently, and an unknown code does
     * nothing.
     */
    public void handleMenuAction(int action) {
        if(action == 1) {
            showConvert();
        }
        if(action == 2) {
            showSettings();
        }

        if(action == 3) {
            showAbout();
        }
        if(action == 4) {
            showDifference();
        }
        // Share shows a toast, then opens a system chooser for a plain-text message with the app
        // name as subject and a fixed store page address as body.
        if(action == 10) {
            Toast.makeText(this, R.string.share_friends, Toast.LENGTH_LONG).show();

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.horoscope");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
        }
    }
    /**
     * Each show method builds a fresh fragment with empty arguments and increments
     * fragmentStackCount before showFragment pushes it.
     */
    public void showAbout() {
        fragmentStackCount++;
        Bundle args = new Bundle();
        aboutFragment = new AboutFragment();
        aboutFragment.setArguments(args);
        showFragment("aboutFragment",aboutFragment);
    }
    /**
     * Hides the fragment container without popping its back stack, shows the conversion view and
     * its action bar, and zeroes the fragment count, so the next show method starts counting from
     * 1.
     */
    public void showConvert()
    {
        fragmentStackCount = 0;
        findViewById(R.id.fragmentContainer).setVisibility(View.GONE);
        convertContainer.setVisibility(View.VISIBLE);
        convertActionBar.setVisibility(View.VISIBLE);
        // A new banner request is made every time the conversion view is shown; adView must
        // already be assigned, which onCreate does before its final showConvert call.
        adView.loadAd(new AdRequest.Builder().build());
    }
    public void showDifference() {
        fragmentStackCount++;
        Bundle args = new Bundle();
        differenceFragment = new DifferenceFragment();
        differenceFragment.setArguments(args);
        showFragment("differenceFragment",differenceFragment);
    }
    public void showSettings()
    {
        fragmentStackCount++;
        Bundle args = new Bundle();
        settingFragment = new SettingsFragment();
        settingFragment.setArguments(args);
        showFragment("settingFragment",settingFragment);
    }
    /**
     * A successful load stores the ad in interstitialAd; a failed load sets it to null, so
     * showInterstitialIfReady skips showing until a later load succeeds.
     */
    public void loadInterstitial() {
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        Log.i("ZT", loadAdError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i("ZT", "onAdLoaded");
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when the ad is dismissed.
                                Log.d("ZT", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when the ad failed to show full screen content.
                                Log.d("ZT", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when the ad is shown; drop the reference so it is not shown twice.
                                interstitialAd = null;
                                Log.d("ZT", "The ad was shown.");
                            }
                        });
                    }
                });
    }
    /**
     * INVISIBLE rather than GONE keeps the buttons' layout space while they are hidden.
     */
    public void setConvertButtonsVisible(boolean val) {
        int state = View.INVISIBLE;
        if(val)
            state = View.VISIBLE;

        convertTodayBtn.setVisibility(state);
        convertTodayBtnText.setVisibility(state);
    }
    /**
     * Shows an ad only when the "ads" preference is "1", which is also its value when unset, and
     * an interstitial has loaded. The counter for the given type is reset, any other type string
     * shows the ad without resetting either counter, and a new load starts right away for the next
     * call.
     */
    public void showInterstitialIfReady(String type) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String ads = preferences.getString("ads", "1");
        if(ads.equals("1")) {
            if (interstitialAd != null) {
                if(type.equals("convert"))
                    convertAdCount = 0;
                else if(type.equals("difference"))
                    differenceAdCount = 0;

                interstitialAd.show(MainActivity.this);
                loadInterstitial();
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.");
            }
        }
    }
    /**
     * Keeps the intent in serviceIntent and calls startService only when isServiceRunning finds no
     * running instance, so another onCreate does not send a second start.
     */
    public void startNotificationService(){
        serviceIntent = new Intent(this, NotificationService.class);
        if (!isServiceRunning(NotificationService.class)) {

            startService(serviceIntent);
        }
    }
    /**
     * Compares the fully qualified class name with each entry ActivityManager reports;
     * Integer.MAX_VALUE asks for the whole list, and the first match returns true.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(
                Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i ("Service status", "Running");
                return true;
            }
        }
        Log.i ("Service status", "Not running");
        return false;
    }
    /**
     * Schedules a one-shot RTC_WAKEUP alarm that fires RiseBroadcastReceiver after the saved
     * UPDATE_NOTIFICATION_MIN minutes; with the default of 0 the trigger time is now, so it fires
     * at once.
     */
    public static class CancelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int minutes = 0;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            minutes = preferences.getInt("UPDATE_NOTIFICATION_MIN", 0);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The long literal makes the product long, so large minute counts cannot overflow int.
            // Example: 15 minutes adds 900000 ms to the current time.
            long triggerTime = System.currentTimeMillis() + minutes * 60000L;
            // Request code 0 with the same target intent gives an equal PendingIntent each time,
            // so AlarmManager replaces any alarm still pending from an earlier call.
            PendingIntent mAlarmSender = PendingIntent.getBroadcast(context,
                    0, new Intent(context, RiseBroadcastReceiver.class), PendingIntent.FLAG_IMMUTABLE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, mAlarmSender);
        }
    }
    /**
     * Starts NotificationService when SHOW_NOTIFICATION is true or unset; from Android O it uses
     * startForegroundService, which those versions need for a start from the background.
     */
    public static class RiseBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean showNotification = preferences.getBoolean("SHOW_NOTIFICATION", true);
            if(showNotification) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, NotificationService.class));
                } else {
                    context.startService(new Intent(context, NotificationService.class));
                }
            }
        }
    }
    /**
     * With the container hidden, back on the conversion view goes to the double-press exit check,
     * and from any other view it returns to the conversion view; with the container shown it pops
     * one fragment level.
     */
    @Override
    public void onBackPressed() {
        if(findViewById(R.id.fragmentContainer).getVisibility() == View.GONE) {
            if(convertContainer.getVisibility() == View.VISIBLE) {
                exitOnDoubleBack();
            } else {
                showConvert();
            }
        } else {
            popFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views inflated afterward use it.
        setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        menuButton = (TextView) findViewById(R.id.menuBtn);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        leftPanel = (LinearLayout) findViewById(R.id.leftPanel);
        leftPanelList = (RecyclerView) findViewById(R.id.leftPanelList);
        fragmentOverlay = (LinearLayout) findViewById(R.id.fragmentOverlay);
        fragmentOverlay.setVisibility(View.GONE);
        // DEFAULT_THEME: 0, also used when unset, follows the system, 1 forces light, and any
        // other value forces dark.
        int mode = PreferenceManager.getDefaultSharedPreferences(this).getInt("DEFAULT_THEME", 0);

        if(mode == 0)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        else if(mode == 1)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);

        convertContainer = (RelativeLayout) findViewById(R.id.convertContainer);
        convertActionBar = (LinearLayout) findViewById(R.id.convertActionBar);
        app = ((ApplicationData) getApplication());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        leftPanelList.setLayoutManager(layoutManager);
        // The adapter receives the menu entries and a callback that delivers a selected item's
        // action code to onMenuItemSelected.
        menuAdapter = new DrawerAdapter(this, menuItems, action -> onMenuItemSelected(action));

        leftPanelList.setAdapter(menuAdapter);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });

        settingBtn = (TextView) findViewById(R.id.settingBtn);
        differenceBtn = (TextView) findViewById(R.id.differenceBtn);
        differenceBtnText = (TextView) findViewById(R.id.differenceBtnText);
        differenceFabBtn = (FloatingActionButton) findViewById(R.id.differenceFabBtn);
        convertTodayBtn = (FloatingActionButton) findViewById(R.id.convertTodayBtn);
        convertTodayBtnText = (TextView) findViewById(R.id.convertTodayBtnText);
        tabLayout = findViewById(R.id.tab_layout);
        pager = findViewById(R.id.pager);
        // The today buttons start INVISIBLE; setConvertButtonsVisible shows them.
        convertTodayBtn.setVisibility(View.INVISIBLE);
        convertTodayBtnText.setVisibility(View.INVISIBLE);

        adView = findViewById(R.id.adView);
        // Stays hidden until the banner's onAdLoaded callback.
        adView.setVisibility(View.GONE);

        convertTodayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the date update by broadcast instead of a direct call; whatever
                // receiver is registered for "updateDateIntent" handles it.
                sendBroadcast(new Intent("updateDateIntent"));
            }
        });
        differenceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDifference();
            }
        });
        differenceBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDifference();
            }
        });
        differenceFabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDifference();
            }
        });

        // The pager holds three ConvertFragment pages built with arguments 2, 1 and 0 in that
        // order, paired by index with tabTitles.
        fragments.clear();
        fragments.add(new ConvertFragment().newInstance(2));
        fragments.add(new ConvertFragment().newInstance(1));
        fragments.add(new ConvertFragment().newInstance(0));
        tabLayout.removeAllTabs();
        TabLayout.Tab tab = tabLayout.newTab().setText(tabTitles.get(0));
        tabLayout.addTab(tab);
        tab = tabLayout.newTab().setText(tabTitles.get(1));
        tabLayout.addTab(tab);
        tab = tabLayout.newTab().setText(tabTitles.get(2));
        tabLayout.addTab(tab);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(pager);
        // The adapter gets the fragment list and the tab count, 3 after the tabs above are added.
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabLayout.getTabCount());
        pager.setAdapter(adapter);
        // An offscreen limit of 3 keeps all three pages alive when switching, and the pager opens
        // on the last page, index 2.
        pager.setOffscreenPageLimit(3);
        pager.setCurrentItem(2);

        // Gives each tab the tab_item layout with its title from tabTitles; only the first tab
        // hides its divider.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab customtab = tabLayout.getTabAt(i);
            RelativeLayout tabViewLayout = (RelativeLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_item, tabLayout, false);
            TextView title = (TextView) tabViewLayout.findViewById(R.id.tabTitle);
            View divider = tabViewLayout.findViewById(R.id.tabDivider);
            title.setText(tabTitles.get(i));
            if(i == 0) {
                divider.setVisibility(View.GONE);
            }

            customtab.setCustomView(tabViewLayout);
        }
        //Define Listeners
        settingBtn.setOnClickListener(view -> onSettingsClick(view));

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, initializationStatus -> onAdapterStatus(initializationStatus));

        // DEFAULT_CALENDAR, 0 when unset, is stored in the application-wide calendarType field.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        app.calendarType = preferences.getInt("DEFAULT_CALENDAR", 0);

        // SHOW_NOTIFICATION defaults to true, so the service starts unless the user turned it off.
        boolean showAlert = preferences.getBoolean("SHOW_NOTIFICATION", true);
        if(showAlert)
            startNotificationService();

        showConvert();
    }
    @Override
    protected void onDestroy() {
        // adView is null-checked in each lifecycle method before use.
        if (adView != null) {
            adView.destroy();
        }
        // Sent before super.onDestroy so that RiseBroadcastReceiver receives it while the context is still
        // valid.
        Intent broadcastIntent = new Intent();
        // The explicit class target sends this to RiseBroadcastReceiver, which starts
        // NotificationService again if notifications are still enabled.
        broadcastIntent.setAction("restartservice");
        broadcastIntent.setClass(this, RiseBroadcastReceiver.class);
        this.sendBroadcast(broadcastIntent);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        // Adds the connectivity action to a local filter; the filter is not registered here.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (adView != null) {
            adView.resume();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // With the static count, the first instance to start marks the app as in the foreground.
        ++startedCount;
        if (startedCount == 1) {
            isForeground = true;
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // The guard keeps the shared count from dropping below 0 if onStop runs without a matching
        // onStart in this process.
        if(startedCount > 0) {
            --startedCount;
        }
        if (startedCount == 0) {
            isForeground = false;
            adShown = false;
        }
    }
}
