package com.milerel.kclientlibv50;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** Type 6: a list of the items in its text; its value is the chosen item's number (1..n, 0 none). */
public class ListBoxControl extends BaseControl {
    public ListBoxControl() {
    }

    @Override
    View newView(Context ctx) {
        ListView lv = new ListView(ctx);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        return lv;
    }

    @Override
    public boolean attachTo(android.widget.AbsoluteLayout into, int index, Context ctx, View existing) {
        super.attachTo(into, index, ctx, existing);
        reload(CUtil.StringToInt(value));
        return true;
    }

    /** Fills the list again from the text and chooses item v (0 chooses none). */
    void reload(int v) {
        value = CUtil.intToString(v);
        if (view == null)
            return;
        ListView lv = (ListView) view;
        lv.setAdapter(new ArrayAdapter<>(form, android.R.layout.simple_list_item_single_choice, items(text)));
        lv.clearChoices();
        if (v > 0 && v <= lv.getCount())
            lv.setItemChecked(v - 1, true);
    }

    @Override
    public void setValue(String v) {
        reload(CUtil.StringToInt(v));
    }

    @Override
    public String getValueString() {
        if (view != null)
            return CUtil.intToString(((ListView) view).getCheckedItemPosition() + 1);
        return value;
    }
}
