/*
 * Robolectric tests of the check box control, run with native graphics so that bitmaps and
 * compound drawables have real pixel sizes. Each test starts from a page 1 that holds a check box
 * tied to global value 5 and form value 7, with events X2, X3, X8 and X9, followed by an edit
 * field that can take the focus. The tests cover the view chosen by the row's style, how values
 * are parsed and written out, which user actions post events, the look setters, and how on and off
 * images are fitted into an image box.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckBoxControlTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    FormFixture f;
    ControlPage p;
    CheckBoxControl c;

    @Before
    public void setUp() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);  // keys move the focus
        f = new FormFixture();
        // a check box (global value 5, form value 7, all four events) and an edit field after it
        f.row(1, 0, 12, 3, 0, "PGDNOM", "chk", "PGDDFV", "1", "PGDDFD", "5", "PGDSFD", "7",
                "PGDOPT", "X2;X3;X8;X9", "PGDWDT", "100", "PGDHGT", "50");
        // The edit field is p.controls[1], which userChangesAndFocusSendEvents focuses so that the
        // check box loses focus and sends X3.
        f.row(1, 0, 13, 2, 1, "PGDNOM", "edit", "PGDIPT", "1");
        p = f.load(1);
        c = p.aCheckBoxes[0];
    }

    @After
    public void tearDown() {
        // Closes the fixture's database after each test; setUp builds a new fixture for the next
        // test.
        f.db.close();
    }

    /** Loads page id holding one check box made from these columns, and returns it. */
    static CheckBoxControl load(FormFixture f, int id, String... pairs) {
        // Every check box loaded through this helper has control id 20, so the page id is what
        // keeps each load apart within one test.
        f.row(id, 0, 20, 3, 0, pairs);
        return f.load(id).aCheckBoxes[0];
    }

    List<String> events() {
        // Runs the callbacks posted to the main looper first, so events sent through the handler
        // are recorded before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return FormHost.events();
    }

    @Test
    public void viewInTheRowsStyleWithItsTexts() {
        assertTrue(c.getView() instanceof ImageCheckBox);
        assertSame(p.layout.getChildAt(0), c.getView());
        c = load(f, 2, "PGDTPB", "2");                        // no texts in the row: On and Off
        ToggleButtonView t = (ToggleButtonView) c.getView();
        assertEquals("Off", t.getText().toString());
        c.setValueInt(1);
        assertEquals("On", t.getText().toString());

        // Style 3 wraps a switch and a label in one container. The label shows PGDTX0 when off and
        // PGDTX1 when on, so setValue("1") changes it from No to Yes.
        c = load(f, 3, "PGDTPB", "3", "PGDTX1", "Yes", "PGDTX0", "No");
        p = c.page;
        SwitchContainer box = (SwitchContainer) c.getView();
        assertSame(p.layout.getChildAt(0), box);
        assertTrue(box.getChildAt(0) instanceof SwitchButton);
        TextView label = (TextView) box.getChildAt(1);
        assertEquals("No", label.getText().toString());
        c.setValue("1");
        assertEquals("Yes", label.getText().toString());
        // moves act on the container in the page layout
        c.setX(30);
        c.setY(5);
        c.setWidth(80);
        c.setHeight(25);
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) box.getLayoutParams();
        assertEquals(Arrays.asList(30, 5, 80, 25), Arrays.asList(lp.x, lp.y, lp.width, lp.height));
        // Changing a stored geometry has no effect until refreshLayout copies geometries[0] into
        // the container's layout parameters.
        c.geometries[0].x = 12;
        c.refreshLayout();
        assertEquals(12, ((AbsoluteLayout.LayoutParams) box.getLayoutParams()).x);
        c.setId(40);
        assertEquals(40, c.control.getId());
        c.focus();
        assertTrue(c.control.hasFocus());
        // released, then bound to its old view with the value kept
        c.detach();
        assertNull(c.getView());
        // The value is changed while the control is detached, and attachTo with the existing view
        // shows it at once, so the label reads No again.
        c.value = "0";
        c.attachTo(p.layout, 0, f.form, box);
        assertSame(box, c.getView());
        assertEquals("No", label.getText().toString());
    }

    @Test
    public void valueGoesToGlobalAndFormValues() {
        assertEquals("1", c.getValueString());
        c.setValue("0");
        assertFalse(c.control.isChecked());
        assertEquals("0", CDadosCarregados.globalValues[5]);
        assertEquals("0", f.form.formValues[7]);
        // Any nonzero integer counts as checked, so 3 reads back as 1 and 1 is written to both
        // stores.
        c.setValueInt(3);
        assertEquals("1", c.getValueString());
        assertEquals("1", CDadosCarregados.globalValues[5]);
        assertEquals("1", f.form.formValues[7]);
        // With indexes of 1000 and 100 both stores are left as they were and keep 1.
        c.primaryIndex = 1000;
        c.secondaryIndex = 100;
        c.setValueInt(0);
        assertEquals("1", CDadosCarregados.globalValues[5]);
        assertEquals("1", f.form.formValues[7]);
    }

    @Test
    public void valueParsing() {
        // Anything that is not a recognised false form reads as checked, including negative
        // numbers, fractions with either separator and arbitrary words.
        for (String on : new String[]{"2", "-1", "0.5", "0,5", " yes ", "abc", "true"}) {
            c.setValue(on);
            assertEquals(on, "1", c.getValueString());
        }
        // The empty string, zero forms, false in any case, and no with spaces around or inside it
        // all read as unchecked.
        for (String off : new String[]{"", "0", "0.0", "FALSE", "false", "no", " N o "}) {
            c.setValue(off);
            assertEquals(off, "0", c.getValueString());
        }
    }

    @Test
    public void userChangesAndFocusSendEvents() {
        assertTrue(events().isEmpty());                       // the value restored on creation
        // The box starts checked, so the first click unchecks it (X9) and the second checks it
        // (X8). Gaining focus then sends X2, and losing it to the edit field sends X3.
        c.control.performClick();
        c.control.performClick();
        c.focus();
        p.controls[1].focus();
        assertEquals(Arrays.asList("7:chk:X9", "7:chk:X8", "7:chk:X2", "7:chk:X3"), events());
        FormHost.clear();
        // After parseEvents is given only x8, in lower case, the same clicks and focus changes
        // send just the X8 from the second click.
        c.parseEvents("x8");
        c.control.performClick();
        c.control.performClick();
        c.focus();
        assertEquals(Arrays.asList("7:chk:X8"), events());
    }

    @Test
    public void changeFromCodeSendsNoEvent() {
        // Values set from code, changed or not, post no event but are still written to the global
        // value.
        c.setValue("0");
        c.setValueInt(1);
        c.setValue("1");                                      // no change, no callback
        assertTrue(events().isEmpty());
        assertEquals("1", CDadosCarregados.globalValues[5]);
        // The box is checked, so a user click unchecks it and sends X9.
        c.control.performClick();
        assertEquals(Arrays.asList("7:chk:X9"), events());
    }

    @Test
    public void look() {
        c.setText("Accept");
        assertEquals("Accept", c.getText());
        c.setTextColor("#FF0000");
        // The hex string becomes an opaque ARGB int, so #FF0000 reads back as 0xFFFF0000.
        assertEquals(0xFFFF0000, c.control.getCurrentTextColor());
        c.setBackColor("#00FF00");
        assertEquals(0xFF00FF00, ((ColorDrawable) c.control.getBackground()).getColor());
        c.setBorderStyle(BaseControl.BorderStyle.STANDARD);
        assertTrue(((ImageCheckBox) c.control).padded);
        c.setAlignment(BaseControl.Alignment.TOP_RIGHT);
        // Only the horizontal part of TOP_RIGHT is applied; the text stays centred vertically.
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, c.control.getGravity());
        c.setFont("", 18, 18, 4);
        // With an empty font name, size 18 and style 4, the text is bold italic at 18.
        assertEquals(Typeface.BOLD_ITALIC, c.control.getTypeface().getStyle());
        assertEquals(18f, c.control.getTextSize(), 0);
        c.setEnabled(false);
        assertFalse(c.control.isEnabled());
        c.setVisible(false);
        // Hiding sets INVISIBLE rather than GONE, so the view keeps its place in the layout.
        assertEquals(View.INVISIBLE, c.getView().getVisibility());

        // For style 3 the row's text colour and size go to the label, while the background and
        // border go to the container, and PGDEDT 0 disables the control.
        c = load(f, 2, "PGDTPB", "3", "PGDFCR", "#FF0000", "PGDFNS", "18", "PGDBCR", "#00FF00", "PGDBDR", "1",
                "PGDEDT", "0");
        TextView label = c.labelView;
        assertEquals(0xFFFF0000, label.getCurrentTextColor());
        assertEquals(18f, label.getTextSize(), 0);
        assertEquals(0xFF00FF00, ((ColorDrawable) c.getView().getBackground()).getColor());
        assertTrue(((SwitchContainer) c.getView()).padded);
        assertFalse(c.control.isEnabled());
    }

    void png(String name, int w, int h) throws Exception {
        // Writes a blank ARGB bitmap of the given size as a PNG into the temporary folder; only
        // its width and height matter to the tests.
        try (FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), name))) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A wide on.png and a tall off.png in the images folder. */
    void onAndOffPngs() throws Exception {
        // Image names given in rows are looked up in this folder.
        CDadosCarregados.imagesFolder = tmp.getRoot().getPath();
        png("on.png", 20, 10);
        png("off.png", 10, 20);
    }

    @Test
    public void onAndOffImages() throws Exception {
        onAndOffPngs();
        c = load(f, 2, "PGDIM1", "on.png", "PGDIM2", "off.png", "PGDWDT", "100", "PGDHGT", "50");
        // no insets: the state images on the left, sized to the control height at the on aspect
        Drawable d = c.control.getCompoundDrawables()[0];
        assertSame(((ImageCheckBox) c.control).stateDrawable, d);
        // The on image is 20 by 10, so at the control height of 50 it is 100 wide and fills the
        // whole 100 by 50 control.
        assertEquals(new Rect(0, 0, 100, 50), d.getBounds());
        assertNull(c.control.getButtonDrawable());
        // a missing image gives a plain check box
        c = load(f, 3, "PGDIM1", "none.png", "PGDIM2", "off.png");
        assertNull(c.control.getCompoundDrawables()[0]);
        assertNotNull(c.control.getButtonDrawable());
        // other styles show no images
        c = load(f, 4, "PGDTPB", "2", "PGDIM1", "on.png", "PGDIM2", "off.png");
        assertNull(c.control.getCompoundDrawables()[0]);
    }

    Rect insets(int state) {
        Rect r = new Rect();
        ((StateListDrawable) c.control.getCompoundDrawables()[0]).getStateDrawable(state).getPadding(r);
        // The padding of a state drawable holds the insets that place its image inside the
        // control; index 0 is the on image and index 1 the off image, as the sizes in
        // imageBoxFitting show.
        return r;
    }

    @Test
    public void imageBoxFitting() throws Exception {
        onAndOffPngs();
        // a 60 x 40 image box at (10, 5) and text from x 70 in the 100 x 50 control; the row's mode last
        String[] row = {"PGDIM1", "on.png", "PGDIM2", "off.png", "PGDWDT", "100", "PGDHGT", "50", "PGDIMX", "10",
                "PGDIMY", "5", "PGDIMW", "60", "PGDIMH", "40", "PGDITX", "70", "PGDIMD", ""};
        c = load(f, 2, row);
        // The text starts at x 70 and the drawable spans the control's full width of 100, so the
        // drawable padding is 70 − 100 = −30, which pulls the text back over the image area.
        assertEquals(70 - 100, c.control.getCompoundDrawablePadding());
        // mode 3 keeps each image's aspect: the wide on image is 60 x 30, the tall off image 20 x 40
        assertEquals(new Rect(10, 10, 30, 10), insets(0));
        // The off image, 10 by 20, scales to 20 by 40 and is centred in the 60-wide box: left 10 +
        // 20 = 30 and right 100 − 30 − 20 = 50. Above it, the on image, 20 by 10, scales to 60 by
        // 30: top 5 + 5 = 10 and bottom 50 − 10 − 30 = 10.
        assertEquals(new Rect(30, 5, 50, 5), insets(1));
        // Mode 2 stretches both images to the whole 60 by 40 box, so both sets of insets are left
        // 10, top 5, right 100 − 70 = 30 and bottom 50 − 45 = 5.
        row[row.length - 1] = "2";
        c = load(f, 3, row);
        assertEquals(new Rect(10, 5, 30, 5), insets(0));
        assertEquals(new Rect(10, 5, 30, 5), insets(1));
    }

    @Test
    @Config(qualifiers = "land")
    public void layoutModeThreeTakesTheRowsPixelSet() throws Exception {
        onAndOffPngs();
        // With layout mode 3 in landscape the control reads the columns ending in 2. The PGDITX of
        // 0 is therefore ignored, and the PGDTX2 of 70 gives the padding of −30.
        CDadosCarregados.layoutMode = 3;
        c = load(f, 2, "PGDIM1", "on.png", "PGDIM2", "off.png", "PGDWD2", "100", "PGDHG2", "50", "PGDITX", "0",
                "PGDIX2", "10", "PGDIY2", "5", "PGDIW2", "60", "PGDIH2", "40", "PGDTX2", "70", "PGDIMD", "2");
        assertEquals(new Rect(10, 5, 30, 5), insets(0));
        assertEquals(70 - 100, c.control.getCompoundDrawablePadding());
    }
}
