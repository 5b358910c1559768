// Stand-in for the device settings of the glasses' USB service app (HC_DEV_SETTINGS JSON).
package lib.hudservice;

public class DeviceSettings {
    /** 1 while the glasses are attached over USB, else 0. */
    public int connectionMode;
    /** The operation mode: 0 normal, 1 screen mirroring. */
    public int displayMode;
}
