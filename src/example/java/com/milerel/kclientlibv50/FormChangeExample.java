/*
 * Loads a form page with a label, an edit field, a check box, a number field, a section set, a tab
 * set and a drawing panel, then changes it at run time and prints each result. Controls are first
 * removed and re-added, then attributes are set by number through setControlAttribute and
 * applyAttribute, which also move a control onto a section's page or a tab's page. The later steps
 * build on that state: refreshControls for event 3, then pause, reset and clear. All steps share
 * one page and the fixture's form, whose currentEvent is set before the attribute changes.
 */
package com.milerel.kclientlibv50;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: a loaded form page changed at run time: controls removed and added, attributes set,
 * controls refreshed for an event, paused, reset and cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class FormChangeExample {

    @Test
    public void run() {
        FormFixture f = new FormFixture();
        f.row(1, 0, 10, 1, 1, "PGDNOM", "title", "PGDTXT", "Customer");
        f.row(1, 0, 11, 2, 2, "PGDNOM", "name", "PGDDFV", "Ann", "PGDIPT", "1", "PGDIDP", "10", "PGDEVN", "3");
        f.row(1, 0, 12, 3, 3, "PGDNOM", "vip", "PGDDFV", "yes", "PGDEVN", "3");
        f.row(1, 0, 13, 2, 4, "PGDNOM", "amount", "PGDDFV", "5", "PGDIPT", "2");
        f.row(1, 0, 14, 15, 5, "PGDNOM", "sections", "PGDTXT", "One;Two");
        f.row(1, 0, 15, 16, 6, "PGDNOM", "tabs", "PGDTXT", "Main;More");
        f.row(1, 0, 16, 14, 7, "PGDNOM", "sign");
        // This row is the "note" control that clearValues is read back from at the end, through
        // the page's getControlData.
        f.row(14, 2, 20, 2, 1, "PGDNOM", "note", "PGDDFV", "in section 2", "PGDIPT", "1");
        ControlPage page = f.load(1);

        // 1. remove and add controls
        BaseControl vip = page.findControl(12);
        // The three counts are printed so the effect of removal on the control list, the focus
        // order and the check box list can be seen.
        page.removeControl(vip);
        System.out.println("removeControl(vip): " + page.controlCount + " controls, " + page.focusCount
                + " focusable, " + page.aCheckCount + " check boxes");
        // Printing the last control and the last entry in the focus order shows where the re-added
        // control ends up.
        page.addControl(vip);
        System.out.println("addControl(vip): " + page.controlCount + " controls, last "
                + page.controls[page.controlCount - 1].controlName + ", focus ends with "
                + page.focusOrder[page.focusCount - 1].controlName);

        // 2. attributes
        f.form.currentEvent = 3;
        page.setControlAttribute(11, 0, "Bob");
        page.setControlAttribute(11, 13, "150");
        BaseControl name = page.findControl(11);
        System.out.println("setControlAttribute text, event 150: text " + page.getControlText("11")
                + ", event " + name.eventId + ", active " + name.active);
        // Setting the event back to 3, the current one, is the case that flips the active print.
        page.setControlAttribute(11, 13, "3");
        System.out.println("event 3 (current): active " + name.active);
        page.setControlAttribute(11, 49, "2");
        page.setControlAttribute(13, 51, "4");
        page.setControlAttribute(13, 52, "2");
        System.out.println("max length 2: " + page.getControlText("11") + ", max 4 and 2 decimals: "
                + page.getControlText("13"));
        // The section set's text "One;Two" gives only two sections, so index 3 names none, and the
        // print checks that the control stays on the main page.
        page.applyAttribute(name, 57, "SEC_IND(3)", "CTRL(14)");
        System.out.println("move to section 3 of 2: still on the main page " + (name.page == page));
        page.applyAttribute(name, 57, "SEC_IND(2)", "CTRL(14)");
        // sections[1] is section 2 because the array index starts at zero. The same holds for
        // tabs[1] below.
        ControlPage sec2 = page.aFormSections[0].sections[1].page;
        System.out.println("move to section 2: " + (name.page == sec2) + ", main page " + page.controlCount
                + " controls, section 2 " + sec2.controlCount);
        page.applyAttribute(name, 60, "TAB_IND(2)", "CTRL(15)");
        System.out.println("move to tab 2: " + (name.page == page.tabSets[0].tabs[1].page));

        // 3. refresh for event 3
        page.setControlText(13, "7");
        page.refreshControls(3, f.form.uiHandler);
        System.out.println("refreshControls(3): name " + page.getControlText("11") + ", vip "
                + page.getControlData("12") + ", amount " + page.getControlText("13"));

        // 4. pause, reset, clear
        DrawingPanel sign = (DrawingPanel) page.findControl(16);
        // drawing is forced on beforehand, so the print shows what pauseControls does to it.
        sign.drawing = true;
        page.pauseControls();
        System.out.println("pauseControls: sign drawing " + sign.drawing);
        // The value 8 set just before resetControls lets the print show what the reset restores.
        page.setControlText(13, "8");
        page.resetControls();
        System.out.println("resetControls: amount " + page.getControlText("13"));
        page.clearValues();
        System.out.println("clearValues: amount \"" + page.getControlData("13") + "\", note \""
                + page.getControlData("20") + "\", name \"" + page.getControlData("11") + "\"");
        f.db.close();
    }
}
