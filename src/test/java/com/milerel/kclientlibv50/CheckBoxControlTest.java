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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

import com.milerel.kclientlibv50.CheckBoxControl.ButtonStyle;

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
        f.row(1, 0, 13, 2, 1, "PGDNOM", "edit", "PGDIPT", "1");
        p = f.load(1);
        c = p.aCheckBoxes[0];
    }

    @After
    public void tearDown() {
        f.db.close();
    }

    /** Re-creates the check box's view in its place in the page, in another style. */
    void restyle(ButtonStyle s) {
        p.layout.removeView(c.getView());
        c.style = s;
        c.attachTo(p.layout, 0, f.form, null);
    }

    List<String> events() {
        shadowOf(Looper.getMainLooper()).idle();
        return FormHost.events();
    }

    @Test
    public void viewInThreeStyles() {
        assertTrue(c.getView() instanceof ImageCheckBox);
        assertSame(p.layout.getChildAt(0), c.getView());
        restyle(ButtonStyle.TOGGLE);
        ToggleButtonView t = (ToggleButtonView) c.getView();
        assertEquals("On", t.getText().toString());
        c.setValueInt(0);
        assertEquals("Off", t.getText().toString());

        restyle(ButtonStyle.SWITCH);
        SwitchContainer box = (SwitchContainer) c.getView();
        assertSame(p.layout.getChildAt(0), box);
        assertTrue(box.getChildAt(0) instanceof SwitchButton);
        TextView label = (TextView) box.getChildAt(1);
        assertEquals("Off", label.getText().toString());
        c.setValue("1");
        assertEquals("On", label.getText().toString());
        // moves act on the container in the page layout
        c.setX(30);
        c.setY(5);
        c.setWidth(80);
        c.setHeight(25);
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) box.getLayoutParams();
        assertEquals(Arrays.asList(30, 5, 80, 25), Arrays.asList(lp.x, lp.y, lp.width, lp.height));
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
        c.value = "0";
        c.attachTo(p.layout, 0, f.form, box);
        assertSame(box, c.getView());
        assertEquals("Off", label.getText().toString());
    }

    @Test
    public void valueGoesToGlobalAndFormValues() {
        assertEquals("1", c.getValueString());
        c.setValue("0");
        assertFalse(c.control.isChecked());
        assertEquals("0", CDadosCarregados.globalValues[5]);
        assertEquals("0", f.form.formValues[7]);
        c.setValueInt(3);
        assertEquals("1", c.getValueString());
        assertEquals("1", CDadosCarregados.globalValues[5]);
        assertEquals("1", f.form.formValues[7]);
        c.primaryIndex = 1000;
        c.secondaryIndex = 100;
        c.setValueInt(0);
        assertEquals("1", CDadosCarregados.globalValues[5]);
        assertEquals("1", f.form.formValues[7]);
    }

    @Test
    public void valueParsing() {
        for (String on : new String[]{"2", "-1", "0.5", "0,5", " yes ", "abc", "true"}) {
            c.setValue(on);
            assertEquals(on, "1", c.getValueString());
        }
        for (String off : new String[]{"", "0", "0.0", "FALSE", "false", "no", " N o "}) {
            c.setValue(off);
            assertEquals(off, "0", c.getValueString());
        }
    }

    @Test
    public void userChangesAndFocusSendEvents() {
        assertTrue(events().isEmpty());                       // the value restored on creation
        c.control.performClick();
        c.control.performClick();
        c.focus();
        p.controls[1].focus();
        assertEquals(Arrays.asList("7:chk:X9", "7:chk:X8", "7:chk:X2", "7:chk:X3"), events());
        FormHost.clear();
        c.parseEvents("x8");
        c.control.performClick();
        c.control.performClick();
        c.focus();
        assertEquals(Arrays.asList("7:chk:X8"), events());
    }

    @Test
    public void changeFromCodeSendsNoEvent() {
        c.setValue("0");
        c.setValueInt(1);
        c.setValue("1");                                      // no change, no callback
        assertTrue(events().isEmpty());
        assertEquals("1", CDadosCarregados.globalValues[5]);
        c.control.performClick();
        assertEquals(Arrays.asList("7:chk:X9"), events());
    }

    @Test
    public void look() {
        c.setText("Accept");
        assertEquals("Accept", c.getText());
        c.setTextColor("#FF0000");
        assertEquals(0xFFFF0000, c.control.getCurrentTextColor());
        c.setBackColor("#00FF00");
        assertEquals(0xFF00FF00, ((ColorDrawable) c.control.getBackground()).getColor());
        c.setBorderStyle(BaseControl.BorderStyle.STANDARD);
        assertTrue(((ImageCheckBox) c.control).padded);
        c.setAlignment(BaseControl.Alignment.TOP_RIGHT);
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, c.control.getGravity());
        c.setFont("", 18, 18, 4);
        assertEquals(Typeface.BOLD_ITALIC, c.control.getTypeface().getStyle());
        assertEquals(18f, c.control.getTextSize(), 0);
        c.setEnabled(false);
        assertFalse(c.control.isEnabled());
        c.setVisible(false);
        assertEquals(View.INVISIBLE, c.getView().getVisibility());

        restyle(ButtonStyle.SWITCH);
        TextView label = c.labelView;
        assertEquals(0xFFFF0000, label.getCurrentTextColor());
        assertEquals(18f, label.getTextSize(), 0);
        assertEquals(0xFF00FF00, ((ColorDrawable) c.getView().getBackground()).getColor());
        assertTrue(((SwitchContainer) c.getView()).padded);
        assertFalse(c.control.isEnabled());
    }

    File png(String name, int w, int h) throws Exception {
        File file = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void onAndOffImages() throws Exception {
        CDadosCarregados.imagesFolder = tmp.getRoot().getPath();
        File on = png("on.png", 20, 10);
        png("off.png", 10, 20);
        c.setImages(true, "on.png", "off.png", true);
        assertEquals(on.getPath(), c.onImagePath);
        restyle(ButtonStyle.NORMAL);
        // no insets: the state images on the right, sized to the control height at the on aspect
        Drawable d = c.control.getCompoundDrawables()[2];
        assertSame(((ImageCheckBox) c.control).stateDrawable, d);
        assertEquals(new Rect(0, 0, 100, 50), d.getBounds());
        assertNull(c.control.getButtonDrawable());
        // a missing image gives a plain check box
        c.setImages(true, "none.png", "off.png", false);
        restyle(ButtonStyle.NORMAL);
        assertNull(c.control.getCompoundDrawables()[0]);
        assertNotNull(c.control.getButtonDrawable());
        // other styles show no images
        c.setImages(true, "on.png", "off.png", false);
        restyle(ButtonStyle.TOGGLE);
        assertNull(c.control.getCompoundDrawables()[0]);
    }

    Rect insets(int state) {
        Rect r = new Rect();
        ((StateListDrawable) c.control.getCompoundDrawables()[0]).getStateDrawable(state).getPadding(r);
        return r;
    }

    @Test
    public void imageBoxFitting() throws Exception {
        CDadosCarregados.imagesFolder = tmp.getRoot().getPath();
        png("on.png", 20, 10);
        png("off.png", 10, 20);
        c.setImages(true, "on.png", "off.png", false);
        // a 60 x 40 box at (10, 5) in the 100 x 50 control
        c.setImageGeometry(true, 10, 5, 60, 40, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        restyle(ButtonStyle.NORMAL);
        // mode 3 keeps each image's aspect: the wide on image is 60 x 30, the tall off image 20 x 40
        assertEquals(new Rect(10, 10, 30, 10), insets(0));
        assertEquals(new Rect(30, 5, 50, 5), insets(1));
        c.setImageScaleMode(2);
        c.applyLayout();
        assertEquals(new Rect(10, 5, 30, 5), insets(0));
        assertEquals(new Rect(10, 5, 30, 5), insets(1));
    }
}
