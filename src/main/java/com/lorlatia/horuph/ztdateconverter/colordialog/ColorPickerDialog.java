/*
 * Shows 25 colour swatches in a dialog, ticks the one whose index is stored under WIDGET_COLOR in
 * default shared preferences, and stores a new index as soon as a swatch is tapped. The Set button
 * then refreshes the six widget families through WidgetUpdater, marks colorChanged and reports to
 * the target fragment through sendResult before dismissing; Close only dismisses. Position i means
 * the same swatch in colorValues, colorIds and colorViews, and that index is what the preference
 * holds.
 */
package com.lorlatia.horuph.ztdateconverter.colordialog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lorlatia.horuph.ztdateconverter.R;
import com.lorlatia.horuph.ztdateconverter.text.WidgetUpdater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ColorPickerDialog extends DialogFragment {

    /**
     * Colour resources in swatch order; index i here is the value stored under WIDGET_COLOR, so
     * the copy of this list in SettingsFragment must keep exactly the same order.
     */
    List<Integer> colorValues = Arrays.asList(R.color.color1, R.color.color2, R.color.color3, R.color.color4,
            R.color.color41, R.color.color5, R.color.color6, R.color.color7, R.color.color8,
            R.color.color81, R.color.color9, R.color.color10, R.color.color11,
            R.color.color12, R.color.color121, R.color.color13, R.color.color14, R.color.color15,
            R.color.color16,R.color.color161, R.color.color17,R.color.color18,R.color.color19,R.color.color20,
            R.color.color201);

    /**
     * View ids of the swatches, parallel to colorValues; both lists must hold 25 entries because
     * every loop in onCreateView runs to a fixed 25.
     */
    List<Integer> colorIds = Arrays.asList(R.id.color1, R.id.color2, R.id.color3, R.id.color4, R.id.color41,
            R.id.color5, R.id.color6, R.id.color7, R.id.color8,R.id.color81, R.id.color9, R.id.color10,
            R.id.color11, R.id.color12, R.id.color121, R.id.color13,R.id.color14,R.id.color15,R.id.color16,
            R.id.color161,R.id.color17,R.id.color18,R.id.color19,R.id.color20,R.id.color201);

    /**
     * Filled in onCreateView from colorIds, so colorViews.get(i) is the swatch for colour index i.
     */
    List<TextView> colorViews = new ArrayList<>();

    TextView setButton;
    TextView closeButton;
    WidgetUpdater widgetUpdater = new WidgetUpdater();
    /**
     * Set true only by the Set button, just before sendResult, and sent as the "action" extra.
     */
    boolean colorChanged = false;

    /**
     * Only an empty arguments Bundle is set here, no target; callers must call setTargetFragment
     * before Set is tapped, since sendResult calls onActivityResult on getTargetFragment().
     */
    public static ColorPickerDialog newInstance(){
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    // Size the dialog window to its content and centre it.
    @Override
    public void onStart() {
        super.onStart();
        Window window = requireDialog().getWindow();
        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Hands the result to getTargetFragment() under its request code. The "action" extra carries
     * colorChanged; the receiver reads it with a default of false.
     */
    public void sendResult(int resultCode){
        Intent i = new Intent();
        i.putExtra("action", colorChanged);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.choose_color_layout, container, false);
        setButton = view.findViewById(R.id.setDialogBtn);
        closeButton = view.findViewById(R.id.closeDialogBtn);

        // Cleared first because onCreateView can run again on the same instance; without it the
        // list would grow past 25 and indices 0 to 24 would still point at views of the old
        // layout.
        colorViews.clear();
        for (int i=0; i < 25; i++){
            colorViews.add(view.findViewById(colorIds.get(i)));
        }

        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        requireDialog().getWindow().getAttributes().windowAnimations = R.style.fade_animation;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing preference gives index 0, so the first swatch is ticked; a stored value
        // outside 0..24 ticks none.
        int selectedColorIndex = preferences.getInt("WIDGET_COLOR", 0);

        for (int i=0; i<25; i++){

            if(i == selectedColorIndex){
                colorViews.get(i).setText(getString(R.string.tickIcon));
            }
            colorViews.get(i).setBackgroundResource(colorValues.get(i));
            // Effectively final copy of i for the click listener, since the changing loop variable
            // cannot be captured.
            int colorIndex = i;
            colorViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All ticks are cleared and only the tapped swatch is ticked, so at most one
                    // shows; the index is saved at once, so Close after a tap still leaves the new
                    // index stored, only without the widget refresh.
                    for (int j = 0; j<25; j++){
                        colorViews.get(j).setText("");
                    }
                    colorViews.get(colorIndex).setText(getString(R.string.tickIcon));
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor prefEditor = preferences.edit();
                    prefEditor.putInt("WIDGET_COLOR", colorIndex);
                    prefEditor.apply();
                }
            });
        }


        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each widget family is redrawn so it picks up the colour index saved by the last
                // swatch tap.
                widgetUpdater.updateJalaliDateWidgets(getActivity());
                widgetUpdater.updateGregorianDateWidgets(getActivity());
                widgetUpdater.updateLunarDateWidgets(getActivity());
                widgetUpdater.updateJalaliClockWidgets(getActivity());
                widgetUpdater.updateGregorianClockWidgets(getActivity());
                widgetUpdater.updateLunarClockWidgets(getActivity());
                colorChanged = true;
                // The 22 here is the result code; SettingsFragment tests only the request code,
                // which is also 22 from setTargetFragment.
                sendResult(22);
                ColorPickerDialog.this.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without sendResult, so the colour indicator in SettingsFragment is not
                // repainted.
                ColorPickerDialog.this.dismiss();
            }
        });

        return view;
    }
}
