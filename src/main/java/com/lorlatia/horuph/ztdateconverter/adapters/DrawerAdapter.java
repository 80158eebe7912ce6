/*
 * Binds a list of PanelAdapter.LabelSpan entries to rows of a drawer RecyclerView. Each row shows
 * the item's label and an icon taken from a string resource, and a tap hands the item's action
 * code to the OnItemClickListener. Row holders are PanelAdapter.PanelViewHolder instances, created
 * through the PanelAdapter held in menu.
 */
package com.lorlatia.horuph.ztdateconverter.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.horuph.ztdateconverter.PanelAdapter;
import com.lorlatia.horuph.ztdateconverter.R;

import java.util.List;

/**
 * Drawer adapter
 */
public class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Serves as the enclosing instance that onCreateViewHolder needs to construct the inner
     * PanelViewHolder class.
     */
    private PanelAdapter menu = new PanelAdapter();

    private OnItemClickListener listener;

    private List<PanelAdapter.LabelSpan> items;


    public DrawerAdapter(Activity activity, List<PanelAdapter.LabelSpan> items, OnItemClickListener listener) {

        this.items = items;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when it moves.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The cast holds because onCreateViewHolder only returns PanelViewHolder.
        PanelAdapter.PanelViewHolder viewHolder = (PanelAdapter.PanelViewHolder)holder;
        if (position <= items.size()) {
            // The item is captured as final, so the click listener reports the item bound at this
            // moment.
            final PanelAdapter.LabelSpan item = items.get(position);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the item's action code, not the adapter position.
                    listener.onItemClick(item.getAction());
                }
            });

            viewHolder.textView.setText(item.getLabel());
            // The icon is a string resource, and its text fills the icon view.
            viewHolder.iconView.setText(activity.getString(item.getIconId()));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drawer_row, parent, false);

        return menu.new PanelViewHolder(itemView);

    }

    /**
     * onItemClick receives the clicked item's action code.
     */
    public interface OnItemClickListener{
        void onItemClick(int action);
    }

}
