package pelbero.camera;

/**
 * Frame sizes the decoder can ask the camera for.
 */
public enum Resolution {
    Resolution_1280x720,
    Resolution_1920x1080,
    Resolution_3840x2160
}
