/*
 * Drives LEDs through the kernel LED class, where LED N is /sys/class/leds/antN and is switched
 * through its brightness file. Blinking is turned on or off by writing timer or none to every
 * LED's trigger file.
 */
package app.led;

import java.io.File;

/**
 * LEDs in the kernel's LED class: /sys/class/leds/antN, brightness and trigger.
 */
public class GenericLedDriver extends LedDriver {

    @Override
    protected File ledNode(int led) {
        return new File("/sys/class/leds/ant" + led + "/brightness");
    }

    private void setTriggers(String trigger) {
        for (int i = 1; i <= LED_COUNT; i++)
            write(new File(ledNode(i).getParentFile(), "trigger"), trigger);
    }

    @Override
    public void reset() {
        stopSniff();
        // Triggers go back to none before the brightness files are zeroed.
        clear();
    }

    @Override
    public void startSniff() {
        setTriggers("timer");
    }

    @Override
    public void stopSniff() {
        setTriggers("none");
    }
}
