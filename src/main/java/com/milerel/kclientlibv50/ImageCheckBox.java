package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.CheckBox;

/** A check box that can show on and off images instead of the check mark; padded draws a frame. */
public class ImageCheckBox extends CheckBox {
    BitmapDrawable onBitmap, offBitmap;
    StateListDrawable stateDrawable;
    int[] checkedState, uncheckedState;
    double onAspect = 1.0, offAspect = 1.0;
    boolean padded;

    public ImageCheckBox(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (padded)
            FrameDraw.frame(canvas, this);
    }
}
