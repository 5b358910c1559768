/*
 * Loads image/text controls, one fresh page per case through ImageTextControlTest.load, and prints
 * what each shows. Every case bumps id, so each load gets its own page and row. The cases cover
 * the view structure, local PNGs under each scale mode, the pressed alternate image, a
 * missing-image fallback, an EXIF-rotated file and sampled decoding. A loopback HTTP server then
 * serves wide.png for the remote cases. The last cases cover label wrapping, geometry, border,
 * visibility and the click, long-click and touch events sent to FormHost. The temporary image
 * folder is deleted at the end.
 */
package com.milerel.kclientlibv50;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Example: image/text controls on form pages loaded from the MFPGD table, each set up by its row,
 * showing PNG files it writes and one image from a loopback HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTextExample {

    /**
     * Reads the bitmap of the state currently drawn in the image view's background and reports its
     * size and pixel (5,5). Pixel (20,10) is read only when the width exceeds 20, because getPixel
     * throws for an x outside the bitmap.
     */
    static String shown(ImageTextControl c) {
        Bitmap b = ((BitmapDrawable) c.imageView.getBackground().getCurrent()).getBitmap();
        return b.getWidth() + "x" + b.getHeight() + " pixel(5,5)=#" + Integer.toHexString(b.getPixel(5, 5))
                + (b.getWidth() > 20 ? " pixel(20,10)=#" + Integer.toHexString(b.getPixel(20, 10)) : "");
    }

    @Test
    public void run() throws Exception {
        File dir = Files.createTempDirectory("images").toFile();
        FormFixture f = new FormFixture();
        ImageTextControlTest.setUp(f.form, dir);   // wide.png 20x10 red, sq.png 10x10 blue, rot.png, big.png
        // each page: a label and "pic" (40x20 on green, X1 and X18, linked to the label) with the columns given
        int id = 1;
        // id starts at 1 and is incremented before each later load, so no two cases share a page.
        ImageTextControl c = ImageTextControlTest.load(f, id);

        // 1. view
        System.out.println("attach: container " + c.getView().getClass().getSimpleName() + " id "
                + c.getView().getId() + ", child 0 " + c.container.getChildAt(0).getClass().getSimpleName()
                + ", child 1 " + c.container.getChildAt(1).getClass().getSimpleName());

        // 2. images (PGDIM1) in the row's scale mode (PGDIMD), under its path (PGDPTH) if any
        c = ImageTextControlTest.load(f, ++id, "PGDPTH", "img/", "PGDIM1", "sq.png");
        System.out.println("PGDPTH img/, PGDIM1 sq.png: " + c.getImagePath());
        // Each mode gets its own page with the same 10 x 10 sq.png, so only PGDIMD differs between
        // the printed results.
        for (int mode : new int[]{0, 2, 3, 4}) {
            c = ImageTextControlTest.load(f, ++id, "PGDIMD", "" + mode, "PGDIM1", "sq.png");
            System.out.println("scale mode " + mode + ": " + shown(c));
        }
        // the alternate image (PGDIM2) shows while pressed with PGDTPB 3, else stands in for a missing image
        c = ImageTextControlTest.load(f, ++id, "PGDTPB", "3", "PGDIMD", "3", "PGDIM1", "sq.png",
                "PGDIM2", "wide.png");
        // Pressing the image view switches the background's current state, so shown() reads the
        // drawable for the pressed state.
        c.imageView.setPressed(true);
        System.out.println("pressed, alternate wide.png: " + shown(c));
        c = ImageTextControlTest.load(f, ++id, "PGDIM1", "gone.png", "PGDIM2", "wide.png");
        System.out.println("gone.png, falls back to wide.png: " + shown(c));
        c = ImageTextControlTest.load(f, ++id, "PGDIM1", "rot.png");
        System.out.println("rot.png (20x10 red, EXIF 90 degrees), top left: " + shown(c) + " pixel(15,5)=#"
                + Integer.toHexString(((BitmapDrawable) c.imageView.getBackground().getCurrent()).getBitmap().getPixel(15, 5)));
        // Only outWidth and outHeight are set, as if a 4000 x 3000 image had been measured.
        // Against 1000 x 500 the width ratio is 4 and the height ratio is 6, and the fit flag
        // decides which ratio the sample size follows.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = 4000;
        o.outHeight = 3000;
        System.out.println("calcInSampleSize(4000x3000, 1000x500): fit " + ImageTextControl.calcInSampleSize(o, 1000, 500, true)
                + ", not fit " + ImageTextControl.calcInSampleSize(o, 1000, 500, false)
                + "; decodeSampled(big.png 400x300, 100x50) width " + c.decodeSampled(dir + "/big.png", 100, 50, false).getWidth());

        // 3. remote images
        byte[] body = Files.readAllBytes(new File(dir, "wide.png").toPath());
        HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets wide.png's bytes with a 200 status and an exact content length.
        // Closing the exchange ends the response.
        srv.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        srv.start();
        String url = "http://127.0.0.1:" + srv.getAddress().getPort() + "/wide.png";
        // remote and zoom are new variables so the await lambdas can capture them. The loads
        // finish asynchronously, so await polls until the image view has a drawable.
        ImageTextControl remote = ImageTextControlTest.load(f, ++id, "PGDIMD", "3", "PGDIM1", url);
        ImageTextControlTest.await(() -> ((ImageView) remote.imageView).getDrawable() != null);
        System.out.println("mode 3 " + url + " through Picasso: " + ((ImageView) remote.imageView).getDrawable()
                .getClass().getSimpleName());
        ImageTextControl zoom = ImageTextControlTest.load(f, ++id, "PGDIMD", "5", "PGDIM1", url);
        ImageTextControlTest.await(() -> ((ImageView) zoom.imageView).getDrawable() != null);
        System.out.println("mode 5 through ImageLoadTask: " + zoom.imageView.getClass().getName() + " shows "
                + ((ImageView) zoom.imageView).getDrawable().getIntrinsicWidth() + " px wide, imagePath "
                + zoom.getImagePath());
        // stop(0) closes the server at once, without waiting for open exchanges.
        srv.stop(0);

        // 4. label, wrapped with ellipsis (PGDWRP 3), with the row's image and label boxes (PGDIMX..PGDITH)
        c = ImageTextControlTest.load(f, ++id, "PGDWRP", "3", "PGDIMW", "20", "PGDIMH", "20", "PGDITX", "20",
                "PGDITW", "20", "PGDITH", "20");
        c.setText("two words");
        c.setTextColor("#0000FF");
        c.setAlignment(BaseControl.Alignment.CENTER);
        System.out.println("label: " + c.getText() + ", colour #" + Integer.toHexString(c.labelView.getCurrentTextColor())
                + ", gravity " + c.labelView.getGravity() + ", ellipsis " + c.labelView.getEllipsize()
                + ", lines " + c.labelView.getMaxLines() + ", image width " + c.imageView.getLayoutParams().width
                + ", label x " + ((android.widget.AbsoluteLayout.LayoutParams) c.labelView.getLayoutParams()).x);

        // 5. geometry and look
        c = ImageTextControlTest.load(f, ++id);
        // The container's left is read before its layout params x, so the print shows both the
        // laid-out position and the new x.
        c.setX(15);
        c.setWidth(60);
        c.setBorderStyle(BaseControl.BorderStyle.STANDARD);
        c.setVisible(false);
        System.out.println("geometry: container x " + c.container.getLeft() + "->" + ((android.widget.AbsoluteLayout.LayoutParams)
                c.container.getLayoutParams()).x + ", image width " + c.imageView.getLayoutParams().width
                + ", image x " + ((android.widget.AbsoluteLayout.LayoutParams) c.imageView.getLayoutParams()).x
                + ", visibility " + c.container.getVisibility());
        // Visibility is restored so the events below are sent to a visible control.
        c.setVisible(true);

        // 6. events
        c.container.performClick();
        c.imageView.performLongClick();
        c = ImageTextControlTest.load(f, ++id, "PGDTPB", "2");   // dimmed while touched
        // The event has down and event times of 0, action ACTION_DOWN, position (5, 5) and no meta
        // state. It is dispatched without an ACTION_UP, so the container stays touched for the
        // alpha reads.
        c.container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ImageTextControlTest.idle();
        System.out.println("events sent to the host: " + FormHost.events() + ", alpha while pressed "
                + c.container.getAlpha() + ", label alpha " + c.page.controls[0].getView().getAlpha());
        f.db.close();
        for (File x : dir.listFiles())
            x.delete();
        dir.delete();
    }
}
