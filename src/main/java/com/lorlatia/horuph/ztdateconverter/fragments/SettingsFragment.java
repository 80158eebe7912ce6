/*
 * Builds the settings screen from default shared preferences and writes each change straight back:
 * theme position with an AppCompat night mode, notification refresh minutes, lunar day offset,
 * notification on or off, and widget colour index. Each spinner pairs a label list with a value
 * list by position, so both lists of a pair must keep the same length and order. The widget colour
 * is picked in ColorPickerDialog, opened with this fragment as target and request code 22;
 * onActivityResult then repaints the indicator from the saved index.
 */
package com.lorlatia.horuph.ztdateconverter.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.lorlatia.horuph.ztdateconverter.ApplicationData;
import com.lorlatia.horuph.ztdateconverter.MainActivity;
import com.lorlatia.horuph.ztdateconverter.NotificationService;
import com.lorlatia.horuph.ztdateconverter.R;
import com.lorlatia.horuph.ztdateconverter.adapters.SpinnerTextAdapter;
import com.lorlatia.horuph.ztdateconverter.colordialog.ColorPickerDialog;

import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends Fragment {

    TextView backButton;
    CheckBox notifyCheckBox;
    TextView notifyLabel;
    TextView colorPickerText;
    Button widgetColorButton;
    Spinner updateSpinner;
    Spinner lunarSpinner;
    Spinner themeSpinner;
    SpinnerTextAdapter updateAdapter;
    SpinnerTextAdapter lunarAdapter;
    SpinnerTextAdapter themeAdapter;
    ApplicationData appData;

    /**
     * Must match the order of the list in ColorPickerDialog, since both read the index stored
     * under WIDGET_COLOR; an index past 24 makes get throw.
     */
    List<Integer> colorValues = Arrays.asList(R.color.color1, R.color.color2, R.color.color3, R.color.color4,
            R.color.color41, R.color.color5, R.color.color6, R.color.color7, R.color.color8,
            R.color.color81, R.color.color9, R.color.color10, R.color.color11,
            R.color.color12, R.color.color121, R.color.color13, R.color.color14, R.color.color15,
            R.color.color16,R.color.color161, R.color.color17,R.color.color18,R.color.color19,R.color.color20,
            R.color.color201);

    /**
     * Nine labels; label j describes updateMinutes j.
     */
    List<String> updateLabels = Arrays.asList("همیشگی", "بعد از 1 ساعت","بعد از 2 ساعت", "بعد از 3 ساعت", "بعد از 4 ساعت",
            "بعد از 6 ساعت", "بعد از 8 ساعت", "بعد از 12 ساعت", "بعد از یک روز");

    /**
     * Five labels; label i describes lunarOffsets i.
     */
    List<String> lunarLabels = Arrays.asList("-۲ روز","-۱ روز","بدون تفاوت","+۱ روز","+۲ روز");

    /**
     * Values stored under UPDATE_NOTIFICATION_MIN, in minutes; 0 pairs with the first label.
     */
    List<Integer> updateMinutes = Arrays.asList(0, 60, 120, 180, 240, 360, 480, 720, 1440);

    /**
     * The spinner position itself is stored as DEFAULT_THEME and mapped in the theme listener: 0
     * follow system, 1 day, 2 night.
     */
    List<String> themeLabels = Arrays.asList("از تنظیمات دستگاه", "حالت روز", "حالت شب");

    /**
     * Day offsets stored under LUNAR_OFFSET, from -2 to +2.
     */
    List<Integer> lunarOffsets = Arrays.asList(-2, -1, 0, 1, 2);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code set when the dialog is opened; the extra is true only when the
        // dialog's Set button sent it.
        if(requestCode == 22){
            if(data.getBooleanExtra("action", false)){
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // The index is read back from preferences, not from the Intent, because the dialog
                // saved it there when the swatch was tapped.
                int selectedColor = preferences.getInt("WIDGET_COLOR", 0);
                widgetColorButton.setBackgroundResource(colorValues.get(selectedColor));
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.setting_fragment, container, false);
        backButton = view.findViewById(R.id.backBtn);
        notifyCheckBox = view.findViewById(R.id.notifyCheckBox);
        notifyLabel = view.findViewById(R.id.notifyCheckBoxText);
        colorPickerText = view.findViewById(R.id.chooseWidgetColor);
        widgetColorButton = view.findViewById(R.id.widgetColorIndicator);
        updateSpinner = view.findViewById(R.id.updateNotifSpinner);
        lunarSpinner = view.findViewById(R.id.lunarDifferenceSpinner);
        themeSpinner = view.findViewById(R.id.themeSpinner);
        appData = (ApplicationData) getActivity().getApplication();


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).popFragment();
            }
        });

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults when a key is missing: notification shown, 0 minutes, colour 0, lunar offset 0,
        // theme position 0.
        boolean showNotification = preferences.getBoolean("SHOW_NOTIFICATION", true);
        int updateNotificationMinutes = preferences.getInt("UPDATE_NOTIFICATION_MIN", 0);
        int selectedColor = preferences.getInt("WIDGET_COLOR", 0);
        int lunarOffset = preferences.getInt("LUNAR_OFFSET", 0);
        int defaultTheme = preferences.getInt("DEFAULT_THEME", 0);

        themeAdapter = new SpinnerTextAdapter(getActivity(), themeLabels, false);
        themeSpinner.setAdapter(themeAdapter);
        // Selects the position equal to the stored theme; a value outside 0..2 matches nothing and
        // the spinner stays on its first item.
        for (int i=0; i< themeLabels.size(); i++){
            if(defaultTheme == i){
                themeSpinner.setSelection(i);
            }
        }

        // Spinner reports its selection through onItemSelected after layout, so this also runs
        // when the screen opens and reapplies the stored theme.
        themeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor prefEditor = preferences.edit();
                prefEditor.putInt("DEFAULT_THEME", position);
                prefEditor.apply();

                int mode;
                // Position 2, and any position above 1, falls to MODE_NIGHT_YES.
                if(position == 0){
                    mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
                }else if(position == 1){
                    mode = AppCompatDelegate.MODE_NIGHT_NO;
                }else{
                    mode = AppCompatDelegate.MODE_NIGHT_YES;
                }

                // AppCompat applies the new default night mode to its running activities, which
                // can recreate them.
                AppCompatDelegate.setDefaultNightMode(mode);
              
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Painted from the stored index; a value outside the 25 entries would throw here.
        widgetColorButton.setBackgroundResource(colorValues.get(selectedColor));

        updateAdapter = new SpinnerTextAdapter(getActivity(), updateLabels, true);
        updateSpinner.setAdapter(updateAdapter);
        for(int j=0; j<updateLabels.size(); j++){
            // Example: stored 360 matches updateMinutes index 5, so the sixth label is shown; a
            // value not in the list leaves position 0.
            if(updateNotificationMinutes == updateMinutes.get(j)){
                updateSpinner.setSelection(j);
            }
        }

        updateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor prefEditor = preferences.edit();
                // Stores minutes, not the position, then stops NotificationService; nothing in
                // this listener starts it again.
                prefEditor.putInt("UPDATE_NOTIFICATION_MIN", updateMinutes.get(position));
                prefEditor.apply();
                getActivity().stopService(new Intent(getActivity(), NotificationService.class));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        lunarAdapter = new SpinnerTextAdapter(getActivity(), lunarLabels, true);
        lunarSpinner.setAdapter(lunarAdapter);
        for (int i=0; i< lunarLabels.size(); i++){
            // Example: stored -1 equals lunarOffsets index 1, so the second label is selected.
            if(lunarOffset == lunarOffsets.get(i)){
                lunarSpinner.setSelection(i);
            }
        }

        lunarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor prefEditor = preferences.edit();
                prefEditor.putInt("LUNAR_OFFSET", lunarOffsets.get(position));
                prefEditor.apply();
                // Two broadcasts with plain action strings tell any receivers registered for them
                // to recompute dates with the new offset.
                Intent updateIntent = new Intent("updateDateIntent");
                getActivity().sendBroadcast(updateIntent);
                getActivity().sendBroadcast(new Intent("updateSelectedDate"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Done before the change listener is attached, so restoring the saved state neither writes
        // the preference nor starts or stops the service.
        notifyCheckBox.setChecked(showNotification);
        notifyLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling from the label goes through the same change listener as tapping the box
                // itself.
                notifyCheckBox.setChecked(!notifyCheckBox.isChecked());
            }
        });

        // The preference is written first. The service is then started or stopped only when getActivity() is
        // non-null.
        notifyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor prefEditor = preferences.edit();
                prefEditor.putBoolean("SHOW_NOTIFICATION", isChecked);
                prefEditor.apply();

                if(getActivity() != null){
                    if(isChecked){
                        ((MainActivity)getActivity()).startNotificationService();
                    }else{
                        getActivity().stopService(new Intent(getActivity(), NotificationService.class));
                    }
                }
            }
        });

        colorPickerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 22 must match the check in onActivityResult.
                ColorPickerDialog dialog = ColorPickerDialog.newInstance();
                dialog.setTargetFragment(SettingsFragment.this, 22);
                dialog.show(getActivity().getSupportFragmentManager(), "widgetColorPickerDialog");
            }
        });

        widgetColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same setup and tag as the text label's listener, so either view opens the same
                // picker.
                ColorPickerDialog dialog = ColorPickerDialog.newInstance();
                dialog.setTargetFragment(SettingsFragment.this, 22);
                dialog.show(getActivity().getSupportFragmentManager(), "widgetColorPickerDialog");
            }
        });

        return view;
    }
}
