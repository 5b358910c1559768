/*
 * A button that sends event X1 to the host on click, but only when its events string lists X1.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

/** Type 5: a button; with X1 in its events a click is sent to the host. */
public class PushButton extends BaseControl {
    boolean sendClick;

    public PushButton() {
    }

    @Override
    public void parseEvents(String events) {
        // Starts from false, so a new events string without X1 turns sending off; the match
        // ignores case, and a repeated X1 changes nothing.
        sendClick = false;
        CMyToken t = new CMyToken(events, CDadosCarregados.tokenSeparator);
        while (t.HasTokens())
            if (t.GetNextToken().equalsIgnoreCase("X1"))
                sendClick = true;
    }

    @Override
    View newView(Context ctx) {
        Button b = new Button(ctx);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is dropped when sending is off, the control is disabled or the form is
                // locked; the send is posted, so it runs after this listener returns.
                if (sendClick && enabled && !form.locked)
                    new EventSender(new Handler(), form).sendEvent(form.formId, controlName, "X1");
            }
        });
        return b;
    }
}
