/*
 * Shows a drop-down of the items in the control's text, with the value as a 1-based item number
 * that attachTo reapplies and getValueString reads from the selection.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/** Type 10: a drop-down of the items in its text; its value is the chosen item's number (1..n). */
public class ComboBoxControl extends BaseControl {
    public ComboBoxControl() {
    }

    @Override
    View newView(Context ctx) {
        return new Spinner(ctx);
    }

    @Override
    public boolean attachTo(android.widget.AbsoluteLayout into, int index, Context ctx, View existing) {
        super.attachTo(into, index, ctx, existing);
        Spinner s = (Spinner) view;
        s.setAdapter(new ArrayAdapter<>(form, android.R.layout.simple_spinner_item, items(text)));
        // Reapplied once the adapter is filled, since setValue before then only stores the value.
        setValue(value);
        return true;
    }

    @Override
    public void setValue(String v) {
        value = v;
        // "3" with five items selects position 2; "0" or "7" is stored, selection unchanged.
        int n = CUtil.StringToInt(v);
        if (view != null && n > 0 && n <= ((Spinner) view).getCount())
            ((Spinner) view).setSelection(n - 1);
    }

    @Override
    public String getValueString() {
        if (view != null)
            return CUtil.intToString(((Spinner) view).getSelectedItemPosition() + 1);
        return value;
    }
}
