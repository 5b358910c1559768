package com.milerel.kclientlibv50;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Type 15: sections stacked one under another, one per item of its text. Section n (1-based) holds
 * the page of the rows with PGDPID = this control's id and PGDSEC = n.
 */
public class FormSection extends BaseControl {
    static class Section {
        String caption;
        ControlPage page;
    }

    int sectionCount;
    Section[] sections = new Section[0];

    public FormSection() {
    }

    @Override
    void fill(DbCursor row, boolean withLayout, ComboBoxControl lastCombo) {
        java.util.List<String> captions = items(text);
        sections = new Section[captions.size()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new Section();
            sections[i].caption = captions.get(i);
            sections[i].page = loadPage(form, id, i + 1, withLayout);
        }
        sectionCount = sections.length;
    }

    /** The page of the rows (PGDPID pageId, PGDSEC section), or null when it cannot be read. */
    static ControlPage loadPage(CMyFormDlg form, int pageId, int section, boolean withLayout) {
        ControlPage p = new ControlPage();
        return p.load(form, pageId, section, withLayout, null, null).equals("") ? p : null;
    }

    /** Puts a nested page's layout into a container of this control's view. */
    static void place(ViewGroup into, ControlPage p, ViewGroup.LayoutParams lp) {
        if (p == null)
            return;
        if (p.layout == null)
            p.attach(new PageLayout(into.getContext()));
        if (p.layout.getParent() != null)
            ((ViewGroup) p.layout.getParent()).removeView(p.layout);
        into.addView(p.layout, lp);
    }

    @Override
    View newView(Context ctx) {
        LinearLayout col = new LinearLayout(ctx);
        col.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < sectionCount; i++)
            place(col, sections[i].page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return col;
    }
}
