package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ToggleButton;

/** The TOGGLE style of a check box; padded draws a frame. */
public class ToggleButtonView extends ToggleButton {
    boolean padded;

    public ToggleButtonView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (padded)
            FrameDraw.frame(canvas, this);
    }
}
