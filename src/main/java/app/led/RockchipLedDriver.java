package app.led;

import java.io.File;

/**
 * LEDs of a rockchip board's LED device: one folder with ledN, sniff and reset nodes.
 */
abstract class RockchipLedDriver extends LedDriver {
    private final File dir;

    RockchipLedDriver(String dir) {
        this.dir = new File(dir);
    }

    @Override
    protected File ledNode(int led) {
        return new File(dir, "led" + led);
    }

    @Override
    public void reset() {
        write(new File(dir, "reset"), "1");
    }

    @Override
    public void startSniff() {
        write(new File(dir, "sniff"), "1");
    }

    @Override
    public void stopSniff() {
        write(new File(dir, "sniff"), "0");
    }
}
