/*
 * Checks how ControlPage builds a page from the MFPGD rows of window 1, using FormFixture. It
 * covers the order of the controls, the typed arrays, the focus chain between focusable views,
 * nested section pages, and lookups by id, name and type. A page is either loaded with its own
 * layout through the fixture, or loaded without views and then attached to a PageLayout, detached
 * and attached again. setUp inserts the same six rows into a fresh in-memory database before each
 * test, and tearDown closes it.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlPageTest {
    /**
     * Rebuilt for every test, so rows that one test adds never reach another.
     */
    FormFixture f;

    @Before
    public void setUp() {
        f = new FormFixture();
        // page 1: label, edit, check box, image text, a section control with one section
        f.row(1, 0, 10, 1, 1, "PGDNOM", "lbl", "PGDTXT", "Name");
        // This row is inserted with order 3, ahead of the edit's order 2, so the load has to sort
        // by order rather than by insertion.
        f.row(1, 0, 12, 3, 3, "PGDNOM", "chk", "PGDDFV", "1");
        // PGDIDP 10 links this edit to the label with id 10, which the test checks as linkedLabel.
        // PGDIPT is the value that getControlType later returns.
        f.row(1, 0, 11, 2, 2, "PGDNOM", "Edit", "PGDDFV", "abc", "PGDIPT", "1", "PGDIDP", "10");
        f.row(1, 0, 13, 11, 4, "PGDNOM", "pic", "PGDTXT", "caption");
        f.row(1, 0, 14, 15, 5, "PGDTXT", "One");
        // section 1 of control 14
        f.row(14, 1, 20, 2, 1, "PGDNOM", "inner", "PGDDFV", "deep", "PGDIPT", "6");
    }

    @After
    public void tearDown() {
        f.db.close();
    }

    @Test
    public void loadBuildsControlsArraysViewsAndFocusChain() {
        ControlPage p = f.load(1);
        assertEquals(5, p.controlCount);
        int[] ids = new int[5];
        for (int i = 0; i < 5; i++)
            ids[i] = p.controls[i].id;
        // The rows went in as ids 10, 12, 11, 13, 14 with orders 1, 3, 2, 4, 5, so sorting by
        // order gives 10, 11, 12, 13, 14.
        assertArrayEquals(new int[]{10, 11, 12, 13, 14}, ids);             // PGDFOR order
        assertEquals(1, p.aLabelFieldCount);
        assertSame(p.controls[1], p.editFields[0]);
        assertSame(p.controls[2], p.aCheckBoxes[0]);
        assertSame(p.controls[3], p.imageTexts[0]);
        assertEquals(2, p.focusCount);                                      // edit and check box
        // The edit's PGDIDP of 10 resolves to the label control itself, not just to its id.
        assertSame(p.controls[0], p.controls[1].linkedLabel);
        // views in the page layout in order, filled from the rows
        assertEquals(5, p.layout.getChildCount());
        for (int i = 0; i < 5; i++)
            assertSame(p.controls[i].getView(), p.layout.getChildAt(i));
        assertEquals("abc", p.controls[1].getValueString());
        assertEquals("1", p.controls[2].getValueString());
        assertEquals("caption", p.controls[3].getText());
        // focus chain edit <-> check box
        View e = p.controls[1].getView(), c = p.controls[2].getView();
        // The chain wraps: the edit moves down to the check box, and the check box, the last
        // focusable control, moves forward back to the edit.
        assertEquals(c.getId(), e.getNextFocusDownId());
        assertEquals(e.getId(), c.getNextFocusForwardId());
        // the section's page is loaded into it
        FormSection s = p.aFormSections[0];
        // Control 14's one section holds a page built from the rows with PGDPID 14 and PGDSEC 1.
        assertEquals(1, s.sectionCount);
        assertEquals("deep", s.sections[0].page.controls[0].getValueString());
        // the page layout records touches
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        p.layout.dispatchTouchEvent(down);
        // Dispatching a down event to the page layout stores that same event object in the shared
        // static field.
        assertSame(down, CDadosCarregados.lastTouchEvent);
    }

    @Test
    public void attachAndDetachKeepFocusChain() {
        f.row(1, 0, 15, 4, 6, "PGDNOM", "radio");
        ControlPage p = new ControlPage();
        // With false, only the controls are built, with no layout and no views until attach. The
        // empty string means success.
        assertEquals("", p.load(f.form, 1, 0, false, null, null));
        assertNull(p.layout);
        assertNull(p.controls[1].getView());
        PageLayout lay = new PageLayout(f.form);
        // Attaching creates one view per control in the given layout, six including the radio
        // added above, and records the page on the layout.
        assertTrue(p.attach(lay));
        assertSame(p, lay.page);
        assertEquals(6, lay.getChildCount());
        View e = lay.getChildAt(1), c = lay.getChildAt(2), r = lay.getChildAt(5);
        assertEquals(c.getId(), e.getNextFocusDownId());                    // A->B->C->A
        assertEquals(r.getId(), c.getNextFocusDownId());
        assertEquals(e.getId(), r.getNextFocusForwardId());
        // Detaching clears both the page's layout and each control's view.
        assertTrue(p.detach());
        assertNull(p.layout);
        assertNull(p.controls[1].getView());
        // attached again, the controls bind to the views already there; a hidden one leaves the chain
        p.attach(lay);
        assertEquals(6, lay.getChildCount());
        assertSame(e, p.controls[1].getView());
        p.controls[2].setVisible(false);
        // Hiding the check box relinks the chain straight away, so the edit and the radio now
        // point at each other in both directions.
        assertEquals(r.getId(), e.getNextFocusDownId());
        assertEquals(e.getId(), r.getNextFocusDownId());
    }

    @Test
    public void detachAndAttachKeepTypedText() {
        ControlPage p = new ControlPage();
        p.load(f.form, 1, 0, false, null, null);
        PageLayout lay = new PageLayout(f.form);
        p.attach(lay);
        ((EditField) p.controls[1]).editView.setText("typed by user");
        // Detach has to keep the text in the view inside the control, or the reattached view would
        // fall back to the row's default "abc".
        p.detach();
        p.attach(lay);
        assertEquals("typed by user", p.getControlText("11"));
    }

    @Test
    public void findsAndReadsControlsInNestedPages() {
        ControlPage p = f.load(1);
        BaseControl inner = p.findControl(20);
        assertNotNull(inner);
        // An index of -1 still searches every nested page.
        assertSame(inner, p.findControlAt(20, -1));
        // Type 2 matches the inner edit field, while type 3 does not, so a type mismatch gives
        // null even though the id exists.
        assertSame(inner, p.findControlOfType(20, 2));
        assertNull(p.findControlOfType(20, 3));
        assertNull(p.findControl(99));
        // The row's name is "Edit", so matching by name ignores case.
        assertEquals(11, p.findIdByName("EDIT"));
        assertEquals(20, p.findIdByName("inner"));
        assertEquals(-1, p.findIdByName("none"));
        assertEquals("abc", p.getControlText("11"));
        assertEquals(6, p.getControlType("20"));                          // the data type
        assertEquals("1", p.getControlData("12"));
        // An unknown id gives an empty string, not null.
        assertEquals("", p.getControlData("99"));
        p.setControlText(20, "changed");
        assertEquals("changed", p.getControlText("20"));
        // focus: the focused edit field, unless it does not report focus
        assertNull(p.getFocusedControl());
        ((EditField) inner).editView.requestFocus();
        // A focused view inside a section page is found by searching from the outer page.
        assertSame(inner, p.getFocusedControl());
        ((EditField) p.controls[1]).editView.requestFocus();
        ((EditField) p.controls[1]).reportsFocus = false;
        assertNull(p.getFocusedControl());
    }

    @Test
    public void loadTakesRowsFromSuppliedCursors() {
        DbCursor c1 = new DbCursor(f.db), c2 = new DbCursor(f.db);
        // Fills both cursors with the rows of page 14, section 1, and returns "" on success.
        assertEquals("", ControlPage.loadPageControls(f.form, 14, 1, c1, c2));
        CDadosCarregados.database = null;                                    // load runs no query
        ControlPage p = new ControlPage();
        // Given cursors, load builds the single inner control from them.
        assertEquals("", p.load(f.form, 14, 1, false, c1, c2));
        assertEquals(1, p.controlCount);
        assertEquals("inner", p.controls[0].controlName);
    }

    @Test
    public void missingTableOrRows() {
        ControlPage empty = f.load(5);                                       // no rows
        assertEquals(0, empty.controlCount);
        assertNull(empty.findControl(10));
        f.db.execSQL("DROP TABLE MFPGD");
        String res = new ControlPage().load(f.form, 1, 0, true, null, null);
        // The result is passed as the message, so a failure prints the error text.
        assertTrue(res, res.startsWith("Error reading the controls of the page!\r\n"));
        // The error text names the missing table.
        assertTrue(res, res.contains("MFPGD"));
    }
}
