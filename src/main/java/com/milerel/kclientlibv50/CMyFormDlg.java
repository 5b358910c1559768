package com.milerel.kclientlibv50;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The form activity: shows the pages of one window of the form table and is the Context of their
 * views. Sizes in the table are form units; toPixels turns them into pixels by the screen density.
 */
public class CMyFormDlg extends Activity {
    /** Prefix of the form tables' names. */
    String tablePrefix = "";
    /** The window (PGDIDJ) whose pages this form shows. */
    int windowId;
    /** The id under which the host knows this form; events carry it. */
    int formId;
    Handler uiHandler;
    /** The event the form is running; controls with this event id (or 0) are active. */
    int currentEvent;
    ControlPage mainPage;
    /** 0 in portrait, 1 in landscape: picks the geometry slot and font size of every control. */
    int layoutIndex;
    /** Passed on to the path and colour helpers: the folder relative image paths are under. */
    Object resolveContext;
    /** While set, controls send no events and swallow touches. */
    boolean locked;
    /** Handed to the containers of composite controls. */
    Object layoutInfo;
    /** Scale of the second geometry slot in layout modes 1 and 2. */
    float scaleFactorX = 1f, scaleFactorY = 1f;
    /** This form's values 0..99 (CDadosCarregados.update). */
    final String[] formValues = new String[100];
    BaseControl currentControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHandler = new Handler(Looper.getMainLooper());
        layoutIndex = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
    }

    /** Form units to pixels; axis 1 horizontal, 2 vertical. */
    public int toPixels(int units, int axis) {
        return Math.round(units * getResources().getDisplayMetrics().density);
    }

    /** Pixels to form units; axis 1 horizontal, 2 vertical. */
    public int toUnits(int px, int axis) {
        return Math.round(px / getResources().getDisplayMetrics().density);
    }

    public int scaleX(int v) {
        return Math.round(v * scaleFactorX);
    }

    public int scaleY(int v) {
        return Math.round(v * scaleFactorY);
    }

    public void setCurrentControl(BaseControl control) {
        currentControl = control;
    }
}
