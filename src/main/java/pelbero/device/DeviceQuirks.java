package pelbero.device;

import android.os.Build;

/**
 * Devices whose cameras need handling of their own, told apart by Build.MANUFACTURER and
 * Build.MODEL.
 */
public final class DeviceQuirks {

    private DeviceQuirks() {
    }

    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Samsung Galaxy phones (SM-G models), whose Camera1 takes the vendor parameters. */
    public static boolean usesGalaxyParameters() {
        return isSamsungDevice() && Build.MODEL != null && Build.MODEL.contains("SM-G");
    }

    /** Tablets whose Camera2 support is not used. */
    public static boolean isExcludedDevice() {
        return "Nexus 7".equals(Build.MODEL) || "HP Pro Slate 8".equals(Build.MODEL);
    }

    /** Models that keep the camera open across preview stops and so set the frame callback at open. */
    public static boolean usesPreviewCallback() {
        return "SAMSUNG-SM-G900A".equals(Build.MODEL) || "SAMSUNG-SM-G920A".equals(Build.MODEL);
    }

    /** Galaxy models on which optical stabilisation stays off. */
    public static boolean needsEisDisabled() {
        return usesGalaxyParameters() && Build.MODEL.contains("G900");
    }

    /** Camera2 devices that must abort captures before the repeating request stops. */
    public static boolean needsAbortCaptures() {
        return isSamsungDevice();
    }
}
