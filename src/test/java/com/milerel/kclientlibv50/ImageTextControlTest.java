/*
 * Exercises ImageTextControl on pages that FormFixture builds from MFPGD rows. Each page has a
 * label and a linked image/text control whose view is a container holding an image view and a
 * label. setUp loads page 1, then writes coloured PNGs into a temporary images folder and replaces
 * Picasso's singleton. The new instance has no memory cache, and its downloader reads URLs with
 * caching off. Tests check how paths resolve, the bitmap each scale mode draws, EXIF turning,
 * content URIs, and remote loads through a loopback HTTP server. They also cover stale downloads,
 * label styling, geometry and click events sent to FormHost. Static fields of CDadosCarregados and
 * Picasso are shared state that each setUp resets.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Cache;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** An image/text control (40 x 20 on green, linked to a label) on a page loaded from MFPGD rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTextControlTest {
    /**
     * These are the fill colours of the test images and the control's green back colour, compared
     * pixel by pixel with the drawn bitmaps.
     */
    static final int RED = Color.RED, BLUE = Color.BLUE, GREEN = Color.GREEN;
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    FormFixture f;
    CMyFormDlg form;
    ControlPage page;
    ImageTextControl c;
    HttpServer srv;
    /**
     * Counts the requests the local server handles, so a test can tell whether a download was
     * attempted.
     */
    final AtomicInteger hits = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        f = new FormFixture();
        form = f.form;
        c = load(f, 1);
        page = c.page;
        // The images are written after page 1 is loaded, so the first images that tests set are
        // already on disk when they do.
        setUp(form, tmp.getRoot());
        idle();
    }

    /** Loads page id: a label and, linked to it, the control "pic" with these columns too; returns pic. */
    static ImageTextControl load(FormFixture f, int id, String... pairs) {
        // The label has id 4 and order 1, so it comes before the control, whose PGDIDP of 4 links
        // it to this label.
        f.row(id, 0, 4, 1, 1, "PGDTXT", "Label");
        // Extra pairs are appended after the defaults. The fixture puts them into one
        // ContentValues, so a repeated column takes the later value.
        f.row(id, 0, 5, 11, 2, Stream.concat(Stream.of("PGDNOM", "pic", "PGDTXT", "hello", "PGDOPT", "X1,X18",
                "PGDIDP", "4", "PGDBCR", "#00FF00"), Stream.of(pairs)).toArray(String[]::new));
        // The single image/text control on the page. idle then runs the work the load posted to
        // the main looper.
        ImageTextControl c = f.load(id).imageTexts[0];
        idle();
        return c;
    }

    /** Writes the images, points the images folder at them, and gives Picasso no caches. */
    static void setUp(Context ctx, File dir) throws Exception {
        // Relative image paths resolve against this folder, as the later check of getImagePath
        // shows.
        CDadosCarregados.imagesFolder = dir.getPath();
        png(dir, "wide.png", 20, 10, RED);
        png(dir, "sq.png", 10, 10, BLUE);
        png(dir, "big.png", 400, 300, BLUE);
        // rot.png is 20 x 10, and the orientation tag asks viewers to turn it 90 degrees, which
        // makes it 10 wide when shown.
        ExifInterface exif = new ExifInterface(png(dir, "rot.png", 20, 10, RED).getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        // Picasso allows the singleton to be set only once, so the static field is cleared by
        // reflection before every test installs a fresh instance.
        java.lang.reflect.Field f = Picasso.class.getDeclaredField("singleton");
        f.setAccessible(true);
        f.set(null, null);
        // Cache.NONE forces each load to decode again. The downloader opens the URL with caches
        // off and reports the response as not cached, so every remote load reaches the local
        // server.
        Picasso.setSingletonInstance(new Picasso.Builder(ctx).memoryCache(Cache.NONE).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int policy) throws java.io.IOException {
                HttpURLConnection con = (HttpURLConnection) new URL(uri.toString()).openConnection();
                con.setUseCaches(false);
                return new Response(con.getInputStream(), false, con.getContentLength());
            }

            @Override
            public void shutdown() {
            }
        }).build());
    }

    @After
    public void tearDown() {
        if (srv != null)
            srv.stop(0);
        f.db.close();
    }

    static File png(File dir, String name, int w, int h, int color) throws Exception {
        // A one-colour ARGB bitmap of the given size is written as PNG, and the file is returned
        // so the caller can edit its EXIF tags.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void idle() {
        // Runs the tasks already due on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, letting time pass for Picasso's batches, until done. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Each round moves the looper clock 50 ms and sleeps 5 ms of real time so Picasso's worker
        // threads can post results. That is up to 2000 rounds, about 100 s of looper time, before
        // the assert fails the test.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    String serve(String name, Runnable during) throws Exception {
        byte[] body = Files.readAllBytes(new File(tmp.getRoot(), name).toPath());
        // Port 0 lets the system pick a free loopback port, which the returned URL then reads
        // back.
        srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        srv.createContext("/", ex -> {
            hits.incrementAndGet();
            // during runs before the response is sent, so a test can change state while a download
            // is still in flight.
            during.run();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        srv.start();
        return "http://127.0.0.1:" + srv.getAddress().getPort() + "/" + name;
    }

    ImageView image() {
        return (ImageView) c.imageView;
    }

    Bitmap shown() {
        // The image is drawn as the view's background, and getCurrent picks the drawable for the
        // present state, so pressing the view changes what this returns.
        return ((BitmapDrawable) c.imageView.getBackground().getCurrent()).getBitmap();
    }

    static AbsoluteLayout.LayoutParams lp(View v) {
        return (AbsoluteLayout.LayoutParams) v.getLayoutParams();
    }

    @Test
    public void attachMakesImageThenLabelInOneContainerAndDetachCancelsTheLoad() throws Exception {
        ControlLayout box = c.container;
        // The label row is child 0, so the control's container is child 1.
        assertSame(box, page.layout.getChildAt(1));
        assertEquals(1, box.getId());
        assertSame(c.imageView, box.getChildAt(0));
        assertEquals("hello", ((TextView) box.getChildAt(1)).getText().toString());
        // Attaching to an existing container reuses its children, so labelView is bound to the
        // label already there.
        c.attachTo(page.layout, 1, form, box);
        assertSame(box.getChildAt(1), c.labelView);
        c.setViewId(9);
        assertEquals(9, box.getId());

        // With the loader on, mode 3 hands the load to Picasso. Detaching right after must cancel
        // it.
        c.session.imageLoader = true;
        c.setScaleMode(3);
        c.setImagePath("wide.png");
        ImageView iv = image();
        assertTrue(c.detach());
        assertNull(c.getView());
        ImageView probe = new ImageView(form);
        // A fresh load of the same file finishing, plus another 500 ms, shows that Picasso had
        // time to deliver. The detached view still has no drawable.
        Picasso.with(form).load(new File(tmp.getRoot(), "wide.png")).into(probe);
        await(() -> probe.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(iv.getDrawable());
    }

    @Test
    public void imagesAreResolvedAndShownInEachScaleMode() throws Exception {
        c.setImagePath("sq.png");
        assertEquals(tmp.getRoot() + "/sq.png", c.getImagePath());
        c.basePath = "img/";
        // The leading backslash is dropped before the base path is joined, which gives
        // "img/x.png".
        c.setAltImagePath("\\x.png");
        assertEquals("img/x.png", c.altImagePath);
        c.basePath = "";
        c.setAltImagePath("");

        c.setImagePath("sq.png");                                   // top left on the back colour
        // The default mode draws a bitmap the width of the 40 x 20 control, with the 10 x 10 image
        // at the top left. Pixel (9,9) is inside the image and (10,5) is just past it.
        assertEquals(40, shown().getWidth());
        assertEquals(BLUE, shown().getPixel(9, 9));
        assertEquals(GREEN, shown().getPixel(10, 5));
        c.setScaleMode(2);                                          // stretched by the view
        c.loadImages();
        // Mode 2 keeps the bitmap at the image's own 10 pixel width.
        assertEquals(10, shown().getWidth());
        c.setScaleMode(3);                                          // fitted to 20 x 20, centred
        c.loadImages();
        // The square is scaled to 20 x 20 and centred, so it spans x 10 to 29. Columns 9 and 30
        // are green and the edges inside are blue.
        assertEquals(GREEN, shown().getPixel(9, 10));
        assertEquals(BLUE, shown().getPixel(10, 0));
        assertEquals(BLUE, shown().getPixel(29, 19));
        assertEquals(GREEN, shown().getPixel(30, 10));
        c.setScaleMode(4);                                          // unscaled, centred
        c.loadImages();
        // Unscaled and centred, the 10 x 10 image spans x 15 to 24 and y 5 to 14.
        assertEquals(GREEN, shown().getPixel(14, 5));
        assertEquals(BLUE, shown().getPixel(15, 5));
        assertEquals(GREEN, shown().getPixel(25, 14));
        c = load(f, 2, "PGDIMD", "5", "PGDIM1", "sq.png");          // zoomable, fitted
        assertTrue(c.imageView instanceof pelbero.eb.ZoomImageView);
        float[] m = new float[9];
        image().getImageMatrix().getValues(m);
        // The 10 x 10 image in a 40 x 20 view scales by the smaller ratio, 20/10 = 2, to 20 x 20.
        // It is then shifted (40 - 20) / 2 = 10 to the right.
        assertEquals(Arrays.toString(new float[]{2, 0, 10, 0, 2, 0, 0, 0, 1}), Arrays.toString(m));
        c.setImagePath("rot.png");                                  // turned by its EXIF orientation
        assertEquals(10, image().getDrawable().getIntrinsicWidth());
        // Robolectric's content resolver serves wide.png under this URI.
        shadowOf(form.getContentResolver()).registerInputStream(Uri.parse("content://pics/wide"),
                new FileInputStream(new File(tmp.getRoot(), "wide.png")));
        c.setImagePath("content://pics/wide");                      // a content URI
        assertEquals(20, image().getDrawable().getIntrinsicWidth());

        String big = tmp.getRoot() + "/big.png";
        // Both calls decode the 400 x 300 file for a 100 x 50 request. False gives a width of 100,
        // a sample of 4, while true gives 200, a sample of 2.
        assertEquals(100, c.decodeSampled(big, 100, 50, false).getWidth());
        assertEquals(200, c.decodeSampled(big, 100, 50, true).getWidth());
    }

    @Test
    public void rowGivesModesPressedImageBoxesWrapAndPath() throws Exception {
        CDadosCarregados.imagesFolder = "/nowhere";                 // the row's path finds the images
        c = load(f, 2, "PGDTPB", "3", "PGDIMD", "3", "PGDPTH", tmp.getRoot().getPath(), "PGDIM1", "wide.png",
                "PGDIM2", "sq.png", "PGDIMW", "20", "PGDIMH", "20", "PGDITX", "20", "PGDITW", "20", "PGDITH", "20",
                "PGDWRP", "2");
        // PGDIMW and PGDIMH give a 20 x 20 image box. wide.png, 20 x 10, is fitted into it and
        // centred vertically at y 5 to 14, so row 2 is green.
        assertEquals(20, shown().getWidth());
        assertEquals(GREEN, shown().getPixel(10, 2));               // wide.png fitted into the 20 x 20 box
        c.imageView.setPressed(true);
        // Pressing switches to the second image, sq.png, which fills the whole box.
        assertEquals(BLUE, shown().getPixel(10, 2));
        // The label takes its x from PGDITX, and PGDWRP 2 gives end ellipsis.
        assertEquals(20, lp(c.labelView).x);
        assertEquals(TextUtils.TruncateAt.END, c.labelView.getEllipsize());
    }

    @Test
    @Config(qualifiers = "land")
    public void layoutModeThreeTakesTheRowsPixelSet() {
        CDadosCarregados.layoutMode = 3;
        c = load(f, 2, "PGDIMW", "1", "PGDIX2", "2", "PGDIY2", "3", "PGDIW2", "4", "PGDIH2", "5", "PGDTX2", "6",
                "PGDTY2", "7", "PGDTW2", "8", "PGDTH2", "9");
        // In layout mode 3 under landscape qualifiers, the image takes its rectangle from PGDIX2
        // to PGDIH2 and the label from PGDTX2 to PGDTH2.
        assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9), Arrays.asList(lp(c.imageView).x, lp(c.imageView).y,
                lp(c.imageView).width, lp(c.imageView).height, lp(c.labelView).x, lp(c.labelView).y,
                lp(c.labelView).width, lp(c.labelView).height));
    }

    @Test
    public void alternateIsTheFallbackOrAMissingPressedImageAndExifTurnsTheImage() throws Exception {
        c.setAltImagePath("sq.png");
        c.setImagePath("gone.png");            // not "none.png": Robolectric's decodeFile makes a missing file
        // gone.png does not exist, so the alternate sq.png is drawn instead.
        assertEquals(BLUE, shown().getPixel(5, 5));
        c.setImagePath("rot.png");
        // The turned image is 10 wide and 20 tall at the top left, so (5,15) is red and (15,5) is
        // the green back colour.
        assertEquals(RED, shown().getPixel(5, 15));
        assertEquals(GREEN, shown().getPixel(15, 5));

        c = load(f, 2, "PGDTPB", "3");
        for (int mode : new int[]{3, 4, 0}) {                       // a missing pressed image
            c.setScaleMode(mode);
            c.setAltImagePath("sq.png");
            c.setImagePath("sq.png");
            c.setAltImagePath("none.png");
            c.setImagePath("wide.png");
            // The pressed image none.png is missing, yet the new wide.png must still show rather
            // than the earlier sq.png. Pixel (12,6) is inside the wide image in modes 3, 4 and 0.
            assertEquals("mode " + mode, RED, shown().getPixel(12, 6));
        }
    }

    @Test
    public void remoteImagesComeThroughPicassoOrImageLoadTask() throws Exception {
        String url = serve("wide.png", () -> { });
        c.setScaleMode(4);
        c.setImagePath(url);
        await(() -> image().getDrawable() != null);
        // A URL goes through Picasso into the image drawable, which leaves no background.
        assertNull(c.imageView.getBackground());
        // A URL is kept as given, not joined to the images folder.
        assertEquals(url, c.getImagePath());

        c = load(f, 2, "PGDIMD", "5", "PGDIM1", url);               // attaching loads it
        await(() -> image().getDrawable() != null);
        assertEquals(20, image().getDrawable().getIntrinsicWidth());
        // After a remote load, the zoomable control's path points at a file on disk.
        assertTrue(new File(c.getImagePath()).isFile());
    }

    @Test
    public void picassoServesModesTwoToFourWithTheLoaderUnlessPressedImages() throws Exception {
        c.setScaleMode(3);
        c.setImagePath("sq.png");
        assertNotNull(c.imageView.getBackground());
        // Without the loader, mode 3 draws into the background and sets no drawable.
        assertNull(image().getDrawable());
        c.session.imageLoader = true;
        c.setImagePath("wide.png");
        assertNull(c.imageView.getBackground());
        await(() -> image().getDrawable() != null);
        c.setScaleMode(0);
        c.setImagePath("wide.png");
        // Mode 0 is drawn into the background even with the loader on.
        assertNull(image().getDrawable());
        assertEquals(RED, shown().getPixel(5, 5));
        c = load(f, 2, "PGDTPB", "3", "PGDIMD", "3");
        c.session.imageLoader = true;
        c.setImagePath("sq.png");
        // With pressed images (PGDTPB 3), the background path is used despite the loader, so
        // (20,10) is blue.
        assertEquals(BLUE, shown().getPixel(20, 10));
    }

    @Test
    public void aSupersededDownloadChangesNothing() throws Exception {
        c = load(f, 2, "PGDIMD", "5");
        c.setImagePath("sq.png");
        Drawable d = image().getDrawable();
        // The server bumps the request counter while it answers, so the task's id goes stale
        // during the download.
        String url = serve("wide.png", () -> c.requestCounter.incrementAndGet());
        int id = c.requestCounter.get();
        // The id goes stale during this download, so the result is not applied. hits becomes 1.
        new ImageLoadTask(c, id, url, "").run();                    // superseded while downloading
        assertEquals(1, hits.get());
        // The id is already stale, so no request is made and hits stays 1.
        new ImageLoadTask(c, id, url, "").run();                    // superseded before
        assertEquals(1, hits.get());
        new ReloadCallback(new ImageLoadTask(c, id, url, "")).run();
        idle();
        // Running the task through ReloadCallback leaves the counter at id + 1, the path at sq.png
        // and the drawable unchanged.
        assertEquals(id + 1, c.requestCounter.get());
        assertEquals(tmp.getRoot() + "/sq.png", c.getImagePath());
        assertSame(d, image().getDrawable());
    }

    @Test
    public void calcInSampleSizeHalvesWhileBothOrEitherSideStaysAbove() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = 4000;
        o.outHeight = 3000;
        // In each case here, true gives half the sample size that false gives.
        assertEquals(2, ImageTextControl.calcInSampleSize(o, 1000, 500, true));
        assertEquals(4, ImageTextControl.calcInSampleSize(o, 1000, 500, false));
        assertEquals(1, ImageTextControl.calcInSampleSize(o, 1000, 5000, true));
        assertEquals(2, ImageTextControl.calcInSampleSize(o, 1000, 5000, false));
        o.outWidth = o.outHeight = -1;
        // Unknown dimensions of -1 give a sample of 1.
        assertEquals(1, ImageTextControl.calcInSampleSize(o, 1000, 500, false));
    }

    @Test
    public void labelTakesTextColourAlignmentFlagsAndFont() {
        TextView label = c.labelView;
        c.setText("two words");
        assertEquals("two words", c.getText());
        c.setTextColor("#0000FF");
        assertEquals(BLUE, label.getCurrentTextColor());
        c.setAlignment(BaseControl.Alignment.BOTTOM_RIGHT);
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, label.getGravity());
        c.fontSizes[0] = 5;
        c.fontStyle = 1;
        c.applyTextStyle();
        // fontSizes[0] is applied as a text size of 5, and fontStyle 1 makes the font bold.
        assertEquals(5f, label.getTextSize(), 0);
        assertTrue(label.getTypeface().isBold());
        c.setTextFlags(3);
        assertEquals(TextUtils.TruncateAt.END, label.getEllipsize());
        assertTrue(label.getMaxLines() > 1);
        // Flags 3 give end ellipsis, with as many lines as fit in the 20 pixel height.
        assertEquals(20 / label.getLineHeight(), label.getMaxLines());
        c.setTextFlags(0);
        assertNull(label.getEllipsize());

        c.detach();
        // Text set while detached is kept and applied to the label when the control is attached
        // again.
        c.setText("later");
        assertEquals("later", c.getText());
        c.attachTo(page.layout, 1, form, page.layout.getChildAt(1));
        assertEquals("later", label.getText().toString());
    }

    @Test
    public void geometryBorderBackColourAndVisibility() {
        c.setX(15);
        c.setY(7);
        c.setWidth(60);
        assertEquals(Arrays.asList(15, 7, 60, 20), Arrays.asList(lp(c.container).x, lp(c.container).y,
                lp(c.container).width, lp(c.container).height));
        // The image follows the container's new width.
        assertEquals(60, lp(c.imageView).width);
        c.setBorderStyle(BaseControl.BorderStyle.STANDARD);
        c.setHeight(30);
        assertTrue(c.container.drawBorder);
        assertEquals(30, lp(c.container).height);
        for (View v : new View[]{c.imageView, c.labelView})
            assertEquals(Arrays.asList(3, 2, 55, 26), Arrays.asList(lp(v).x, lp(v).y, lp(v).width, lp(v).height));
        c.setBackColor("#0000FF");
        assertEquals(BLUE, ((ColorDrawable) c.container.getBackground()).getColor());
        c.setVisible(false);
        // Hiding leaves the container invisible rather than gone.
        assertEquals(View.INVISIBLE, c.container.getVisibility());
    }

    @Test
    public void clickAndLongClickGoToTheHostAndTouchDimsTheControl() {
        c.container.performClick();
        c.imageView.performLongClick();
        idle();
        // Events are sent after idle as form id, control name and option. A click sends X1, a long
        // click sends X18, and both come from PGDOPT.
        assertEquals(Arrays.asList("7:pic:X1", "7:pic:X18"), FormHost.events());
        assertSame(c, form.currentControl);
        form.locked = true;
        c.container.performClick();
        form.locked = false;
        c.setEnabled(false);
        c.imageView.performClick();
        idle();
        // A locked form and a disabled control add no events.
        assertEquals(2, FormHost.events().size());

        c = load(f, 2, "PGDTPB", "2");
        View label = c.page.controls[0].getView();
        c.container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 10, 0));
        // PGDTPB 2 dims the container and its linked label to 0.8 while a touch is down inside.
        assertEquals(0.8f, c.container.getAlpha(), 0);
        assertEquals(0.8f, label.getAlpha(), 0);
        c.container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 25, 0));
        // Moving to y 25, below the 20 pixel height, restores full alpha.
        assertEquals(1f, c.container.getAlpha(), 0);
        assertEquals(1f, label.getAlpha(), 0);

        FormHost.clear();
        c = load(f, 3, "PGDIMD", "5");                              // the zoomable view clicks too
        c.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        c.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        // A down and up at the same point on the zoomable view sends a single click event.
        assertEquals(Arrays.asList("7:pic:X1"), FormHost.events());
    }
}

