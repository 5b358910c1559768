/*
 * A label shown in a plain text view; only the view type is defined here.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/** Type 1: a text label. */
public class LabelField extends BaseControl {
    public LabelField() {
    }

    @Override
    View newView(Context ctx) {
        return new TextView(ctx);
    }
}
