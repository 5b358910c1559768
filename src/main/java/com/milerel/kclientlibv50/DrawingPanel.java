/*
 * Each touch-down starts a stroke and each move extends it, all kept in one Path that onDraw
 * paints in the text colour; pause ends the current stroke so moves are ignored until the next
 * touch-down.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/** Type 14: a panel the user draws on with a finger; the strokes are kept while the control lives. */
public class DrawingPanel extends BaseControl {
    final Path strokes = new Path();
    boolean drawing;

    public DrawingPanel() {
    }

    @Override
    View newView(Context ctx) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        View v = new View(ctx) {
            @Override
            protected void onDraw(Canvas canvas) {
                paint.setColor(CUtil.parseColor(textColor, form.resolveContext));
                canvas.drawPath(strokes, paint);
            }

            @Override
            public boolean onTouchEvent(MotionEvent e) {
                // Returning false leaves the touch unconsumed, so nothing is drawn while disabled
                // or locked.
                if (!enabled || form.locked)
                    return false;
                // Up, cancel or any other action ends the stroke, so a move without a fresh down
                // adds nothing.
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    strokes.moveTo(e.getX(), e.getY());
                    drawing = true;
                } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && drawing)
                    strokes.lineTo(e.getX(), e.getY());
                else
                    drawing = false;
                invalidate();
                // Claiming the touch keeps the move events coming.
                return true;
            }
        };
        v.setFocusable(true);
        return v;
    }

    /** Ends the stroke in progress; the next touch starts a new one. */
    void pause() {
        drawing = false;
    }
}
