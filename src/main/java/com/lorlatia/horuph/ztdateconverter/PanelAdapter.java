/*
 * Holds the view holder and small data classes for a panel list. PanelViewHolder finds the icon
 * and text TextViews once per item view. LabelSpan and LabelCount pair a label with extra values.
 * All three are inner, non-static classes, so creating one needs an enclosing PanelAdapter
 * instance.
 */
package com.lorlatia.horuph.ztdateconverter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class PanelAdapter {

    public class PanelViewHolder extends RecyclerView.ViewHolder{

        public TextView iconView;
        public TextView textView;

        /**
         * Both lookups run once at creation so binding can reuse the fields; a field is null if
         * the item layout lacks that id.
         */
        public PanelViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.panelIcon);
            textView = itemView.findViewById(R.id.panelText);
        }
    }


    /**
     * A menu label together with its icon's string resource and its action code.
     */
    public class LabelSpan{
        private String label;
        private int iconId;
        private int action;

        public LabelSpan(String _label, int _iconId, int _action)
        {
            label = _label;
            iconId = _iconId;
            action = _action;
        }

        public int getAction() {
            return action;
        }

        public int getIconId() {
            return iconId;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Pairs a label with a count.
     */
    public class LabelCount{
        private String label;
        private int count;
        public LabelCount(String _label, int _count)
        {
            label = _label;
            count = _count;
        }
    }
}
