/*
 * Drives Hud from a Robolectric activity against a HudService binder and a local HTTP endpoint,
 * printing each result. The bound service is set to the service's own Glasses binder, which
 * records the frames and clears it receives and lets the run push camera frames and IMU samples.
 * hudcast.json in the home directory names the loopback /cast URL and a UID. A latch counts down
 * when a cast request arrives, and the run waits on it. Calls follow the lifecycle: onStart and
 * onResume before sending views, messages and bitmaps, then settings, camera, mic and IMU, and
 * onPause and onStop last. The main looper is idled after each phase so posted callbacks run.
 */
package com.symbol.zebrahud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.symbol.zebrahudservice.R;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import lib.hudservice.HudService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

/** Example: an activity showing content on the glasses (the service stand-in) and casting it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HudExample {

    /**
     * Runs every task queued on the main looper, which is how posted binder and listener callbacks
     * get delivered in this run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        ShadowBuild.setBrand("Acme"); // an allowed device's brand
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Binding the service by hand returns its Glasses binder. Registering that binder for the
        // component makes the activity's bindService get the same object, so the run can inspect
        // and drive it.
        HudService.Glasses glasses = (HudService.Glasses) Robolectric.setupService(HudService.class).onBind(null);
        glasses.info.manufacturer = "Acme";
        glasses.info.firmwareVersion = "1.2";
        shadowOf(activity.getApplication())
                .setComponentNameAndServiceForBindService(new ComponentName(activity, HudService.class), glasses);

        CountDownLatch cast = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each cast request prints its body size and UID header and gets a 200 reply. A length of
        // -1 tells HttpServer to send no body. The countdown releases the await near the end.
        server.createContext("/cast", ex -> {
            System.out.println("cast received: " + ex.getRequestBody().readAllBytes().length + " bytes, UID "
                    + ex.getRequestHeaders().getFirst("UID"));
            ex.sendResponseHeaders(200, -1);
            ex.close();
            cast.countDown();
        });
        server.start();
        // The hud folder is made beforehand, and its file count is printed later. The JSON's url
        // points at this server's /cast context.
        String home = FileUtil.INSTANCE.getHomeDirectory(activity);
        new File(home, "hud").mkdirs();
        Files.writeString(new File(home, "hudcast.json").toPath(),
                "{\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/cast\",\"uid\":\"example\"}");

        Hud hud = new Hud();
        hud.onStart(activity);
        hud.onResume(activity, new Hud.Listener() {
            @Override public void onImageUpdated(byte[] image) { System.out.println("onImageUpdated: " + image.length + " bytes"); }
            @Override public void onCameraCapture(Bitmap image) { System.out.println("onCameraCapture: " + image.getWidth() + "x" + image.getHeight()); }
            @Override public void onConnected(boolean connected) { System.out.println("onConnected: " + connected); }
        });
        // Idling after onResume lets the connection callbacks run before isHudConnected is read.
        idle();
        System.out.println("isHudConnected: " + hud.isHudConnected());

        System.out.println("sendHudView: " + hud.sendHudView(hud.createHudView(R.layout.hud_screen_interrupted)).length + " bytes");
        System.out.println("showMessage: " + hud.showMessage("Pick 3 items", "Aisle 7").length + " bytes");
        System.out.println("sendJim: " + hud.sendJim("Order 42", "Bin A", "Pick 3", "Next: aisle 8").length + " bytes");
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        System.out.println("sendBitmap (red): " + hud.sendBitmap(red).length + " bytes");
        System.out.println("setScale(82): " + hud.setScale(82) + ", getScale: " + hud.getScale());
        hud.clearHudDisplay();
        System.out.println("frames on the glasses: " + glasses.frames().size() + ", clears: " + glasses.clears());
        // Each frame is decoded back into a bitmap. The count takes only the RGB bits, so alpha
        // does not matter. For an even height h, length / 2 is the start of row h / 2, and adding
        // width / 2 gives the centre pixel: in a 4 x 4 frame, 8 + 2 = index 10, row 2, column 2.
        for (byte[] frame : glasses.frames()) {
            Bitmap sent = BitmapFactory.decodeByteArray(frame, 0, frame.length);
            int[] pixels = new int[sent.getWidth() * sent.getHeight()];
            sent.getPixels(pixels, 0, sent.getWidth(), 0, 0, sent.getWidth(), sent.getHeight());
            long lit = Arrays.stream(pixels).filter(p -> (p & 0xFFFFFF) != 0).count();
            System.out.printf("  frame: %d bytes, %dx%d, centre pixel #%06X, %d pixels not black%n", frame.length,
                    sent.getWidth(), sent.getHeight(), pixels[pixels.length / 2 + sent.getWidth() / 2] & 0xFFFFFF, lit);
        }
        idle();

        System.out.println("setBrightness(60): " + hud.setBrightness(60));
        hud.hudOn(false);
        idle();
        System.out.println("getBrightness: " + hud.getBrightness() + ", isHudOn: " + hud.isHudOn());

        hud.setOperationMode(ZebraHud.OperationMode.SCREEN_MIRRORING);
        System.out.println("getOperationMode: " + hud.getOperationMode());
        hud.setOperationMode(ZebraHud.OperationMode.NORMAL);
        hud.cameraOn(true);
        hud.cameraStartCapture();
        glasses.cameraFrame(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        hud.micOn(true);
        System.out.println("isCameraOn: " + hud.isCameraOn() + ", isMicOn: " + hud.isMicOn());
        // The listener prints the timestamp and the third accelerometer value of each sample.
        // imuSample below sends one sample with z at 9.81.
        hud.startImu(imu -> System.out.println("onImuData: t=" + imu.getTimestamp() + " accel z=" + imu.getAccel()[2]));
        System.out.println("getImuStatus: " + hud.getImuStatus());
        glasses.imuSample(1000, new float[] {0, 0, 9.81f}, new float[] {0, 0, 0});
        idle();

        System.out.println("getDeviceInfo: " + hud.getDeviceInfo());

        // await returns false if no cast request arrives within 10 seconds.
        System.out.println("cast done: " + cast.await(10, TimeUnit.SECONDS));
        System.out.println("saved in hud/: " + new File(home, "hud").list().length + " files");

        // The frame count is printed after onStop so it shows whether stopping sent any more
        // frames.
        hud.onPause(activity);
        hud.onStop(activity, true);
        idle();
        System.out.println("after onStop: isHudConnected " + hud.isHudConnected() + ", frames " + glasses.frames().size());
        server.stop(0);
    }
}
