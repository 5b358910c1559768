package pelbero.eb;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture is fitted into the view and can then be zoomed (pinch, or setZoom)
 * between a minimum and a maximum zoom. Zoom 1 is the fitted picture.
 */
public class ZoomImageView extends ImageView {
    float minZoom = 1f;
    float maxZoom = 1f;
    float zoom = 1f;
    final ScaleGestureDetector scaleDetector;

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        setZoom(zoom * detector.getScaleFactor());
                        return true;
                    }
                });
    }

    public void setMinZoom(float z) {
        minZoom = z;
    }

    public void setMaxZoom(float z) {
        maxZoom = z;
    }

    public float getCurrentZoom() {
        return zoom;
    }

    /** Refits the picture into the view and resets the zoom to 1. */
    public void resetZoom() {
        zoom = 1f;
        applyZoom();
    }

    /** Zooms the fitted picture about the view's centre, kept within the minimum and maximum. */
    public void setZoom(float z) {
        zoom = Math.max(minZoom, Math.min(maxZoom, z));
        applyZoom();
    }

    void applyZoom() {
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || vw <= 0 || vh <= 0)
            return;
        float fit = Math.min((float) vw / d.getIntrinsicWidth(), (float) vh / d.getIntrinsicHeight());
        float s = fit * zoom;
        Matrix m = new Matrix();
        m.setScale(s, s);
        m.postTranslate((vw - d.getIntrinsicWidth() * s) / 2f, (vh - d.getIntrinsicHeight() * s) / 2f);
        setImageMatrix(m);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        super.onTouchEvent(event);  // clicks and long clicks
        return true;
    }
}
