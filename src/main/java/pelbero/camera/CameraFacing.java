package pelbero.camera;

/**
 * Which way the camera looks. The order of values() is the order in which the decoder reports
 * the available types.
 */
public enum CameraFacing {
    BackFacing,
    FrontFacing
}
