/*
 * Supplies a spinner's closed and drop-down rows from a list of strings, optionally passing each
 * through WidgetUpdater.toPersianDigits first. getView and getDropDownView build rows the same
 * way. A new spinner_row layout is inflated on every call, convertView is not reused, and the
 * spinnerText view gets the item text.
 */
package com.lorlatia.horuph.ztdateconverter.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lorlatia.horuph.ztdateconverter.R;
import com.lorlatia.horuph.ztdateconverter.text.WidgetUpdater;

import java.util.List;

public class SpinnerTextAdapter extends BaseAdapter implements SpinnerAdapter{

    List<String> items;
    Activity activity;
    /**
     * Set once in the constructor. When true, every displayed row has its digits converted, while
     * getItem still returns the unconverted string.
     */
    boolean persianDigits;
    WidgetUpdater converter = new WidgetUpdater();

    public SpinnerTextAdapter(Activity activity, List<String> items, boolean persianDigits) {
        this.items = items;
        this.activity = activity;
        this.persianDigits = persianDigits;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View v = layoutInflater.inflate(R.layout.spinner_row, parent, false);
        TextView textView = v.findViewById(R.id.spinnerText);
        // A position beyond the list leaves the row's text as inflated rather than failing.
        if (position < items.size()) {
            textView.setText((persianDigits ? converter.toPersianDigits(items.get(position)) : items.get(position)));
        }
        return v;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View v = layoutInflater.inflate(R.layout.spinner_row, parent, false);
        TextView textView = v.findViewById(R.id.spinnerText);
        if (position < items.size()) {
            textView.setText((persianDigits ? converter.toPersianDigits(items.get(position)) : items.get(position)));
        }
        return v;
    }
}
