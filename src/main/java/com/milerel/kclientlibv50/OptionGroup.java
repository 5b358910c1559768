package com.milerel.kclientlibv50;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/** Type 8: a group of options, one per item of its text; its value is the chosen one's number (0 none). */
public class OptionGroup extends BaseControl {
    public OptionGroup() {
    }

    @Override
    View newView(Context ctx) {
        return new RadioGroup(ctx);
    }

    @Override
    public boolean attachTo(android.widget.AbsoluteLayout into, int index, Context ctx, View existing) {
        super.attachTo(into, index, ctx, existing);
        reload(CUtil.StringToInt(value));
        return true;
    }

    /** Builds the options again from the text and chooses option v (0 chooses none). */
    void reload(int v) {
        value = CUtil.intToString(v);
        if (view == null)
            return;
        RadioGroup g = (RadioGroup) view;
        g.removeAllViews();
        for (String item : items(text)) {
            RadioButton b = new RadioButton(form);
            b.setText(item);
            b.setId(View.generateViewId());
            g.addView(b);
        }
        if (v > 0 && v <= g.getChildCount())
            g.check(g.getChildAt(v - 1).getId());
        else
            g.clearCheck();
    }

    @Override
    public void setValue(String v) {
        reload(CUtil.StringToInt(v));
    }

    @Override
    public String getValueString() {
        if (view == null)
            return value;
        RadioGroup g = (RadioGroup) view;
        for (int i = 0; i < g.getChildCount(); i++)
            if (g.getChildAt(i).getId() == g.getCheckedRadioButtonId())
                return CUtil.intToString(i + 1);
        return "0";
    }
}
