package app.led;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Switches the antenna LEDs, numbered 1 to 16, by writing to the nodes where the platform keeps
 * them. A node that is absent is skipped.
 */
public abstract class LedDriver {
    static final int LED_COUNT = 16;

    /** The node that holds the state of LED led: 1 on, 0 off. */
    protected abstract File ledNode(int led);

    /** Puts the LEDs back into their first state. */
    public abstract void reset();

    /** Lets the LEDs blink on their own. */
    public abstract void startSniff();

    public abstract void stopSniff();

    public void setLed(int led, boolean on) {
        write(ledNode(led), on ? "1" : "0");
    }

    /** Switches every LED off. */
    public void clear() {
        for (int i = 1; i <= LED_COUNT; i++)
            setLed(i, false);
    }

    protected static void write(File node, String value) {
        if (!node.exists())
            return;
        try (FileOutputStream out = new FileOutputStream(node)) {
            out.write(value.getBytes());
        } catch (IOException e) {
            Log.w("LedDriver", node + ": " + e);
        }
    }
}
