/*
 * Runs BarcodeDecoder twice, printing each result. The first instance, from "nocamera", gets
 * frames that Frames.frame draws with ZXing. They go through decodeRaw, which returns a result or
 * null, and through decodeFrame, which reports to a Frames.Recorder. Settings and the beep count
 * for one result follow. The instance is closed before the camera part. The second instance, from
 * "camera1", opens a shadow camera set up with camera info, permission and supported modes. One
 * preview frame is fed to it, the run waits for the recorder's events, and then it reads the
 * camera settings and closes.
 */
package pelbero.decoder;

import static com.google.zxing.BarcodeFormat.QR_CODE;
import static org.robolectric.Shadows.shadowOf;
import static pelbero.decoder.Frames.LICENSE;
import static pelbero.decoder.Frames.frame;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import pelbero.camera.FocusMode;
import pelbero.support.DecodeResult;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Example: the decoder without a camera, fed frames in which ZXing drew a code, then a short
 * Camera1 run on Robolectric's shadow camera. Unlicensed, ordinary codes are refused and licence
 * barcodes come back.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeDecoderExample {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A null result is printed as a refusal, so the ordinary and licence codes can be compared on
     * one line.
     */
    private static String text(DecodeResult result) {
        return result == null ? "null (refused)" : "\"" + result.text + "\" " + result.symbologyName;
    }

    @Test
    public void run() throws Exception {
        Frames.Recorder recorder = new Frames.Recorder();
        BarcodeDecoder decoder = BarcodeDecoder.getInstance(app, "nocamera");
        System.out.println("lifecycle: api " + decoder.getCameraApi() + ", library " + decoder.getLibraryVersion()
                + ", decoder " + decoder.getDecoderVersion());

        decoder.setLicenseCallback(recorder);
        decoder.setCallback(recorder);
        System.out.println("licence: setLicenseKey(\"key\") " + decoder.setLicenseKey("key"));
        decoder.activateLicense("code");
        System.out.println("licence: activateLicense(\"code\") " + recorder.events + ", isLicensed " + decoder.isLicensed()
                + ", isLicenseLimited " + decoder.isLicenseLimited());
        // The recorder's events are cleared after each step, so every print shows only the events
        // of the step before it.
        recorder.events.clear();

        byte[] ordinary = frame(200, 200, 0, QR_CODE, "hello", 20, 20, 160);
        byte[] license = frame(200, 200, 0, QR_CODE, LICENSE, 20, 20, 160);
        System.out.println("decodeRaw(QR \"hello\"): " + text(decoder.decodeRaw(ordinary, 200, 200)));
        System.out.println("decodeRaw(QR " + LICENSE + "): " + text(decoder.decodeRaw(license, 200, 200)));
        // decodeFrame returns nothing here, so its outcome is read from the events the recorder
        // collected.
        decoder.decodeFrame(ByteBuffer.wrap(ordinary), 200, 200, 200);
        System.out.println("decodeFrame(QR \"hello\"): " + recorder.events);
        recorder.events.clear();
        decoder.decodeFrame(ByteBuffer.wrap(license), 200, 200, 200);
        System.out.println("decodeFrame(QR " + LICENSE + "): " + recorder.events);

        decoder.setDpmMode(BarcodeDecoder.DpmMode.CD_DPM_DarkOnLight);
        decoder.setSecurityLevel(BarcodeDecoder.SecurityLevel.CD_DecoderSecurityLevel2);
        decoder.setDecodeAttempts(25);
        decoder.setDataParsing(BarcodeDecoder.DataParsing.CD_DataParsing_GS1Parsing, "(01)");
        System.out.println("settings: DPM " + decoder.getDpmMode() + ", security " + decoder.getSecurityLevel());
        // After the attempts of 25 shown above, the count is set to 1 before the beep check below.
        decoder.setDecodeAttempts(1);

        // Tones are counted before and after one decodeRaw of the licence frame, and the
        // difference is the number of beeps that one result caused.
        int tones = ShadowToneGenerator.getPlayedTones().size();
        decoder.decodeRaw(license, 200, 200);
        System.out.println("feedback: beeps for one delivered result " + (ShadowToneGenerator.getPlayedTones().size() - tones));
        // The non-camera instance is closed here, before a camera instance is requested.
        decoder.closeSharedObject();

        // Camera1: one back camera with torch and continuous focus, turned 90 degrees.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera seed = Camera.open(0);
        shadowOf(seed.getParameters()).setSupportedFlashModes("off", "torch");
        shadowOf(seed.getParameters()).setSupportedFocusModes("auto", "continuous-picture");
        seed.release();

        recorder.events.clear();
        BarcodeDecoder camera = BarcodeDecoder.getInstance(app, "camera1");
        camera.setCallback(recorder);
        camera.setLicenseCallback(recorder);
        SurfaceView view = (SurfaceView) camera.getCameraPreview();
        camera.startDecoding();
        ((SurfaceHolder.Callback) view).surfaceCreated(view.getHolder());
        // ReflectionHelpers reads the instance's private legacyCamera field to get its Camera and
        // that camera's shadow.
        ShadowCamera shadow = shadowOf((Camera) ReflectionHelpers.getField(camera, "legacyCamera"));
        System.out.println("camera preview: api " + camera.getCameraApi() + ", previewing " + shadow.isPreviewing()
                + ", orientation " + shadow.getDisplayOrientation());
        // The preview callback gets a 640 x 480 frame with the licence code drawn into it.
        shadow.invokePreviewCallback(frame(640, 480, 640 * 240, QR_CODE, LICENSE, 100, 100, 280));
        // The run waits until the recorder holds three events before printing them.
        Frames.waitFor(() -> recorder.events.size() >= 3);
        System.out.println("camera frame with " + LICENSE + ": " + recorder.events);
        System.out.println("camera settings: torch " + camera.hasTorch() + ", focus modes "
                + Arrays.toString(camera.getSupportedFocusModes()) + ", setFocusMode(Focus_Auto) "
                + camera.setFocusMode(FocusMode.Focus_Auto) + " -> " + camera.getFocusModeName() + ", resolutions "
                + camera.getSupportedCameraResolutions() + ", types " + Arrays.toString(camera.getSupportedCameraTypes())
                + ", decoder video " + camera.getDecoderVideoSize());
        // Release happens asynchronously, so waitFor polls the shadow's isReleased, and its result
        // is printed.
        camera.closeCamera();
        System.out.println("closeCamera: released " + Frames.waitFor(shadow::isReleased));
        camera.closeSharedObject();
    }
}
