/*
 * A number picker bounded by the minimum and maximum read in fill. The value string is pushed to
 * the picker after attach and read back from it while a view exists.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

/** Type 7: a number chosen by stepping between a minimum and a maximum (PGDMNV, PGDMXV). */
public class SpinnerControl extends BaseControl {
    int minValue = 0, maxValue = 100;

    public SpinnerControl() {
    }

    @Override
    void fill(DbCursor row, boolean withLayout, ComboBoxControl lastCombo) {
        // An empty cell keeps the default of 0 for the minimum and 100 for the maximum.
        if (!row.getString(21).isEmpty())
            minValue = num(row, 21);
        if (!row.getString(22).isEmpty())
            maxValue = num(row, 22);
    }

    @Override
    View newView(Context ctx) {
        NumberPicker p = new NumberPicker(ctx);
        p.setMinValue(minValue);
        // The maximum is raised to at least the minimum so the range stays valid; min 10 with max
        // 5 gives the fixed range 10..10.
        p.setMaxValue(Math.max(minValue, maxValue));
        return p;
    }

    @Override
    public boolean attachTo(android.widget.AbsoluteLayout into, int index, Context ctx, View existing) {
        super.attachTo(into, index, ctx, existing);
        // setValue skips the picker while view is null, so the stored value is shown here.
        setValue(value);
        return true;
    }

    @Override
    public void setValue(String v) {
        value = v;
        if (view != null)
            ((NumberPicker) view).setValue(CUtil.StringToInt(v));
    }

    @Override
    public String getValueString() {
        // With a view the picker's number is the value; the stored string is returned only when
        // there is no view.
        if (view != null)
            return CUtil.intToString(((NumberPicker) view).getValue());
        return value;
    }
}
