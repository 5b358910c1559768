// Stands in for the form's host: the application server that a form client sends its controls'
// events to (form id, control name, X code). It can't be had here, so this keeps what it is sent.
package com.milerel.kclientlibv50;

import java.util.ArrayList;
import java.util.List;

public class FormHost {
    static final List<String> received = new ArrayList<>();

    /** Takes one event. */
    static synchronized void event(int formId, String controlName, String code) {
        received.add(formId + ":" + controlName + ":" + code);
    }

    /** The events taken so far, oldest first, as "formId:controlName:code". */
    public static synchronized List<String> events() {
        return new ArrayList<>(received);
    }

    public static synchronized void clear() {
        received.clear();
    }
}
