/*
 * Shows two Persian dates, each picked with day, month and year spinners, and displays the
 * difference between them as text and, when they are at least 30 days apart, as a day count with
 * copy and share actions. onCreateView binds the views, creates the DateConverter instances, fills
 * the year and day lists and installs one-item placeholder adapters. It then calls
 * loadSpinnerAdapters, which resets both dates to today and posts the full adapters from a
 * background thread. Each spinner listener writes its selection into startDate or endDate and, for
 * changes the user made, counts an ad interaction and calls updateDifference. updateDifference
 * recomputes the result texts and, on a month change or on a year change in month 12, rebuilds
 * that side's day list so its length fits the chosen month.
 */
package com.lorlatia.horuph.ztdateconverter.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lorlatia.horuph.ztdateconverter.DateConverter;
import com.lorlatia.horuph.ztdateconverter.MainActivity;
import com.lorlatia.horuph.ztdateconverter.PanelAdapter;
import com.lorlatia.horuph.ztdateconverter.R;
import com.lorlatia.horuph.ztdateconverter.adapters.SpinnerTextAdapter;
import com.lorlatia.horuph.ztdateconverter.text.WidgetUpdater;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Must be hosted by MainActivity, because the click handlers and showAdAfterInteraction cast
 * getActivity() to it, and any other host would throw ClassCastException.
 */
public class DifferenceFragment extends androidx.fragment.app.Fragment {
    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one
     * must stay.
     */
    public DifferenceFragment() {
    }

    TextView backBtn;
    TextView convertBtn;
    TextView convertBtnText;
    FloatingActionButton convertFabBtn;
    LinearLayout daysHolder;
    /**
     * differenceValue shows the full difference text, and daysValue shows the day count inside
     * daysHolder, which is hidden below 30 days.
     */
    TextView differenceValue, daysValue;
    TextView differenceCopyBtn, differenceShareBtn, daysCopyBtn, daysShareBtn;

    Spinner daySpinner, monthSpinner, yearSpinner;
    Spinner endDaySpinner, endMonthSpinner, endYearSpinner;
    /**
     * startDate and endDate hold the two selected dates, and dateCalculator only computes the
     * difference and day count between them. todayDate is set to the current date in
     * loadSpinnerAdapters and compared in updateDifference to decide whether the today button is
     * shown.
     */
    DateConverter startDate, endDate, dateCalculator,todayDate;
    /**
     * Adapters are replaced rather than updated: setupAdapters installs one-item placeholders,
     * loadSpinnerAdapters installs the full lists, and updateDifference swaps in a new day adapter
     * whenever a day list is rebuilt.
     */
    SpinnerTextAdapter dayAdapter, monthAdapter, yearAdapter , endDayAdapter,endMonthAdapter,endYearAdapter;

    /**
     * Texts handed to the copy and share handlers, which read these fields at click time, so a
     * click uses whatever values the fields hold then.
     */
    String differenceText = "";
    String daysText = "";
    FloatingActionButton todayBtn;

    // Adview
    AdView adView;

    PanelAdapter panelAdapter = new PanelAdapter();
    /**
     * LabelCount is an inner class of PanelAdapter and needs an enclosing instance, which is why
     * panelAdapter.new is used here.
     */
    public List<PanelAdapter.LabelCount> panelItems = Arrays.asList(panelAdapter.new LabelCount("تبدیل تاریخ", 1), panelAdapter.new LabelCount("تقویم", 2));

    /**
     * The counter lives on MainActivity and is never reset here. From the fourth counted
     * interaction on, every call asks for an interstitial. Nothing happens when getActivity() returns null.
     */
    public void showAdAfterInteraction() {
        if(getActivity() != null){
            ((MainActivity)getActivity()).differenceAdCount ++;
            if(((MainActivity) getActivity()).differenceAdCount >= 4){
                ((MainActivity)getActivity()).showInterstitialIfReady("difference");
            }
        }
    }

    /**
     * Month labels in order, so spinner position p stands for month p + 1, and the same list backs
     * both month spinners.
     */
    List<String> persianMonths = Arrays.asList("1. فروردین","2. اردیبهشت","3. خرداد","4. تیر","5. مرداد","6. شهریور","7. مهر","8. آبان","9. آذر","10. دی","11. بهمن","12. اسفند");
    // Year Adapter
    List<String> years = new ArrayList<>();


    //Day Adapter
    List<String> tempList = new ArrayList<>();
    /**
     * Replaced by a new list each time updateDifference rebuilds the start day range, so the
     * adapter already attached keeps its old list.
     */
    List<String> startDays = new ArrayList<>();
    /**
     * Filled by refreshYearsAndDays for the first start day adapter built in loadSpinnerAdapters.
     */
    List<String> dayItems = new ArrayList<>();

    /**
     * End-side counterpart of startDays, replaced by a new list on each end day rebuild.
     */
    List<String> endDays = new ArrayList<>();
    TextView todayBtnText;
    /**
     * Fills years with the 121 values from startDate's year minus 100 through its year plus 20, so
     * with a start year Y the list runs from Y - 100 to Y + 20 and Y sits at index 100. It also
     * fills dayItems and dayValues with 1 up to the length of startDate's month. All three lists
     * are cleared first, so repeated calls do not append duplicates.
     */
    public void refreshYearsAndDays(){
        dayItems.clear();
        dayValues.clear();
        years.clear();
        int wantedYear = startDate.getYear();
        for(int i = wantedYear - 100; i <= wantedYear + 20 ;i++){
            years.add(String.valueOf(i));
        }

        // Month 12 has 29 days in monthLengths and a leap year adds one, giving 30 entries, while
        // every other month uses its table length; for example, month 7 at index 6 gives 30.
        if(startDate.isLeapYear(startDate.getYear()) && startDate.getMonth() == 12){
            for(int i = 1; i <= monthLengths.get(startDate.getMonth() - 1) + 1; i++){
                dayItems.add(String.valueOf(i));
                dayValues.add(String.valueOf(i));
            }
        }else {
            for(int i = 1; i <= monthLengths.get(startDate.getMonth() - 1); i++){
                dayItems.add(String.valueOf(i));
                dayValues.add(String.valueOf(i));
            }
        }
    }
    /**
     * Backs the first end day adapter and is a separate list from dayItems, so the two day
     * spinners do not share one list object.
     */
    List<String> dayValues = new ArrayList<>();

    /**
     * Resets startDate, endDate and todayDate to the device's current date through
     * setGregorianDate and installs full adapters on all six spinners. Calendar.MONTH is
     * zero-based, hence the + 1. The year and day lists are not recomputed here and come from
     * refreshYearsAndDays. The today button also calls this to jump back to the current date.
     */
    public void loadSpinnerAdapters(){
        // Set Today
        Calendar now = Calendar.getInstance();
        startDate.setGregorianDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        endDate.setGregorianDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        todayDate.setGregorianDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));

        // Hidden until updateDifference decides whether the day count applies.
        daysHolder.setVisibility(View.GONE);
        // Adapters are built off the UI thread, but every spinner call is posted back through
        // runOnUiThread because views may only be touched on the UI thread. The activity is taken
        // here, since the fragment may be detached by the time the thread runs.
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                dayAdapter = new SpinnerTextAdapter(activity,dayItems,true); monthAdapter = new SpinnerTextAdapter(activity,persianMonths,true); yearAdapter = new SpinnerTextAdapter(activity,years,true);
                endMonthAdapter = new SpinnerTextAdapter(activity,persianMonths,true); endDayAdapter = new SpinnerTextAdapter(activity,dayValues,true); endYearAdapter = new SpinnerTextAdapter(activity,years,true);

                // If the start year is not found in years, the index stays 0 and the first year in
                // the list is selected.
                int yearIndex = 0;
                for(int i = 0; i < years.size(); i++){
                    if(String.valueOf(startDate.getYear()).equals(years.get(i))){
                        yearIndex = i;
                        break;
                    }
                }

                // Copied into an effectively final local so the inner Runnable can capture it.
                int finalYearIndex = yearIndex;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        daySpinner.setAdapter(dayAdapter);
                        // The tag is set before setSelection, so the item listener sees an equal
                        // index and does not count this as a user change.
                        daySpinner.setTag(startDate.getDay() - 1);
                        daySpinner.setSelection(startDate.getDay() - 1);

                        monthSpinner.setAdapter(monthAdapter);
                        monthSpinner.setTag(startDate.getMonth() - 1);
                        monthSpinner.setSelection(startDate.getMonth() - 1);

                        yearSpinner.setAdapter(yearAdapter);
                        endDaySpinner.setAdapter(endDayAdapter);
                        // The end spinners take startDate's day and month, which match endDate's
                        // here because both were just set to the same date.
                        endDaySpinner.setTag(startDate.getDay() - 1);
                        endDaySpinner.setSelection(startDate.getDay() - 1);

                        endMonthSpinner.setAdapter(endMonthAdapter);
                        endMonthSpinner.setTag(startDate.getMonth() - 1);
                        endMonthSpinner.setSelection(startDate.getMonth() - 1);

                        endYearSpinner.setAdapter(endYearAdapter);
                        yearSpinner.setTag(finalYearIndex);
                        yearSpinner.setSelection(finalYearIndex);
                        endYearSpinner.setTag(finalYearIndex);
                        endYearSpinner.setSelection(finalYearIndex);
                        // Empty strings match neither branch in updateDifference, so the day
                        // lists are not rebuilt by this call.
                        updateDifference("","");
                    }
                });
            }
        }).start();
    }

    /**
     * Creates fresh dateCalculator and todayDate instances and gives each spinner a single-entry
     * adapter built from dateCalculator's day, month and year, so the spinners show a value at
     * once. loadSpinnerAdapters, called at the end, replaces these placeholders with the full
     * lists from its background thread.
     */
    public void setupAdapters(){
        // Set Default Dates
        dateCalculator = new DateConverter(getActivity());
        todayDate = new DateConverter(getActivity());

        // Set Adapters Now
        List<String> days = new ArrayList<>();
        List<String> month = new ArrayList<>();
        // This local list shadows the years field, so building the placeholders leaves the full
        // year list untouched.
        List<String> years = new ArrayList<>();
        // persianMonths is indexed by month - 1, so the month must lie between 1 and 12.
        days.add(String.valueOf(dateCalculator.getDay())); month.add(persianMonths.get(dateCalculator.getMonth() - 1)); years.add(String.valueOf(dateCalculator.getYear()));
        dayAdapter = new SpinnerTextAdapter(getActivity(),days,true); monthAdapter = new SpinnerTextAdapter(getActivity(),month,true); yearAdapter = new SpinnerTextAdapter(getActivity(),years,true);
        endDayAdapter = new SpinnerTextAdapter(getActivity(),days,true); endMonthAdapter = new SpinnerTextAdapter(getActivity(),month,true); endYearAdapter = new SpinnerTextAdapter(getActivity(),years,true);

        daySpinner.setAdapter(dayAdapter);
        monthSpinner.setAdapter(monthAdapter);
        yearSpinner.setAdapter(yearAdapter);
        endDaySpinner.setAdapter(endDayAdapter);
        endMonthSpinner.setAdapter(endMonthAdapter);
        endYearSpinner.setAdapter(endYearAdapter);
        loadSpinnerAdapters();
    }
    WidgetUpdater formatter = new WidgetUpdater();

    /**
     * Days per month at index month - 1: six months of 31, five of 30 and a last month of 29,
     * which the code raises to 30 in a leap year.
     */
    List<Integer> monthLengths = Arrays.asList(31,31,31,31,31,31,30,30,30,30,30,29);
    /**
     * Recomputes both result texts from startDate and endDate, toggles the today button and
     * rebinds the copy and share handlers. Depending on side ("start" or "end") and field ("day",
     * "month" or "year"), it also rebuilds that side's day list on a background thread. Callers
     * set startDate or endDate before calling it.
     */
    void updateDifference(String side, String field){
        // Both copy buttons return to gray on every recalculation, since a highlight would
        // otherwise mark text that has since changed.
        differenceCopyBtn.setTextColor(Color.parseColor("#BDBDBD"));
        daysCopyBtn.setTextColor(Color.parseColor("#BDBDBD"));

        // Both dateCalculator calls take the end date first and the start date second.
        differenceText = dateCalculator.getDifference(endDate.getDate(),startDate.getDate());
        differenceValue.setText(formatter.toPersianDigits(differenceText));
        // If start and end date equals today, hide button
        if(startDate.getDate().equals(todayDate.getDate()) && endDate.getDate().equals(todayDate.getDate())){
            todayBtn.setVisibility(View.INVISIBLE);
            todayBtnText.setVisibility(View.INVISIBLE);
        }else{
            todayBtn.setVisibility(View.VISIBLE);
            todayBtnText.setVisibility(View.VISIBLE);

        }
        int daysAmount = dateCalculator.getDaysBetween(endDate.getDate(),startDate.getDate());

        // A negative count is shown as its absolute value with a leading "- ", and a count of 30
        // or more days in either direction shows daysHolder while a smaller one hides it. For
        // example, -1234 becomes "- 1,234" plus the suffix, and the result then passes through
        // toPersianDigits.
        if(daysAmount < 0){
            daysHolder.setVisibility(View.VISIBLE);
            daysAmount = Math.abs(daysAmount);
            if(daysAmount >= 30){
                daysHolder.setVisibility(View.VISIBLE);
                // Locale.US gives ASCII digits with comma grouping, such as 1234 becoming "1,234",
                // before formatter.toPersianDigits runs.
                String betterNum = NumberFormat.getNumberInstance(Locale.US).format(daysAmount);
                daysText = "- " + betterNum + " روز";
            }else{
                daysHolder.setVisibility(View.GONE);
            }
        }else{
            if(daysAmount >= 30){
                daysHolder.setVisibility(View.VISIBLE);
                String betterNum = NumberFormat.getNumberInstance(Locale.US).format(daysAmount);
                daysText = betterNum + " روز";
            }else{
                daysHolder.setVisibility(View.GONE);
            }
        }
        daysValue.setText(formatter.toPersianDigits(daysText));
        // setOnClickListener replaces any earlier listener on the view, so the handlers are simply
        // rebound on every call.
        differenceCopyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard gets differenceText with its original digits, not the
                // Persian-digit version shown in differenceValue.
                ClipData clip = ClipData.newPlainText("", differenceText);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), R.string.copied_date, Toast.LENGTH_LONG).show();
                // The clicked copy button turns the primary color and the other one returns to
                // gray, so at most one copy button is highlighted.
                differenceCopyBtn.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorPrimary));
                daysCopyBtn.setTextColor(Color.parseColor("#BDBDBD"));
            }
        });
        differenceShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the same plain text through the system chooser, titled with the
                // share_using string.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, differenceText);

                Intent shareIntent = Intent.createChooser(sendIntent,getContext().getString(R.string.share_using));
                startActivity(shareIntent);
            }
        });
        daysCopyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies daysText as built above, including any "- " prefix and its suffix, with
                // ASCII digits and comma grouping.
                ClipData clip = ClipData.newPlainText("", daysText);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), R.string.copied_date, Toast.LENGTH_LONG).show();
                daysCopyBtn.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorPrimary));
                differenceCopyBtn.setTextColor(Color.parseColor("#BDBDBD"));
            }
        });
        daysShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, daysText);

                Intent shareIntent = Intent.createChooser(sendIntent,getContext().getString(R.string.share_using));
                startActivity(shareIntent);
            }
        });
        // Captured before the thread starts, so the background work posts to one fixed activity
        // reference.
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Because && binds tighter than ||, the day list is rebuilt on any month change.
                // On a year change it is rebuilt only when the month is 12, whose length depends
                // on the year. A day change never rebuilds it. Each rebuild fills a new list, so
                // the adapter already shown keeps its own.
                if(side.equals("start") && (field.equals("month") || field.equals("year") && startDate.getMonth() == 12)){
                    // For example, month 7 gives the entries 1 to 30, and month 12 gives 1 to 29,
                    // or 1 to 30 in a leap year.
                    startDays = new ArrayList<>();
                    if(startDate.isLeapYear(startDate.getYear()) && startDate.getMonth() == 12){
                        for(int i =1; i <= monthLengths.get(startDate.getMonth() - 1) + 1; i++){
                            startDays.add(String.valueOf(i));
                        }
                    }else{
                        for(int i =1; i <= monthLengths.get(startDate.getMonth() - 1); i++){
                            startDays.add(String.valueOf(i));
                        }
                    }

                    // The adapter is built off the UI thread and attached only through
                    // runOnUiThread.
                    dayAdapter = new SpinnerTextAdapter(activity,startDays,true);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            daySpinner.setAdapter(dayAdapter);
                            // Tag first, then selection, so the day listener ignores this change,
                            // and day d maps to position d - 1.
                            daySpinner.setTag(startDate.getDay() - 1);
                            daySpinner.setSelection(startDate.getDay() - 1);

                        }
                    });
                }
                // Mirrors the start branch, using endDate, endDays and endDaySpinner.
                if(side.equals("end") && (field.equals("month") || field.equals("year") && endDate.getMonth() == 12)){
                    endDays = new ArrayList<>();
                    if(endDate.isLeapYear(endDate.getYear()) && endDate.getMonth() == 12){
                        for(int i =1; i <= monthLengths.get(endDate.getMonth() - 1) + 1; i++){
                            endDays.add(String.valueOf(i));
                        }
                    }else{
                        Log.e("ZT",monthLengths.get(endDate.getMonth() - 1).toString() );
                        for(int i =1; i <= monthLengths.get(endDate.getMonth() - 1); i++){
                            endDays.add(String.valueOf(i));
                        }
                    }
                    endDayAdapter = new SpinnerTextAdapter(activity,endDays,true);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            endDaySpinner.setAdapter(endDayAdapter);
                            endDaySpinner.setTag(endDate.getDay() - 1);
                            endDaySpinner.setSelection(endDate.getDay() - 1);
                        }
                    });
                }
            }
        }).start();

    }
    /**
     * The order matters here. The DateConverter instances must exist before refreshYearsAndDays
     * reads startDate, and the spinners must be bound before setupAdapters attaches adapters. The
     * item listeners are attached last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.difference_fragment,container,false);


        backBtn = v.findViewById(R.id.backBtn);
        convertBtn = v.findViewById(R.id.convertBtn);
        convertBtnText = v.findViewById(R.id.convertBtnText);

        convertFabBtn = v.findViewById(R.id.convertFabBtn);
        differenceValue = v.findViewById(R.id.differenceValue);
        daysValue = v.findViewById(R.id.daysValue);
        differenceCopyBtn = v.findViewById(R.id.differenceTextActionCopy);
        differenceShareBtn = v.findViewById(R.id.differenceTextActionShare);
        daysCopyBtn = v.findViewById(R.id.daysTextActionCopy);
        daysShareBtn = v.findViewById(R.id.daysTextActionShare);
        daysHolder = v.findViewById(R.id.differenceDaysHolder);

        daySpinner = v.findViewById(R.id.inputDay);
        monthSpinner = v.findViewById(R.id.inputMonth);
        yearSpinner = v.findViewById(R.id.inputYear);
        endDaySpinner = v.findViewById(R.id.inputEndDay);
        endMonthSpinner = v.findViewById(R.id.inputEndMonth);
        endYearSpinner = v.findViewById(R.id.inputEndYear);

        todayBtn = v.findViewById(R.id.todayBtn);
        todayBtnText = v.findViewById(R.id.todayBtnText);

        adView = v.findViewById(R.id.adView);
        // The ad view stays hidden until the listener's onAdLoaded() override shows it after a load.
        adView.setVisibility(View.GONE);


        // The today button starts hidden, and updateDifference shows it once either date differs
        // from today.
        todayBtn.setVisibility(View.INVISIBLE);
        todayBtnText.setVisibility(View.INVISIBLE);
        // Initializes the Mobile Ads SDK, and on completion logs each adapter's description and
        // latency and then requests a banner for adView.
        MobileAds.initialize(requireContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Log the status.
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("MyApp", String.format("Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
                AdRequest adRequest = new AdRequest.Builder().build();

                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        // popFragment and showConvert are MainActivity methods, and convertBtn, convertBtnText and
        // convertFabBtn all make the same showConvert call.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).popFragment();
            }
        });

        convertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).showConvert();
            }
        });
        convertBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).showConvert();
            }
        });

        convertFabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).showConvert();
            }
        });

        // Resets both dates to today and reloads every spinner.
        todayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadSpinnerAdapters();
            }
        });

        startDate = new DateConverter(getActivity());
        endDate = new DateConverter(getActivity());
        dateCalculator = new DateConverter(getActivity());
        todayDate = new DateConverter(getActivity());

        // Builds the year range around the year a new DateConverter reports for startDate, and
        // loadSpinnerAdapters later moves the dates to today but keeps this range.
        refreshYearsAndDays();

        setupAdapters();

        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // The date is read from all three spinner positions rather than from i, with the
                // year looked up in years. It runs on every selection, programmatic ones included,
                // so startDate follows the spinners even when the tag check below skips the
                // recalculation.
                startDate.setPersianDate( Integer.parseInt(years.get(yearSpinner.getSelectedItemPosition())), monthSpinner.getSelectedItemPosition() + 1, daySpinner.getSelectedItemPosition() + 1);
                // The tag holds the last index this handler accepted. Programmatic selections set
                // the tag first, so only real changes count toward ads and trigger a
                // recalculation. A selection that Android restores before the tags are set is
                // skipped.
                if(daySpinner.getTag() != null && (int) daySpinner.getTag() != i){
                    showAdAfterInteraction();

                    daySpinner.setTag(i);
                    updateDifference("start","day");
                }
                }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {

                // Clamps the kept day to the new month's table length, so that, for example, day
                // 31 moved to month 8 (index 7, 30 days) becomes 30 and setPersianDate gets a day
                // that exists in that month.
                int daySelected = daySpinner.getSelectedItemPosition() + 1;
                if(daySelected > monthLengths.get(monthSpinner.getSelectedItemPosition())){
                    daySelected = monthLengths.get(monthSpinner.getSelectedItemPosition());
                }
                startDate.setPersianDate( Integer.parseInt(years.get(yearSpinner.getSelectedItemPosition())), monthSpinner.getSelectedItemPosition() + 1, daySelected);
                if(monthSpinner.getTag() != null && (int) monthSpinner.getTag() != i){
                    showAdAfterInteraction();

                    monthSpinner.setTag(i);
                    updateDifference("start","month");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // As in the month listener, but month 12 of a leap year keeps its 30th day.
                int daySelected = daySpinner.getSelectedItemPosition() + 1;
                // The table length gains one only when position 11 (month 12) is selected and the
                // chosen year is leap, so day 30 in month 12 stays 30 in a leap year and becomes
                // 29 otherwise.
                int monthLength = monthLengths.get(monthSpinner.getSelectedItemPosition()) + (monthSpinner.getSelectedItemPosition() == 11 && startDate.isLeapYear(Integer.parseInt(years.get(yearSpinner.getSelectedItemPosition()))) ? 1 : 0);
                if(daySelected > monthLength){
                    daySelected = monthLength;
                }
                startDate.setPersianDate( Integer.parseInt(years.get(yearSpinner.getSelectedItemPosition())), monthSpinner.getSelectedItemPosition() + 1, daySelected);
                if(yearSpinner.getTag() != null && (int) yearSpinner.getTag() != i){
                    showAdAfterInteraction();

                    yearSpinner.setTag(i);
                    updateDifference("start","year");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Same flow as the start day listener, writing endDate from the three end spinners.
        endDaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                endDate.setPersianDate( Integer.parseInt(years.get(endYearSpinner.getSelectedItemPosition())), endMonthSpinner.getSelectedItemPosition() + 1, endDaySpinner.getSelectedItemPosition() + 1);
                if(endDaySpinner.getTag() != null && (int) endDaySpinner.getTag() != i){
                    showAdAfterInteraction();
                    endDaySpinner.setTag(i);
                    updateDifference("end","day");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        endMonthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // Same clamp as the start month listener, applied to endDate.
                int daySelected = endDaySpinner.getSelectedItemPosition() + 1;
                if(daySelected > monthLengths.get(endMonthSpinner.getSelectedItemPosition())){
                    daySelected = monthLengths.get(endMonthSpinner.getSelectedItemPosition());
                }
                endDate.setPersianDate( Integer.parseInt(years.get(endYearSpinner.getSelectedItemPosition())), endMonthSpinner.getSelectedItemPosition() + 1, daySelected);
                if(endMonthSpinner.getTag() != null && (int) endMonthSpinner.getTag() != i){
                    showAdAfterInteraction();

                    endMonthSpinner.setTag(i);
                    updateDifference("end","month");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        endYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                int daySelected = endDaySpinner.getSelectedItemPosition() + 1;
                // Same leap-year rule as the start year listener, checked against the chosen end
                // year.
                int monthLength = monthLengths.get(endMonthSpinner.getSelectedItemPosition()) + (endMonthSpinner.getSelectedItemPosition() == 11 && endDate.isLeapYear(Integer.parseInt(years.get(endYearSpinner.getSelectedItemPosition()))) ? 1 : 0);
                if(daySelected > monthLength){
                    daySelected = monthLength;
                }
                endDate.setPersianDate( Integer.parseInt(years.get(endYearSpinner.getSelectedItemPosition())), endMonthSpinner.getSelectedItemPosition() + 1, daySelected);
                if(endYearSpinner.getTag() != null && (int) endYearSpinner.getTag() != i){
                    showAdAfterInteraction();

                    endYearSpinner.setTag(i);
                    updateDifference("end","year");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Returns the inflated root, while the full adapters and their selections arrive later
        // through the runnables posted to the UI thread.
        return v;
    }
}
