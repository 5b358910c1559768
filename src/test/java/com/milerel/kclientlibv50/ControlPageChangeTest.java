/*
 * Robolectric tests of how a loaded control page changes afterwards: removing and adding controls,
 * applying attribute codes through setControlAttribute and applyAttribute, and moving a control
 * into section and tab pages. They also cover attaching views after loading and the refresh,
 * reset, pause and clear passes over the page and its nested pages. Page 1 holds a label, two edit
 * fields, a check box, a section control and a tab set, plus one edit field in rows keyed by the
 * section's id 14 and one keyed by the tab set's id 15, so nested behaviour can be checked. Each
 * test loads the page from these rows, some after adding rows of their own.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlPageChangeTest {
    FormFixture f;

    @Before
    public void setUp() {
        f = new FormFixture();
        // page 1: label, text edit (labelled, event 3), check box (event 4), numeric edit (event 0),
        // a section control (event 4) and a tab set (event 3)
        f.row(1, 0, 10, 1, 1, "PGDTXT", "Name");
        f.row(1, 0, 11, 2, 2, "PGDDFV", "abc", "PGDIPT", "1", "PGDIDP", "10", "PGDEVN", "3");
        // The check box's event 4 differs from the refresh event 3, so refreshControls(3) leaves
        // its value alone.
        f.row(1, 0, 12, 3, 3, "PGDDFV", "1", "PGDEVN", "4");
        // With no PGDEVN this edit has event 0, which refreshControls(3) still resets.
        f.row(1, 0, 13, 2, 4, "PGDDFV", "5", "PGDIPT", "2");
        f.row(1, 0, 14, 15, 5, "PGDTXT", "One", "PGDEVN", "4");
        // The tab set's text A;B gives two tabs, so TAB_IND(1) and TAB_IND(2) are valid and
        // TAB_IND(3) is not.
        f.row(1, 0, 15, 16, 6, "PGDTXT", "A;B", "PGDEVN", "3");
        // Rows whose first value is 14 or 15 fill the section's and the tab set's own pages; their
        // event 9 matches none of the refreshes these tests run.
        f.row(14, 1, 20, 2, 1, "PGDDFV", "deep", "PGDIPT", "1", "PGDEVN", "9");
        f.row(15, 1, 21, 2, 1, "PGDDFV", "tab", "PGDIPT", "1", "PGDEVN", "9");
    }

    @After
    public void tearDown() {
        f.db.close();
    }

    @Test
    public void removeCompactsAndAddAppendsToAllLists() {
        ControlPage p = f.load(1);
        // A copy is kept because removeControl shifts the entries of the page's own array.
        BaseControl[] c = p.controls.clone();
        p.removeControl(c[1]);                                              // the text edit
        assertEquals(5, p.controlCount);
        // Removal shifts the later entries left and lowers the count, but the freed last slot
        // keeps its old reference, so only the first controlCount entries count. The focus order
        // behaves the same way.
        assertArrayEquals(new BaseControl[]{c[0], c[2], c[3], c[4], c[5], c[5]}, p.controls);
        assertEquals(2, p.focusCount);
        assertArrayEquals(new BaseControl[]{c[2], c[3], c[3]}, p.focusOrder);
        assertEquals(1, p.aEditFieldCount);
        assertSame(c[3], p.editFields[0]);
        // Removing a control that is no longer on the page changes no count.
        p.removeControl(c[1]);                                              // no longer there
        assertEquals(5, p.controlCount);
        assertEquals(1, p.aEditFieldCount);
        // Adding appends the control to the end of every list it belongs to: controls, focus order
        // and edit fields.
        p.addControl(c[1]);
        assertEquals(6, p.controlCount);
        assertSame(c[1], p.controls[5]);
        assertSame(c[1], p.focusOrder[2]);
        assertSame(c[1], p.editFields[1]);
        p.addControl(c[0]);                                                 // a label takes no focus
        assertEquals(3, p.focusCount);
        assertEquals(2, p.aLabelFieldCount);
        assertSame(c[0], p.labelFields[1]);
    }

    @Test
    public void setControlAttributeAppliesEachCode() {
        f.row(1, 0, 16, 11, 7, "PGDTXT", "pic");
        f.row(1, 0, 17, 17, 8, "PGDIM1", "a.png;b.png");
        ControlPage p = f.load(1);
        EditField ed = (EditField) p.findControl(11);
        BaseControl lbl = ed.linkedLabel;
        TextView tv = ed.editView;
        p.setControlAttribute(11, 0, "hello");
        assertEquals("hello", tv.getText().toString());
        p.setControlAttribute(11, 1, "0");
        assertFalse(tv.isEnabled());
        assertTrue(lbl.enabled);                                            // follows only a CUSTOM border
        p.setControlAttribute(11, 1, "1");
        // Code 2 takes 3 as visible but read-only and 0 as invisible and editable.
        p.setControlAttribute(11, 2, "3");
        assertEquals(View.VISIBLE, tv.getVisibility());
        assertTrue(ed.readOnly);
        p.setControlAttribute(11, 2, "0");
        assertEquals(View.INVISIBLE, tv.getVisibility());
        assertFalse(ed.readOnly);
        // Code 3 sets the locked flag.
        p.setControlAttribute(11, 3, "1");
        assertTrue(ed.locked);
        p.setControlAttribute(11, 4, "#ff0000");
        assertEquals(Color.RED, tv.getCurrentTextColor());
        p.setControlAttribute(11, 5, "cap");
        assertEquals("cap", ed.getText());
        p.setControlAttribute(11, 6, "#00ff00");                            // border NONE: both
        assertEquals("#00ff00", ed.backgroundColor);
        assertEquals("#00ff00", lbl.backgroundColor);
        // Codes 7 to 10 are x, y, width and height. Ten times each code gives 70, 80, 90 and 100,
        // and the label's geometry receives the same values.
        for (int code = 7; code <= 10; code++)
            p.setControlAttribute(11, code, String.valueOf(code * 10));
        for (BaseControl b : new BaseControl[]{ed, lbl}) {
            CellGeometry g = b.geometries[0];
            assertArrayEquals(new int[]{70, 80, 90, 100}, new int[]{g.getX(), g.getY(), g.getWidth(), g.getHeight()});
        }
        // Code 11 with 1 switches to the CUSTOM border, which replaces the background colour with
        // −1.
        p.setControlAttribute(11, 11, "1");
        assertEquals(BaseControl.BorderStyle.CUSTOM, ed.borderStyle);
        assertEquals("-1", ed.backgroundColor);
        // Code 58 sets the border colour on both the edit and its label.
        p.setControlAttribute(11, 58, "255");
        assertEquals(255, ed.borderColor);
        assertEquals(255, lbl.borderColor);
        // Back on the NONE border, the background returns to the colour the label kept, #00ff00,
        // and the label ends up disabled.
        p.setControlAttribute(11, 11, "0");
        assertEquals(BaseControl.BorderStyle.NONE, ed.borderStyle);
        assertEquals("#00ff00", ed.backgroundColor);                        // the label's
        assertFalse(lbl.enabled);
        p.setControlAttribute(11, 14, "def");
        assertEquals("def", ed.defaultValue);
        // The font size code 16 replaces only the first entry of fontSizes, and the text size then
        // follows the form's toPixels of 14 with a second argument of 2.
        ed.fontSizes = new int[]{12, 10};
        p.setControlAttribute(11, 15, "serif");
        p.setControlAttribute(11, 16, "14");
        p.setControlAttribute(11, 17, "1");
        assertEquals("serif", ed.fontName);
        assertArrayEquals(new int[]{14, 10}, ed.fontSizes);
        assertEquals(1, ed.fontStyle);
        assertEquals(f.form.toPixels(14, 2), tv.getTextSize(), 0.01);
        // Code 18 on control 16 stores the file name joined to a folder path.
        p.setControlAttribute(16, 18, "pic.png");
        assertTrue(p.findControl(16).getImagePath().endsWith("/pic.png"));
        p.setControlAttribute(11, 19, "tag");
        assertEquals("tag", ed.userTag);
        // The alignment code 20 maps 4 to CENTER.
        p.setControlAttribute(11, 20, "4");
        assertEquals(BaseControl.Alignment.CENTER, ed.alignment);
        p.setControlAttribute(11, 21, "Label");
        assertEquals("Label", lbl.getText());
        // Code 61 selects an image by index on control 17, whose PGDIM1 lists two images.
        p.setControlAttribute(17, 61, "1");
        assertEquals(1, ((ImageField) p.findControl(17)).imageIndex);
        p.setControlAttribute(99, 0, "none");                               // no such control
    }

    @Test
    public void eventIsClampedAndActivatesOnlyForTheCurrentEvent() {
        ControlPage p = f.load(1);
        BaseControl ed = p.findControl(11), lbl = ed.linkedLabel;
        // The current event is 5, so an edit with event 0 or 5 ends up enabled, while one with
        // event 99 does not.
        f.form.currentEvent = 5;
        // Code 13 clamps the event to the range 0 to 99, so 150 becomes 99 and −3 becomes 0, and
        // the label takes the same event.
        p.setControlAttribute(11, 13, "150");
        assertEquals(99, ed.eventId);
        assertEquals(99, lbl.eventId);
        assertFalse(ed.getView().isEnabled());
        assertTrue(lbl.active);                                             // border not CUSTOM
        p.setControlAttribute(11, 13, "-3");
        assertEquals(0, ed.eventId);
        assertTrue(ed.getView().isEnabled());
        p.setControlAttribute(11, 11, "1");                                 // CUSTOM: the label follows
        p.setControlAttribute(11, 13, "6");
        assertFalse(ed.active);
        assertFalse(lbl.active);
        // Event 5 matches the current event, so the edit becomes active, and so does its label
        // because the border is CUSTOM.
        p.setControlAttribute(11, 13, "5");
        assertTrue(ed.active);
        assertTrue(lbl.active);
        p.setControlAttribute(11, 1, "0");
        p.setControlAttribute(11, 13, "5");
        assertFalse(ed.active);                                             // disabled
    }

    @Test
    public void limitsFollowTheDataType() {
        ControlPage p = f.load(1);
        EditField txt = (EditField) p.findControl(11), num = (EditField) p.findControl(13);
        // Code 49 sets a maximum text length of 2 through one input filter and cuts the existing
        // abc to ab. An empty value removes both the limit and the filter.
        p.setControlAttribute(11, 49, "2");
        assertEquals(2, txt.maxLength);
        assertEquals(1, txt.editView.getFilters().length);
        assertEquals("ab", txt.getText());
        p.setControlAttribute(11, 49, "");
        assertFalse(txt.hasMaxLength);
        assertEquals(0, txt.editView.getFilters().length);
        // Codes 50 to 52 are minimum, maximum and decimals; a text edit ignores all three.
        for (int code = 50; code <= 52; code++)
            p.setControlAttribute(11, code, "1");                            // text: no numeric limits
        assertFalse(txt.hasMinValue || txt.hasMaxValue || txt.hasDecimals);
        // For the numeric edit, a minimum of 7 raises the current 5 to 7, a maximum of 9 lowers 12
        // to 9, and 2 decimals format 9 as 9.00 and turn on decimal input.
        p.setControlAttribute(13, 50, "7");
        assertEquals("7", num.getText());
        p.setControlText(13, "12");
        p.setControlAttribute(13, 51, "9");
        assertEquals("9", num.getText());
        p.setControlAttribute(13, 52, "2");
        assertEquals("9.00", num.getText());
        assertTrue((num.editView.getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0);
        p.setControlAttribute(13, 49, "3");                                  // number: no max length
        assertFalse(num.hasMaxLength);
        // Clearing the minimum leaves the maximum in place.
        p.setControlAttribute(13, 50, "");
        assertFalse(num.hasMinValue);
        assertTrue(num.hasMaxValue);
    }

    @Test
    public void rowMaxLengthCutsTypedText() {
        // PGDMXL in the row limits typed text as well: the 13 typed characters are cut to the
        // first 5.
        f.row(1, 0, 30, 2, 7, "PGDIPT", "1", "PGDMXL", "5");
        EditField ed = (EditField) f.load(1).findControl(30);
        ed.editView.setText("typed by user");
        assertEquals("typed", ed.getText());
    }

    @Test
    public void attachAfterLoadWithoutLayoutShowsTabPages() {
        ControlPage p = new ControlPage();
        // Loading with false builds the controls without views; attach then creates them,
        // including the pages inside the tab set.
        p.load(f.form, 1, 0, false, null, null);
        p.attach(new PageLayout(f.form));
        ControlPage tab = p.tabSets[0].tabs[0].page;
        // A tab's page layout has the tab set's pages view as its parent, and control 21 sits
        // inside that tab page.
        assertSame(p.tabSets[0].pages, tab.layout.getParent());
        assertSame(tab.layout, p.findControl(21).getView().getParent());
    }

    @Test
    public void refreshAfterAttachKeepsSubFormRowsOnScreen() {
        // Control 50 is a sub-form with PGDLNS 2, giving two row pages built from the rows keyed
        // by 50.
        f.row(2, 0, 50, 13, 1, "PGDLNS", "2");
        f.row(50, 0, 51, 2, 1, "PGDDFV", "row", "PGDIPT", "1");
        ControlPage p = new ControlPage();
        p.load(f.form, 2, 0, false, null, null);
        p.attach(new PageLayout(f.form));
        SubFormControl sub = (SubFormControl) p.findControl(50);
        // Refreshing every event (−1) after attach must keep both row layouts in the sub-form's
        // column, in row order.
        p.refreshControls(-1, f.form.uiHandler);
        LinearLayout col = (LinearLayout) sub.getView();
        assertEquals(2, col.getChildCount());
        assertSame(sub.getPageAt(0).layout, col.getChildAt(0));
        assertSame(sub.getPageAt(1).layout, col.getChildAt(1));
    }

    @Test
    public void movesIntoSectionAndTabPagesWithinRange() {
        ControlPage p = f.load(1);
        BaseControl ed = p.findControl(11), lbl = ed.linkedLabel;
        ControlPage sec = p.aFormSections[0].sections[0].page, tab2 = p.tabSets[0].tabs[1].page;
        for (String bad : new String[]{"SEC_IND(0)", "SEC_IND(2)", ""})
            p.applyAttribute(ed, 57, bad, "CTRL(14)");
        p.applyAttribute(ed, 57, "SEC_IND(1)", "CTRL(12)");                 // not a section
        p.applyAttribute(ed, 60, "TAB_IND(3)", "CTRL(15)");
        p.applyAttribute(ed, 60, "TAB_IND(1)", "CTRL(14)");                 // not a tab set
        assertSame(p, ed.page);
        assertEquals(6, p.controlCount);
        p.applyAttribute(ed, 57, "SEC_IND(1)", "CTRL(14)");
        assertSame(sec, ed.page);
        assertEquals(4, p.controlCount);
        assertEquals(4, p.layout.getChildCount());
        assertEquals(3, sec.controlCount);
        assertSame(lbl, sec.controls[1]);
        assertSame(ed, sec.controls[2]);
        assertSame(sec.layout, ed.getView().getParent());
        assertSame(sec.layout, lbl.getView().getParent());
        p.applyAttribute(ed, 60, "TAB_IND(2)", "CTRL(15)");
        assertSame(tab2, ed.page);
        assertEquals(1, sec.controlCount);
        assertEquals(2, tab2.aEditFieldCount + tab2.aLabelFieldCount);
        assertSame(tab2.layout, ed.getView().getParent());
        p.applyAttribute(ed, 57, "", "CTRL(99)");                           // no such control: main page
        assertSame(p, ed.page);
        assertEquals(0, tab2.controlCount);
        assertSame(ed, p.controls[5]);
        assertSame(ed, p.editFields[1]);
    }

    @Test
    public void refreshResetsTheControlsOfTheEvent() {
        // Rows 30 to 37 add edits with data types 5, 6 and 1, and controls of types 6, 8, 4, 9 and
        // 13, most on event 3, to check what a refresh of event 3 resets.
        f.row(1, 0, 30, 2, 7, "PGDDFV", "keep", "PGDIPT", "5", "PGDEVN", "3");
        f.row(1, 0, 31, 2, 8, "PGDIPT", "6", "PGDEVN", "3");
        f.row(1, 0, 32, 2, 9, "PGDDFV", "paused", "PGDIPT", "1", "PGDEVN", "3");
        f.row(1, 0, 33, 6, 10, "PGDTXT", "x;y", "PGDDFV", "2", "PGDEVN", "3");
        f.row(1, 0, 34, 8, 11, "PGDTXT", "x;y", "PGDDFV", "1");
        f.row(1, 0, 35, 4, 12, "PGDDFV", "1", "PGDEVN", "3");
        f.row(1, 0, 36, 9, 13, "PGDTXT", "p;q", "PGDEVN", "3");
        f.row(1, 0, 37, 13, 14, "PGDEVN", "3");
        f.row(37, 0, 40, 2, 1, "PGDDFV", "row", "PGDIPT", "1");
        ControlPage p = f.load(1);
        for (int id : new int[]{11, 13, 20, 21, 30, 32})
            p.setControlText(id, "typed");
        EditField paused = (EditField) p.findControl(32);
        // With pauseOnRefresh set, this edit keeps its typed text through the refresh, but it
        // still loses focus.
        paused.pauseOnRefresh = true;
        paused.editView.requestFocus();
        ((TabPanel) p.findControl(36)).selectTab(1);
        ControlPage row = ((SubFormControl) p.findControl(37)).getPageAt(0);
        CDadosCarregados.specialFieldValue = "special";
        // Refreshing event 3 resets the controls of events 3 and 0 to their defaults and leaves
        // other events alone.
        p.refreshControls(3, f.form.uiHandler);
        assertEquals("abc", p.getControlText("11"));                        // event 3
        assertEquals("5", p.getControlText("13"));                          // event 0
        assertEquals("typed", p.getControlText("30"));                      // data type 5
        assertEquals("special", p.getControlText("31"));                    // data type 6
        assertEquals("typed", p.getControlText("32"));
        assertFalse(paused.editView.hasFocus());
        // After the refresh the type 6, 8 and 4 controls read 0 and the tab panel reads −1,
        // whatever tab was selected before.
        assertEquals("0", p.getControlData("33"));
        assertEquals("0", p.getControlData("34"));
        assertEquals("0", p.getControlData("35"));
        assertEquals("-1", p.getControlData("36"));
        // The sub-form rebuilds its row pages on refresh, so earlier page references go stale.
        assertNotSame(row, ((SubFormControl) p.findControl(37)).getPageAt(0));
        assertEquals("1", p.getControlData("12"));                          // event 4
        assertEquals("typed", p.getControlText("20"));                      // in a section of event 4
        assertEquals("tab", p.getControlText("21"));                        // nested: every event
        // Refreshing event 4 resets the check box to 0 and the section's nested edit to deep.
        p.refreshControls(4, f.form.uiHandler);
        assertEquals("0", p.getControlData("12"));
        assertEquals("deep", p.getControlText("20"));
        p.setControlText(11, "again");
        // Event −1 resets the controls of every event.
        p.refreshControls(-1, f.form.uiHandler);
        assertEquals("abc", p.getControlText("11"));
    }

    @Test
    public void pauseResetAndClearValues() throws Exception {
        f.row(1, 0, 50, 14, 7);
        // A drawing panel on the section's page checks that the pause reaches nested pages.
        f.row(14, 1, 51, 14, 2);
        ControlPage p = f.load(1);
        DrawingPanel d1 = (DrawingPanel) p.findControl(50), d2 = (DrawingPanel) p.findControl(51);
        d1.drawing = d2.drawing = true;
        p.pauseControls();
        assertFalse(d1.drawing || d2.drawing);
        p.setControlText(11, "typed");
        p.setControlText(20, "typed");
        // resetControls restores defaults on the main page only.
        p.resetControls();
        assertEquals("abc", p.getControlText("11"));
        assertEquals("typed", p.getControlText("20"));                      // nested pages kept
        final BaseControl num = p.findControl(13);
        // The other thread clears updating after 150 ms, and the assert right after clearValues
        // expects it to have waited for that.
        num.updating = true;
        Thread t = new Thread(() -> {
            CUtil.sleep(150);
            num.updating = false;
        });
        t.start();
        p.clearValues();
        assertFalse(num.updating);
        // Cleared text reads empty and the check box reads 0, on nested pages too.
        assertEquals("", p.getControlData("11"));
        assertEquals("0", p.getControlData("12"));
        assertEquals("", p.getControlData("20"));
        assertEquals("", p.getControlData("21"));
        // Joining makes sure the thread has ended before the test finishes.
        t.join();
    }
}
