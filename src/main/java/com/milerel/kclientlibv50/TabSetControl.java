/*
 * Builds one tab per item of its text in fill, each with a caption and a nested page loaded for
 * section i+1. newView stacks a header of clickable captions over a frame that holds every page's
 * layout. showTab keeps only the selected page visible, and attachTo applies the stored selection
 * once the view exists. selected starts at 0, so the first tab shows on attach.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Type 16: tab pages, one per item of its text, with a row of tab captions over them; only the
 * selected page shows. Tab n (1-based) holds the page of the rows with PGDPID = this control's id
 * and PGDSEC = n.
 */
public class TabSetControl extends BaseControl {
    static class Tab {
        String caption;
        ControlPage page;
    }

    int tabCount;
    Tab[] tabs = new Tab[0];
    int selected;
    FrameLayout pages;

    public TabSetControl() {
    }

    @Override
    void fill(DbCursor row, boolean withLayout, ComboBoxControl lastCombo) {
        // Tab i (0-based) loads section i+1, so the first caption maps to PGDSEC 1; a page that
        // cannot be read stays null, and the tab still gets its caption.
        java.util.List<String> captions = items(text);
        tabs = new Tab[captions.size()];
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = new Tab();
            tabs[i].caption = captions.get(i);
            tabs[i].page = FormSection.loadPage(form, id, i + 1, withLayout);
        }
        tabCount = tabs.length;
    }

    @Override
    View newView(Context ctx) {
        LinearLayout col = new LinearLayout(ctx);
        col.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(ctx);
        // The frame is kept in a field and replaced each time a new view is made.
        pages = new FrameLayout(ctx);
        for (int i = 0; i < tabCount; i++) {
            TextView caption = new TextView(ctx);
            caption.setText(tabs[i].caption);
            final int k = i;
            caption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(k);
                }
            });
            header.addView(caption, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            // place creates the page's layout when it has none and takes it from any former
            // parent, so all pages sit on top of each other in the same frame.
            FormSection.place(pages, tabs[i].page, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        col.addView(header);
        // A zero height with weight 1 gives the pages all the space left under the header.
        col.addView(pages, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return col;
    }

    @Override
    public boolean attachTo(android.widget.AbsoluteLayout into, int index, Context ctx, View existing) {
        super.attachTo(into, index, ctx, existing);
        showTab(selected);
        return true;
    }

    /** Shows tab k's page and hides the others. */
    void showTab(int k) {
        // Pages without a layout are skipped; a k outside 0..tabCount-1 hides every page.
        selected = k;
        for (int i = 0; i < tabCount; i++)
            if (tabs[i].page != null && tabs[i].page.layout != null)
                tabs[i].page.layout.setVisibility(i == k ? View.VISIBLE : View.GONE);
    }
}
