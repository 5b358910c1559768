package com.milerel.kclientlibv50;

import android.content.Context;
import android.widget.Switch;
import android.widget.TextView;

/** The SWITCH style of a check box; its on or off text is shown in a separate label. */
public class SwitchButton extends Switch {
    TextView textLabel;

    public SwitchButton(Context context) {
        super(context);
    }

    public void setTextLabel(TextView label) {
        textLabel = label;
        showState();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        showState();
    }

    void showState() {
        if (textLabel != null)
            textLabel.setText(isChecked() ? getTextOn() : getTextOff());
    }
}
