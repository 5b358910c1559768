package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.LinearLayout;

/** Holds a SWITCH style check box and its label; padded draws a frame. */
public class SwitchContainer extends LinearLayout {
    boolean padded;

    public SwitchContainer(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (padded)
            FrameDraw.frame(canvas, this);
    }
}
