package pelbero.camera;

/**
 * Focus modes a camera source can be asked for.
 */
public enum FocusMode {
    Focus_Auto,
    Focus_Fix,
    Focus_Far
}
