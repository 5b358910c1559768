/*
 * Runs check boxes from loaded form pages through their three row styles, value handling, events,
 * look and on/off images, printing what each step yields. Rows are added to one FormFixture and
 * each page is loaded from them, so later rows and loads reuse the same form and database. The
 * steps run in order on the same controls: the switch box from page 1 is changed by the value,
 * event and look steps in turn. The last step writes two PNG files to a temporary directory,
 * points CDadosCarregados.imagesFolder at it, and removes them at the end.
 */
package com.milerel.kclientlibv50;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Example: check boxes in loaded form pages, in the three styles their rows give, with value, events,
 * look and the row's on/off images.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckBoxExample {
    ControlPage page;
    CheckBoxControl box;

    /**
     * Writes a w x h ARGB_8888 bitmap as a PNG so the image rows have real files to load. PNG is
     * lossless, so the quality value of 100 has no effect.
     */
    static void png(File file, int w, int h) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void run() throws Exception {
        // With touch mode off, the focus() calls in step 3 can move focus to views that only take
        // focus outside touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        FormFixture f = new FormFixture();
        // 1. the view in its row's style (PGDTPB 1 NORMAL, 2 TOGGLE, 3 SWITCH) and texts (PGDTX1, PGDTX0)
        f.row(2, 0, 10, 3, 0, "PGDTPB", "1");
        f.row(2, 0, 11, 3, 1, "PGDTPB", "2", "PGDDFV", "1");
        ControlPage styles = f.load(2);
        System.out.println("NORMAL view: " + styles.aCheckBoxes[0].getView().getClass().getSimpleName());
        System.out.println("TOGGLE view: " + styles.aCheckBoxes[1].getView().getClass().getSimpleName()
                + " showing " + ((TextView) styles.aCheckBoxes[1].getView()).getText());
        // PGDDFD 5 and PGDSFD 7 are the slots read back after setValueInt below, as global value 5
        // and form value 7. PGDOPT lists the X codes that step 3 watches for.
        f.row(1, 0, 12, 3, 0, "PGDNOM", "agree", "PGDTPB", "3", "PGDTX1", "Yes", "PGDTX0", "No", "PGDDFV", "yes",
                "PGDDFD", "5", "PGDSFD", "7", "PGDOPT", "X2;X3;X8;X9", "PGDWDT", "100", "PGDHGT", "50");
        f.row(1, 0, 13, 2, 1, "PGDNOM", "note", "PGDIPT", "1");
        page = f.load(1);
        box = page.aCheckBoxes[0];
        SwitchContainer sc = (SwitchContainer) box.getView();
        // The x is read from the container's layout params, so the print shows whether setX moved
        // the whole switch container.
        box.setX(30);
        System.out.println("SWITCH view: " + sc.getClass().getSimpleName() + " holding "
                + sc.getChildAt(0).getClass().getSimpleName() + " and label \""
                + ((TextView) sc.getChildAt(1)).getText() + "\", x after setX(30): "
                + ((AbsoluteLayout.LayoutParams) sc.getLayoutParams()).x);
        // Detaching and then attaching the same container puts the box back on the page layout, so
        // the later steps work on a box that is on screen.
        box.detach();
        System.out.println("after detach getView: " + box.getView());
        box.attachTo(page.layout, 0, f.form, sc);

        // 2. value
        for (String v : new String[]{"2", "0.0", " no ", "abc", ""}) {
            box.setValue(v);
            System.out.println("setValue(\"" + v + "\") -> getValueString " + box.getValueString());
        }
        // The value goes to the slots the row named, so both stores are printed to show where it
        // landed.
        box.setValueInt(1);
        System.out.println("setValueInt(1) -> global value 5 = " + CDadosCarregados.globalValues[5]
                + ", form value 7 = " + f.form.formValues[7]);

        // 3. events: none from code, X8/X9 on a user's change, X2/X3 on focus
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("events after changes from code: " + FormHost.events());
        // Two clicks toggle the box and back, as a user would. Focusing the box and then the
        // second control moves focus in and out of it.
        box.control.performClick();
        box.control.performClick();
        box.focus();
        page.controls[1].focus();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("events after two clicks and a focus in and out: " + FormHost.events());

        // 4. look
        box.setTextColor("#0000FF");
        box.setBackColor("#FFFF00");
        box.setBorderStyle(BaseControl.BorderStyle.STANDARD);
        box.setEnabled(false);
        // %08X prints the alpha byte as well, so a fully opaque colour shows as FF followed by its
        // RGB.
        System.out.printf("SWITCH look: label colour %08X, background %08X, framed %b, enabled %b%n",
                box.labelView.getCurrentTextColor(), ((ColorDrawable) sc.getBackground()).getColor(),
                sc.padded, box.control.isEnabled());
        // The rest of this step changes the NORMAL box loaded from page 2, not the switch.
        box = styles.aCheckBoxes[0];
        box.setText("I agree");
        box.setVisible(false);
        System.out.println("NORMAL look: text \"" + box.getText() + "\", visibility " + box.getView().getVisibility());

        // 5. the row's on and off images (PGDIM1, PGDIM2), fitted into its 60 x 40 image box keeping their
        // aspects (PGDIMD 3), with the text box from x 70 (PGDITX)
        File dir = File.createTempFile("images", "");
        dir.delete();
        dir.mkdir();
        png(new File(dir, "on.png"), 20, 10);
        png(new File(dir, "off.png"), 10, 20);
        CDadosCarregados.imagesFolder = dir.getPath();
        // Keeping the aspect ratio, a 20 x 10 image scaled to fit 60 x 40 is 60 x 30 (factor 3,
        // limited by the width), and a 10 x 20 image is 20 x 40 (factor 2, limited by the height).
        f.row(3, 0, 14, 3, 0, "PGDIM1", "on.png", "PGDIM2", "off.png", "PGDWDT", "100", "PGDHGT", "50",
                "PGDIMX", "10", "PGDIMY", "5", "PGDIMW", "60", "PGDIMH", "40", "PGDITX", "70", "PGDIMD", "3");
        box = f.load(3).aCheckBoxes[0];
        StateListDrawable states = (StateListDrawable) box.control.getCompoundDrawables()[0];
        Rect on = new Rect(), off = new Rect();
        // getStateDrawable takes indices in the order the states were added. getPadding fills the
        // Rect with the drawable's insets, so the printed Rects show where each image sits.
        states.getStateDrawable(0).getPadding(on);
        states.getStateDrawable(1).getPadding(off);
        System.out.println("image insets in the 100 x 50 box: on (20 x 10) " + on + ", off (10 x 20) " + off);
        // Closing the database and deleting the images and their folder leaves nothing behind from
        // the run.
        f.db.close();
        for (File img : dir.listFiles())
            img.delete();
        dir.delete();
    }
}
