package app.led;

/**
 * LEDs of the other rockchip models, in /sys/class/misc/uhf_led.
 */
public class RockchipLedDriverB extends RockchipLedDriver {

    public RockchipLedDriverB() {
        super("/sys/class/misc/uhf_led");
    }
}
