/*
 * Shows the items of its text as simple list rows in a grid. fill reads the column count, newView
 * applies it to a new grid, and setText swaps in a new adapter once a view exists.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;

/** Type 12: the items of its text in a grid of PGDCCL columns (1 when empty). */
public class GridControl extends BaseControl {
    int columns = 1;

    public GridControl() {
    }

    @Override
    void fill(DbCursor row, boolean withLayout, ComboBoxControl lastCombo) {
        // Counts below 1 become 1, so the grid always has at least one column.
        columns = Math.max(1, num(row, 47));
    }

    @Override
    View newView(Context ctx) {
        GridView g = new GridView(ctx);
        g.setNumColumns(columns);
        return g;
    }

    @Override
    public void setText(String s) {
        text = s;
        // Without a view only the text is stored; with one, each call builds a fresh adapter from
        // the new text's items.
        if (view != null)
            ((GridView) view).setAdapter(new ArrayAdapter<>(form, android.R.layout.simple_list_item_1, items(s)));
    }
}
