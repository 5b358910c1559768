// Stand-in for the command codes of the glasses' USB service app: the type byte of each report.
package lib.hudservice;

public enum HUD_CommandBYTE {
    HC_HEART_BEAT(0x01),
    HC_DEV_INFO(0x02),
    HC_DEV_SETTINGS(0x03),
    HC_DISP_ON(0x10),
    HC_DISP_BRT(0x11),
    HC_JPEG(0x20),
    HC_IMAGE(0x21),
    HC_IMU_DATA(0x30);

    public final byte value;

    HUD_CommandBYTE(int value) {
        this.value = (byte) value;
    }

    /** The command of a code, or null for an unknown one. */
    public static HUD_CommandBYTE forValue(byte value) {
        for (HUD_CommandBYTE c : values())
            if (c.value == value) return c;
        return null;
    }
}
