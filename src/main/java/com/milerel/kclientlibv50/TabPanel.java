/*
 * A row of clickable text tabs, one per item of its text. The selected index lives in selected and
 * is copied into value as text. attachTo rebuilds the tabs through reload, which recreates them
 * and reapplies the selection. selectTab marks only the chosen tab's view as selected, and a click
 * on a tab calls it with that tab's index.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Type 9: a row of tabs, one per item of its text; its value is the selected tab (0-based, -1 none). */
public class TabPanel extends BaseControl {
    int selected = -1;

    public TabPanel() {
    }

    @Override
    View newView(Context ctx) {
        LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setFocusable(true);
        return row;
    }

    @Override
    public boolean attachTo(android.widget.AbsoluteLayout into, int index, Context ctx, View existing) {
        super.attachTo(into, index, ctx, existing);
        reload();
        return true;
    }

    /** Selects tab i; -1 selects none. */
    void selectTab(int i) {
        selected = i;
        value = CUtil.intToString(i);
        if (view == null)
            return;
        LinearLayout row = (LinearLayout) view;
        // Any i outside 0..count-1, such as -1, leaves every tab unselected.
        for (int k = 0; k < row.getChildCount(); k++)
            row.getChildAt(k).setSelected(k == i);
    }

    /** Builds the tabs again from the text, keeping the selection. */
    void reload() {
        if (view == null)
            return;
        LinearLayout row = (LinearLayout) view;
        row.removeAllViews();
        for (final String caption : items(text)) {
            TextView tab = new TextView(form);
            tab.setText(caption);
            // The child count before adding is the tab's 0-based index: the first tab gets 0, the
            // second 1.
            final int k = row.getChildCount();
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(k);
                }
            });
            row.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        // Reapplies the kept selection to the new tab views; an index past the new count marks no
        // tab, but selected still keeps it.
        selectTab(selected);
    }

    @Override
    public void setValue(String v) {
        selectTab(CUtil.StringToInt(v));
    }

    @Override
    public String getValueString() {
        // Reads the field, not the views, so it gives the same answer before and after attach.
        return CUtil.intToString(selected);
    }
}
