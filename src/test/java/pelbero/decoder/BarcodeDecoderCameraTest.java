/*
 * Robolectric tests run BarcodeDecoder on the legacy camera API and, once, on camera2. setUp
 * registers one back camera with torch, zoom and three focus modes, grants the camera permission
 * and fetches the shared decoder with a Frames.Recorder for results and licence events. Preview is
 * started by hand, synthetic frames from Frames.frame go in through the preview callback or
 * decodeFrame, and waitFor polls until the decoder's own threads are done. Private fields such as
 * legacyCamera, frameRequest, decodeHandler and cameraHandler are read or set through
 * ReflectionHelpers, and close() releases the shared object after each test.
 */
package pelbero.decoder;

import static com.google.zxing.BarcodeFormat.AZTEC;
import static com.google.zxing.BarcodeFormat.DATA_MATRIX;
import static com.google.zxing.BarcodeFormat.QR_CODE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelbero.decoder.Frames.LICENSE;
import static pelbero.decoder.Frames.frame;
import static pelbero.decoder.Frames.waitFor;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import pelbero.camera.CameraFacing;
import pelbero.camera.FocusMode;
import pelbero.camera.Resolution;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class BarcodeDecoderCameraTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Frames.Recorder recorder = new Frames.Recorder();
    private BarcodeDecoder decoder;

    /** One back camera, turned 90 degrees, with torch, zoom up to 5 and three focus modes. */
    @Before
    public void setUp() {
        // Drops cameras registered by an earlier test, so the camera ids below start from 0.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Supported modes and zoom are written through a camera opened here, which is released
        // before the decoder opens its own.
        Camera camera = Camera.open(0);
        Camera.Parameters p = camera.getParameters();
        shadowOf(p).setSupportedFlashModes("off", "torch");
        shadowOf(p).setSupportedFocusModes("auto", "continuous-picture", "fixed");
        p.set("zoom-supported", "true");
        p.set("max-zoom", "5");
        camera.setParameters(p);
        camera.release();
        decoder = BarcodeDecoder.getInstance(app, "camera1");
        decoder.setCallback(recorder);
        decoder.setLicenseCallback(recorder);
    }

    @After
    public void close() {
        decoder.closeSharedObject();
    }

    /**
     * The preview view is never attached to a window, so its surface callback is called directly
     * before preview starts; the returned shadow wraps the camera the decoder opened.
     */
    private ShadowCamera startPreview() {
        SurfaceView view = (SurfaceView) decoder.getCameraPreview();
        ((SurfaceHolder.Callback) view).surfaceCreated(view.getHolder());
        decoder.startCameraPreview();
        return shadowOf((Camera) ReflectionHelpers.getField(decoder, "legacyCamera"));
    }

    /**
     * The helper counts frameRequest equal to 1 as a frame having been taken by the decoder.
     */
    private boolean frameTaken() {
        return (int) ReflectionHelpers.getField(decoder, "frameRequest") == 1;
    }

    @Test
    public void cameraFramesAreDecodedWhileDecoding() throws Exception {
        // Even with a second camera registered, camera 0 is the one opened, turned to its 90
        // degrees.
        Camera.CameraInfo second = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(1, second);
        ShadowCamera camera = startPreview();
        decoder.startDecoding();
        assertTrue(camera.isPreviewing());
        assertEquals(90, camera.getDisplayOrientation());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // An ordinary code is taken but not decoded without a licence, logging
        // ERR_EXECUTION_COUNT_EXCEEDED under tag CDL; a licence code then gives exactly three
        // events.
        camera.invokePreviewCallback(frame(640, 480, 640 * 240, QR_CODE, "hello", 100, 100, 280));
        assertTrue(waitFor(() -> frameTaken() && ShadowLog.getLogsForTag("CDL").stream()
                .anyMatch(l -> l.msg.equals("ERR_EXECUTION_COUNT_EXCEEDED"))));
        camera.invokePreviewCallback(frame(640, 480, 640 * 240, QR_CODE, LICENSE, 100, 100, 280));
        assertTrue(waitFor(() -> recorder.events.size() == 3));
        assertEquals(Arrays.asList("license LicenseStatus_LicenseInvalid", "single " + LICENSE + " QRCode", "locations 8"),
                recorder.events);

        // After stopDecoding a further frame adds no event, and stopCameraPreview releases the
        // camera on another thread, hence waitFor.
        decoder.stopDecoding();
        camera.invokePreviewCallback(frame(640, 480, 640 * 240, QR_CODE, LICENSE, 100, 100, 280));
        decoder.stopCameraPreview();
        assertTrue(waitFor(camera::isReleased));
        assertEquals(3, recorder.events.size());
    }

    @Test
    public void eachCodeOfACameraFrameKeepsItsOwnSymbology() throws Exception {
        startPreview();
        decoder.startDecoding();
        // Two codes in one frame, an Aztec and a DataMatrix whose text swaps 'c' for 'd', come
        // back as one multi event that keeps each symbology.
        decoder.setDecodeAttempts(2);
        byte[] y = frame(400, 460, 0, AZTEC, LICENSE, 100, 20, 200, DATA_MATRIX, LICENSE.replace('c', 'd'), 100, 250, 200);
        decoder.decodeFrame(ByteBuffer.wrap(y), 400, 460, 400);
        assertEquals("multi [Aztec, DataMatrix]", recorder.events.get(2));
    }

    @Test
    public void cameraSettingsReachTheCamera() throws Exception {
        assertTrue(decoder.hasTorch());
        // Of the three camera modes only Focus_Auto and Focus_Fix are offered; Focus_Auto maps to
        // "continuous-picture" and Focus_Fix to "auto".
        assertArrayEquals(new FocusMode[]{FocusMode.Focus_Auto, FocusMode.Focus_Fix}, decoder.getSupportedFocusModes());
        assertTrue(decoder.setFocusMode(FocusMode.Focus_Auto));
        assertEquals("continuous-picture", decoder.getFocusModeName());
        assertTrue(decoder.isZoomSupported());
        assertEquals(5f, decoder.getMaxZoom(), 0f);
        assertEquals("[320x240, 640x480]", decoder.getSupportedCameraResolutions().toString());
        assertArrayEquals(new CameraFacing[]{CameraFacing.BackFacing}, decoder.getSupportedCameraTypes());
        // Only a back camera exists, so asking for the front one returns false; the requested
        // decoder resolution is reported before any preview runs.
        assertFalse(decoder.setCameraType(CameraFacing.FrontFacing));
        decoder.setDecoderResolution(Resolution.Resolution_1920x1080);
        assertEquals("1920x1080", decoder.getDecoderVideoSize().toString());

        ShadowCamera camera = startPreview();
        // Torch and zoom are set on the open camera's parameters, and choosing fixed focus with
        // repeat on requests an autofocus.
        decoder.setTorch(true);
        decoder.setZoom(true, 3);
        Camera.Parameters p = ((Camera) ReflectionHelpers.getField(decoder, "legacyCamera")).getParameters();
        assertEquals("torch", p.getFlashMode());
        assertEquals(3, p.getZoom());
        decoder.setAutoFocusRepeat(true);
        assertTrue(decoder.setFocusMode(FocusMode.Focus_Fix));
        assertEquals("auto", decoder.getFocusModeName());
        assertTrue(camera.hasRequestedAutoFocus());
    }

    /** A camera whose parameters cannot be read once, as happens on some devices. */
    @Implements(Camera.class)
    public static class FailingCamera extends ShadowCamera {
        /**
         * fail is cleared on the first throw, so exactly one getParameters call fails, and failed
         * keeps that camera so the test can check it was released.
         */
        static boolean fail;
        static FailingCamera failed;

        @Implementation
        protected Camera.Parameters getParameters() {
            if (fail) {
                fail = false;
                failed = this;
                throw new RuntimeException("getParameters failed");
            }
            return super.getParameters();
        }
    }

    @Test
    @Config(shadows = FailingCamera.class)
    public void aCameraThatFailsAfterOpeningIsReleasedBeforeTheNextOpens() throws Exception {
        // Camera 0 fails while being set up, is released, and camera 1 is opened and previewing
        // instead.
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        FailingCamera.fail = true;
        ShadowCamera camera = startPreview();
        assertTrue(FailingCamera.failed.isReleased());
        assertTrue(camera.isPreviewing());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void capturedImagesSkipRowPadding() throws Exception {
        startPreview();
        decoder.startDecoding();
        // With imageCapture set, decodeFrame also keeps the frame as decodedBitmap.
        ReflectionHelpers.setField(decoder, "imageCapture", true);
        // 150 wide, rows 160 apart; each byte holds its column.
        byte[] y = new byte[160 * 150];
        for (int i = 0; i < y.length; i++)
            y[i] = (byte) (i % 160);
        decoder.decodeFrame(ByteBuffer.wrap(y), 150, 150, 160);
        Bitmap image = ReflectionHelpers.getField(decoder, "decodedBitmap");
        // Pixel (100, 75) is byte 75 * 160 + 100, holding 100, so 0xff646464; reading rows 150
        // apart would hit byte 11350, holding 150, and give 0xff969696.
        assertEquals(0xff646464, image.getPixel(100, 75));
    }

    @Test
    public void theLicenceProbeLeavesAQueuedCameraFrameAlone() throws Exception {
        ShadowCamera camera = startPreview();
        decoder.startDecoding();
        // The posted task blocks the decode thread until gate opens, so the camera frame stays
        // queued behind it.
        CountDownLatch gate = new CountDownLatch(1);
        ((Handler) ReflectionHelpers.getField(decoder, "decodeHandler")).post(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        camera.invokePreviewCallback(frame(640, 480, 640 * 240, QR_CODE, "hello", 100, 100, 280));
        // The licence probe must not take the queued frame; it is taken only once the gate opens.
        ReflectionHelpers.callInstanceMethod(decoder, "probeDecodeStatus");
        assertFalse(frameTaken());
        gate.countDown();
        assertTrue(waitFor(this::frameTaken));
    }

    @Test
    public void aCamera2ThatDisconnectsInsteadOfOpeningIsOpenedAgain() throws Exception {
        // The camera-1 decoder is closed first, so getInstance builds a new one on camera2 with
        // one back camera of hardware level 0.
        decoder.closeSharedObject();
        decoder = BarcodeDecoder.getInstance(app, "camera2");
        CameraManager manager = app.getSystemService(CameraManager.class);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, 0);
        shadowOf(manager).addCamera("0", back);
        // The posted task spins until the handler has a message waiting, the pending open, then
        // drops all queued work and fires a disconnect, so the first open ends in onDisconnected;
        // the decoder must reopen, leaving cameraDevice set.
        Handler cameraHandler = ReflectionHelpers.getField(decoder, "cameraHandler");
        // The first open gets onDisconnected in place of onOpened.
        cameraHandler.post(() -> {
            while (cameraHandler.getLooper().getQueue().isIdle())
                Thread.yield();
            cameraHandler.removeCallbacksAndMessages(null);
            shadowOf(manager).triggerDisconnect();
        });
        decoder.startCameraPreview();
        assertNotNull(ReflectionHelpers.getField(ReflectionHelpers.getField(decoder, "cameraSource"), "cameraDevice"));
    }
}
