package pelbero.camera;

import android.view.View;

import pelbero.support.ImageSize;

import java.util.List;

/**
 * A camera that shows a preview and hands its frames to the decoder. One implementation per
 * camera API.
 */
public interface CameraSource {

    ImageSize getPreviewSize();

    /** The preview sizes the camera offers, as ImageSize. */
    List getSupportedPreviewSizes();

    View getCameraPreview();

    void startCameraPreview();

    void stopCameraPreview(boolean synchronous);

    boolean openCamera();

    void releaseCamera(boolean synchronous);

    boolean setCameraType(CameraFacing facing);

    boolean isCameraTypeAvailable(CameraFacing facing);

    /** Degrees, 0, 90, 180 or 270, the preview must turn to stand upright on the display. */
    int getDisplayOrientation();

    void startDecoding();

    void stopDecoding();

    void setDecoderResolution(Resolution resolution);

    void setZoom(boolean enabled, float level);

    float getMaxZoom();

    boolean isZoomSupported();

    boolean hasTorch();

    void setTorch(boolean on);

    String getFocusModeName();

    boolean isFocusModeSupported(FocusMode mode);

    boolean setFocusMode(FocusMode mode);
}
