package com.milerel.kclientlibv50;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** Draws the one-pixel frame of the padded (STANDARD border) control views. */
final class FrameDraw {
    static final Paint PAINT = new Paint();

    static {
        PAINT.setStyle(Paint.Style.STROKE);
    }

    static void frame(Canvas canvas, View v) {
        canvas.drawRect(0, 0, v.getWidth() - 1, v.getHeight() - 1, PAINT);
    }
}
