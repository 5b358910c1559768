package com.milerel.kclientlibv50;

import android.os.Handler;

/**
 * Sends a control's event (an X code) to the form's host, the application server. The event is
 * posted on the given handler, so a sender made inside a view listener sends after the listener
 * returns.
 */
public class EventSender {
    final Handler handler;
    final CMyFormDlg form;

    public EventSender(Handler handler, CMyFormDlg form) {
        this.handler = handler;
        this.form = form;
    }

    public void sendEvent(final int formId, final String controlName, final String code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FormHost.event(formId, controlName, code);
            }
        });
    }
}
