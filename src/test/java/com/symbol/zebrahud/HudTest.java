/*
 * Robolectric tests drive Hud through an activity's lifecycle against a HudService created in the
 * test, whose Glasses binder records sent frames, clears and registered callbacks. The binder can
 * also fake attach and detach, camera frames and IMU samples. setUp puts Hud's static fields back
 * to their starting values by reflection, sets the device brand, builds an activity and routes
 * binds for HudService to that binder. Most tests call connect() first, then send content or raise
 * binder events and run the main looper before checking what reached the listener or the binder.
 */
package com.symbol.zebrahud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.symbol.zebrahudservice.R;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import lib.hudservice.DeviceInfo;
import lib.hudservice.HUD_CommandBYTE;
import lib.hudservice.HudService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class HudTest {
    /**
     * Most of the state read back through hud lives in static fields, which setUp resets with
     * field(...).set(null, ...).
     */
    private final Hud hud = new Hud();
    /**
     * Both lists keep every value in arrival order, so a test reads its last entry as the current
     * state.
     */
    private final List<byte[]> images = new ArrayList<>();
    private final List<Boolean> connected = new ArrayList<>();
    private Bitmap captured;
    private ImuData imu;
    private Activity activity;
    /**
     * The binder returned by HudService.onBind; tests read frames(), clears() and callbackCount()
     * from it and call attach, cameraFrame and imuSample on it to play the glasses.
     */
    private HudService.Glasses glasses;

    /**
     * Stores whatever Hud reports, so assertions can compare it with what the binder received.
     */
    private final Hud.Listener listener = new Hud.Listener() {
        @Override public void onImageUpdated(byte[] image) { images.add(image); }
        @Override public void onCameraCapture(Bitmap image) { captured = image; }
        @Override public void onConnected(boolean c) { connected.add(c); }
    };

    /**
     * getDeclaredField finds only fields declared on Hud itself, and setAccessible lets setUp and
     * tests write its private static fields.
     */
    private static Field field(String name) throws Exception {
        Field f = Hud.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Hud's shared state outlives a test in the same sandbox: start each from a fresh process's. */
    @Before
    public void setUp() throws Exception {
        // Name and value alternate in one array; the loop below reads index i as the field name
        // and i + 1 as its value, so "allowed" gets false and "brightness" gets a new
        // AtomicInteger(-1).
        Object[] fresh = {"allowed", false, "explicitInit", false, "activeView", null, "displayOn", true,
                "brightness", new AtomicInteger(-1), "scale", HudScale.HUD_SCALE_100, "crcLastSaveImage", 0L,
                "brightnessReapply", false, "deviceInfo", new DeviceInfo()};
        // globalUsbService is emptied through its AtomicReference rather than replaced, since only
        // its content is reset.
        for (int i = 0; i < fresh.length; i += 2) field((String) fresh[i]).set(null, fresh[i + 1]);
        ((AtomicReference<?>) field("globalUsbService").get(null)).set(null);
        // "Acme" passes Hud's brand check, which brandCheckIsACaseSensitiveSubstringMatch shows to
        // be a case-sensitive substring match.
        ShadowBuild.setBrand("Acme");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registering the binder with the shadow application makes Hud's bindService for
        // HudService connect to this same glasses object.
        glasses = (HudService.Glasses) Robolectric.setupService(HudService.class).onBind(null);
        shadowOf(activity.getApplication())
                .setComponentNameAndServiceForBindService(new ComponentName(activity, HudService.class), glasses);
    }

    /**
     * Runs every task queued on the main looper, so posted listener calls have arrived before a
     * test asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * onStart binds and onResume hands over the listener; idle() then delivers the connection and
     * its onConnected(true).
     */
    private void connect() {
        hud.onStart(activity);
        hud.onResume(activity, listener);
        idle();
    }

    /**
     * Throws if nothing has been sent yet, so callers use it only after a send.
     */
    private byte[] lastFrame() {
        return glasses.frames().get(glasses.frames().size() - 1);
    }

    @Test
    public void lifecycleBindsFollowsTheGlassesAndLetsGo() {
        // After connect one callback is registered with the glasses, and detach and reattach each
        // reach the listener once the looper runs.
        connect();
        assertEquals(1, glasses.callbackCount());
        assertTrue(hud.isHudConnected());
        assertEquals(true, connected.get(connected.size() - 1));

        glasses.attach(false);
        idle();
        assertFalse(hud.isHudConnected());
        assertEquals(false, connected.get(connected.size() - 1));
        glasses.attach(true);
        idle();
        assertEquals(true, connected.get(connected.size() - 1));

        int frames = glasses.frames().size();
        // Stopping sends exactly one more frame, unregisters the callback and drops the
        // connection.
        hud.onStop(activity, true);
        idle();
        assertEquals(frames + 1, glasses.frames().size());
        assertEquals(0, glasses.callbackCount());
        assertFalse(hud.isHudConnected());

        // After init the binding comes back with onStart alone, without onResume; deinit
        // unregisters at once, with no idle() needed.
        hud.init(activity.getApplication(), true);
        idle();
        hud.onStart(activity);
        idle();
        assertEquals(1, glasses.callbackCount());
        assertTrue(hud.isHudConnected());
        hud.deinit(activity.getApplication());
        assertEquals(0, glasses.callbackCount());
        assertFalse(hud.isHudConnected());
    }

    @Test
    public void brandCheckIsACaseSensitiveSubstringMatch() {
        // "acme" does not contain "Acme", so no binding happens and the content calls return null;
        // "BigAcmeCo" does contain it and connects.
        ShadowBuild.setBrand("acme");
        connect();
        assertEquals(0, glasses.callbackCount());
        assertNull(hud.createHudView(R.layout.hud_screen_message));
        assertNull(hud.showMessage("m", "t"));
        hud.onStop(activity, true);

        ShadowBuild.setBrand("BigAcmeCo");
        connect();
        assertEquals(1, glasses.callbackCount());
        assertNotNull(hud.showMessage("m", "t"));
    }

    @Test
    public void sendsEachKindOfContentAsJpegFrames() {
        connect();
        View view = hud.createHudView(R.layout.hud_screen_message);
        byte[] sent = hud.sendHudView(view);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the returned bytes are the encoded
        // frame, and the glasses received the same bytes.
        assertEquals((byte) 0xFF, sent[0]);
        assertEquals((byte) 0xD8, sent[1]);
        assertArrayEquals(sent, lastFrame());
        // onImageUpdated arrives only after the looper runs, although the frame already reached
        // the glasses.
        idle();
        assertArrayEquals(sent, images.get(images.size() - 1));

        Bitmap bmp = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFFFFFFFF);
        byte[] image = hud.sendBitmap(bmp);
        assertArrayEquals(image, lastFrame());
        // A null bitmap, or a header of null with only a subheader, returns null and sends
        // nothing, so four frames stay: view, bitmap, message and this header frame.
        assertNull(hud.sendBitmap(null));
        byte[] message = hud.showMessage("one", "t");
        assertArrayEquals(message, lastFrame());
        assertArrayEquals(hud.sendJim("h", null, "t", "f"), lastFrame());
        assertNull(hud.sendJim(null, "subheader alone", null, null));
        assertEquals(4, glasses.frames().size());

        // sendCachedImage forwards the given array itself, not a new encoding, which assertSame
        // checks.
        hud.sendCachedImage(image);
        assertSame(image, lastFrame());
        hud.clearHudDisplay();
        assertEquals(1, glasses.clears());
    }

    @Test
    public void scaleRedrawsTheViewAndBrightnessFollowsTheGlasses() throws Exception {
        connect();
        // With no view shown yet setScale returns false; once a view is shown, 82 is stored as 85,
        // the margin view gets padding 48 left and 30 top, and the view is sent again as one new
        // frame.
        assertFalse(hud.setScale(82));
        View view = hud.createHudView(R.layout.hud_screen_message);
        hud.sendHudView(view);
        int frames = glasses.frames().size();
        assertTrue(hud.setScale(82));
        assertEquals(85, hud.getScale());
        View margin = view.findViewById(R.id.zebra_hud_margin);
        assertEquals(48, margin.getPaddingLeft());
        assertEquals(30, margin.getPaddingTop());
        assertEquals(frames + 1, glasses.frames().size());

        assertEquals(100, hud.getBrightness());
        // The level is read back only after the glasses report it, so idle() comes first: 60
        // becomes 75.
        assertTrue(hud.setBrightness(60));
        idle();
        assertEquals(75, hud.getBrightness());
        hud.hudOn(false);
        idle();
        assertFalse(hud.isHudOn());
        // Sending a view while the display is off turns it back on.
        hud.sendHudView(view);
        idle();
        assertTrue(hud.isHudOn());
        // no level reported yet: turning on sends none (the glasses refuse -1)
        field("brightness").set(null, new AtomicInteger(-1));
        hud.hudOn(true);
        idle();
        assertEquals(0, hud.getBrightness());

        // Once the glasses are detached setBrightness returns false.
        glasses.attach(false);
        assertFalse(hud.setBrightness(60));
    }

    @Test
    public void scaleAndBrightnessSteps() {
        connect();
        // Each pair is requested value and stored value: scale goes up to the next multiple of 5
        // and is kept between 80 and 100, so 81 gives 85, 94 gives 95, -5 gives 80 and 150 gives
        // 100.
        int[][] scales = {{-5, 80}, {80, 80}, {81, 85}, {90, 90}, {94, 95}, {96, 100}, {150, 100}};
        for (int[] s : scales) {
            hud.setScale(s[0]);
            assertEquals(s[0] + "%", s[1], hud.getScale());
        }
        // Brightness goes up to the next quarter from 25 to 100, so 26 gives 50, 51 gives 75 and
        // -5 gives 25.
        int[][] levels = {{-5, 25}, {25, 25}, {26, 50}, {50, 50}, {51, 75}, {75, 75}, {76, 100}};
        for (int[] b : levels) {
            hud.setBrightness(b[0]);
            idle();
            assertEquals(b[0] + "%", b[1], hud.getBrightness());
        }
    }

    @Test
    public void operationModeCameraMicAndImu() {
        connect();
        assertEquals(ZebraHud.OperationMode.NORMAL, hud.getOperationMode());
        hud.setOperationMode(ZebraHud.OperationMode.SCREEN_MIRRORING);
        assertEquals(ZebraHud.OperationMode.SCREEN_MIRRORING, hud.getOperationMode());

        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // While the camera is off a capture request followed by a frame delivers nothing; after
        // cameraOn(true) the same bitmap instance reaches onCameraCapture.
        hud.cameraStartCapture();
        glasses.cameraFrame(bmp);
        idle();
        assertNull(captured);
        hud.cameraOn(true);
        assertTrue(hud.isCameraOn());
        hud.cameraStartCapture();
        glasses.cameraFrame(bmp);
        idle();
        assertSame(bmp, captured);

        hud.micOn(true);
        assertTrue(hud.isMicOn());

        hud.startImu(data -> imu = data);
        assertTrue(hud.getImuStatus());
        // The timestamp and the two axis arrays come through unchanged into ImuData; onPause stops
        // the IMU stream.
        glasses.imuSample(7, new float[] {0, 0, 9.8f}, new float[] {1, 2, 3});
        idle();
        assertEquals(7, imu.getTimestamp());
        assertEquals(9.8f, imu.getAccel()[2], 0);
        assertEquals(3f, imu.getGyro()[2], 0);
        hud.onPause(activity);
        assertFalse(hud.getImuStatus());
    }

    @Test
    public void deviceInfoIsJsonOfWhatTheGlassesReport() {
        glasses.info.manufacturer = "Acme";
        glasses.info.firmwareVersion = "1.2";
        connect();
        // The JSON holds the two reported values, in this order.
        assertEquals("{\"manufacturer\":\"Acme\",\"firmwareVersion\":\"1.2\"}", hud.getDeviceInfo());
    }

    @Test
    public void malformedServiceJsonKeepsTheLastState() throws Exception {
        glasses.info.manufacturer = "Acme";
        connect();
        hud.startImu(data -> imu = data);
        String info = hud.getDeviceInfo();
        // Each malformed payload goes straight into Hud's callback and is dropped, so device info,
        // brightness 100, display on and the missing IMU sample all stay as they were.
        hud.getCallback().onInfo(HUD_CommandBYTE.HC_DEV_INFO.value, "{oops");
        hud.getCallback().onSettings(HUD_CommandBYTE.HC_DEV_SETTINGS.value, "[");
        hud.getCallback().onDisplay(HUD_CommandBYTE.HC_DISP_BRT.value, "[1]");
        hud.getCallback().onDisplay(HUD_CommandBYTE.HC_DISP_ON.value, "on");
        hud.getCallback().onImuData(HUD_CommandBYTE.HC_IMU_DATA.value, " }{ ");
        idle();
        assertEquals(info, hud.getDeviceInfo());
        assertEquals(100, hud.getBrightness());
        assertTrue(hud.isHudOn());
        assertNull(imu);
    }

    @Test
    public void savesAndCastsEachNewFrameOnce() throws Exception {
        BlockingQueue<String[]> posts = new ArrayBlockingQueue<>(4);
        // Port 0 makes the server pick a free port, which is then written into hudcast.json; the
        // body is read as ISO-8859-1, one char per byte, so the JPEG bytes can be found in it as a
        // substring.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/up", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            posts.add(new String[] {ex.getRequestHeaders().getFirst("UID"),
                    new String(body, StandardCharsets.ISO_8859_1)});
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        try {
            String home = FileUtil.INSTANCE.getHomeDirectory(activity);
            File dir = new File(home, "hud");
            // With the hud directory present each new frame is saved there, and hudcast.json gives
            // the upload URL and the UID header value.
            assertTrue(dir.mkdirs());
            Files.writeString(new File(home, "hudcast.json").toPath(),
                    "{\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/up\",\"uid\":\"u-1\"}");
            connect();

            byte[] sent = hud.showMessage("saved", "t");
            // poll returns null on timeout, so a missing upload fails the test at post[0].
            String[] post = posts.poll(10, TimeUnit.SECONDS);
            assertEquals("u-1", post[0]);
            assertTrue(post[1].contains(new String(sent, StandardCharsets.ISO_8859_1)));
            File[] saved = dir.listFiles();
            assertEquals(1, saved.length);
            // The name holds date, time and milliseconds, and the Exif description uses the device
            // brand.
            assertTrue(saved[0].getName().matches("\\d{8}T\\d{6}\\.\\d{3}\\.jpg"));
            android.media.ExifInterface exif = new android.media.ExifInterface(saved[0].getPath());
            assertEquals("Acme HUD screen capture", exif.getAttribute("ImageDescription"));
            assertTrue(exif.getAttribute("DateTime").matches("\\d{4}:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d"));

            // Resending identical bytes adds no file; the 2 ms pause gives the changed array a
            // different millisecond name, so it is saved as a second file and uploaded again.
            hud.sendCachedImage(sent);
            assertEquals(1, dir.listFiles().length);
            Thread.sleep(2);
            hud.sendCachedImage(Arrays.copyOf(sent, sent.length + 1));
            assertEquals(2, dir.listFiles().length);
            assertNotNull(posts.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }
}
