package com.milerel.kclientlibv50;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

/** Type 4: a radio button; its value is "1" when checked, else "0". */
public class RadioButtonControl extends BaseControl {
    public RadioButtonControl() {
    }

    @Override
    View newView(Context ctx) {
        return new RadioButton(ctx);
    }

    @Override
    public boolean attachTo(android.widget.AbsoluteLayout into, int index, Context ctx, View existing) {
        super.attachTo(into, index, ctx, existing);
        setValue(value);
        return true;
    }

    /** Shows v as the new value: checked when it is not 0. */
    void reload(int v) {
        setValue(CUtil.intToString(v));
    }

    @Override
    public void setValue(String v) {
        value = CUtil.StringToInt(v) != 0 ? "1" : "0";
        if (view != null)
            ((RadioButton) view).setChecked(value.equals("1"));
    }

    @Override
    public String getValueString() {
        if (view != null)
            return ((RadioButton) view).isChecked() ? "1" : "0";
        return value;
    }
}
