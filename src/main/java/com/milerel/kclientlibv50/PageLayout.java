package com.milerel.kclientlibv50;

import android.content.Context;
import android.widget.AbsoluteLayout;

/** The layout a ControlPage is attached to; its children are the page's control views in order. */
public class PageLayout extends AbsoluteLayout {
    ControlPage page;

    public PageLayout(Context context) {
        super(context);
    }
}
