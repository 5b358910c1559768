/*
 * Lays out a composite control's children and, when drawBorder is set, strokes a frame around them
 * after they are drawn.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.AbsoluteLayout;

/** The container of a composite control; with drawBorder it draws a one-pixel frame over its children. */
public class ControlLayout extends AbsoluteLayout {
    public boolean drawBorder = false;
    final CMyFormDlg form;
    final Object layoutInfo;
    final Paint borderPaint = new Paint();

    public ControlLayout(CMyFormDlg form, Object layoutInfo, Context context) {
        super(context);
        this.form = form;
        this.layoutInfo = layoutInfo;
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the frame lies on top; the -1 keeps the right and bottom
        // lines inside the view.
        if (drawBorder)
            canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, borderPaint);
    }
}
