package com.milerel.kclientlibv50;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Type 13: a sub-form of PGDLNS rows (at least 1), listed one under another. Every row is a page of
 * the rows with PGDPID = this control's id and PGDSEC = 0; the current row is the one in use.
 */
public class SubFormControl extends BaseControl {
    final List<ControlPage> pages = new ArrayList<>();
    int rowCount = 1;
    int currentRow;
    boolean withLayout;

    public SubFormControl() {
    }

    @Override
    void fill(DbCursor row, boolean withLayout, ComboBoxControl lastCombo) {
        rowCount = Math.max(1, num(row, 57));
        this.withLayout = withLayout;
        reload(-1);
    }

    @Override
    View newView(Context ctx) {
        LinearLayout col = new LinearLayout(ctx);
        col.setOrientation(LinearLayout.VERTICAL);
        for (ControlPage p : pages)
            FormSection.place(col, p, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return col;
    }

    /** Loads row r's page again from the table; -1 loads every row again. */
    void reload(int r) {
        for (int i = 0; i < rowCount; i++) {
            if (r != -1 && r != i)
                continue;
            ControlPage p = FormSection.loadPage(form, id, 0, withLayout || view != null);
            if (i < pages.size()) {
                ControlPage old = pages.get(i);
                if (old != null && old.layout != null && view != null) {
                    LinearLayout col = (LinearLayout) view;
                    int at = col.indexOfChild(old.layout);
                    col.removeView(old.layout);
                    if (p != null && p.layout != null)
                        col.addView(p.layout, Math.max(at, 0),
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                }
                pages.set(i, p);
            } else
                pages.add(p);
        }
    }

    ControlPage getPageAt(int r) {
        return r >= 0 && r < pages.size() ? pages.get(r) : null;
    }

    ControlPage getCurrentPage() {
        return getPageAt(currentRow);
    }

    /** Clears the values of every row. */
    void clearPages() {
        for (ControlPage p : pages)
            if (p != null)
                p.clearValues();
    }

    /** Pauses the controls of every row. */
    void pause() {
        for (ControlPage p : pages)
            if (p != null)
                p.pauseControls();
    }
}
