package app.device;

import android.os.Build;

/**
 * The device the app runs on: its platform (board family) and its model.
 */
public final class Platform {
    /** The rockchip device model whose LEDs RockchipLedDriverA drives. */
    public static final String DRIVER_A_MODEL = "UHF-A";

    private Platform() {
    }

    /** The system property ro.board.platform, or "" when it can't be read. */
    public static String getPlatformName() {
        try {
            return (String) Class.forName("android.os.SystemProperties")
                    .getDeclaredMethod("get", String.class).invoke(null, "ro.board.platform");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
