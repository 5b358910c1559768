/*
 * Loads page 1 from rows the fixture writes to the MFPGD table, including a tab set with a control
 * on tab 2 and a sub-form of lines, and prints counts and lookups. The page is then detached and
 * attached to a new PageLayout, and a second copy is loaded with no layout and attached
 * afterwards. Lookups by id, name, type and position come next, then text and data reads and a
 * write. Dropping the table at the end shows the message load returns when MFPGD is gone. A page
 * that has no rows shows the same for an empty load.
 */
package com.milerel.kclientlibv50;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: a form page loaded from the MFPGD table of a SQLite database, attached to a layout,
 * and its controls found and read.
 */
@RunWith(RobolectricTestRunner.class)
public class FormExample {

    @Test
    public void run() {
        FormFixture f = new FormFixture();
        f.row(1, 0, 10, 1, 1, "PGDNOM", "title", "PGDTXT", "Customer");
        f.row(1, 0, 11, 2, 2, "PGDNOM", "name", "PGDDFV", "Ann", "PGDIPT", "1", "PGDIDP", "10",
                "PGDMXL", "5");
        f.row(1, 0, 12, 3, 3, "PGDNOM", "vip", "PGDDFV", "yes");
        f.row(1, 0, 13, 16, 4, "PGDNOM", "tabs", "PGDTXT", "Main;More");
        f.row(13, 2, 20, 2, 1, "PGDNOM", "note", "PGDDFV", "on tab 2", "PGDIPT", "1");
        f.row(1, 0, 14, 13, 5, "PGDNOM", "lines", "PGDLNS", "2");
        f.row(14, 0, 30, 2, 1, "PGDNOM", "line", "PGDDFV", "item", "PGDIPT", "1");

        // 1. load a page
        ControlPage page = f.load(1);
        System.out.println("load: " + page.controlCount + " controls, " + page.focusCount
                + " focusable, layout children " + page.layout.getChildCount()
                + ", tab set pages " + page.tabSets[0].tabCount);
        // Page 9 has no rows, so the returned string and the control count show how load reports
        // an empty page.
        ControlPage missing = new ControlPage();
        System.out.println("load of a page without rows: \"" + missing.load(f.form, 9, 0, true, null, null)
                + "\", " + missing.controlCount + " controls");

        // 2. detach and attach to a PageLayout: what the user typed stays, cut to the row's max length (PGDMXL)
        ((EditField) page.controls[1]).editView.setText("typed by user");
        System.out.println("detach: " + page.detach() + ", edit view " + page.controls[1].getView());
        PageLayout lay = new PageLayout(f.form);
        System.out.println("attach: " + page.attach(lay) + ", children " + lay.getChildCount()
                + ", focus edit->" + lay.getChildAt(1).getNextFocusDownId()
                + " check->" + lay.getChildAt(2).getNextFocusDownId() + ", name \"" + page.getControlText("11") + "\"");
        // This page is loaded with false and two nulls and gets its layout only later through
        // attach. The print checks that the note is placed on tab 2's page layout even so.
        ControlPage bare = new ControlPage();
        bare.load(f.form, 1, 0, false, null, null);
        bare.attach(new PageLayout(f.form));
        System.out.println("load without layout, then attach: note on tab 2's page "
                + (bare.findControl(20).getView().getParent() == bare.tabSets[0].tabs[1].page.layout));
        // A refresh after the late attach is what the sub-form's child count below is read after.
        bare.refreshControls(-1, f.form.uiHandler);
        System.out.println("refresh after attach: sub-form rows on screen "
                + ((ViewGroup) bare.findControl(14).getView()).getChildCount());

        // 3. find and read controls
        System.out.println("findIdByName(note): " + page.findIdByName("note"));
        System.out.println("findControl(20): " + page.findControl(20).controlName
                + ", findControlOfType(20, 1): " + page.findControlOfType(20, 1)
                + ", findControlAt(12, -1): " + page.findControlAt(12, -1).controlName);
        System.out.println("getControlText(11): " + page.getControlText("11")
                + ", getControlType(11): " + page.getControlType("11")
                + ", getControlData(12): " + page.getControlData("12"));
        page.setControlText(11, "Bob");
        System.out.println("after setControlText(11, Bob): " + page.getControlText("11"));
        ((EditField) page.controls[1]).editView.requestFocus();
        System.out.println("getFocusedControl: " + page.getFocusedControl().controlName);

        // With MFPGD dropped, load returns a message. Its CRLF line breaks are replaced with " | "
        // so the message prints on one line.
        f.db.execSQL("DROP TABLE MFPGD");
        System.out.println("load without the table: "
                + new ControlPage().load(f.form, 1, 0, true, null, null).replace("\r\n", " | "));
        f.db.close();
    }
}
