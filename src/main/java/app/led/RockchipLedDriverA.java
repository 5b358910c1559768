package app.led;

/**
 * LEDs of the rockchip model Platform.DRIVER_A_MODEL, in /sys/devices/platform/uhf_leds.
 */
public class RockchipLedDriverA extends RockchipLedDriver {

    public RockchipLedDriverA() {
        super("/sys/devices/platform/uhf_leds");
    }
}
