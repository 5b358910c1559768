package pelbero.logging;

import android.util.Log;

/**
 * The project's log: Android's log under the caller's tag.
 */
public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logError(String tag, Throwable error) {
        Log.e(tag, String.valueOf(error.getMessage()), error);
    }

    public static void logException(Throwable error) {
        Log.e("Logger", String.valueOf(error.getMessage()), error);
    }

    /** Logs len bytes of data from off in hex, after the prefix and before the extra, if any. */
    public static void dumpBytes(String tag, String prefix, byte[] data, int off, int len, Object extra) {
        StringBuilder text = new StringBuilder(prefix);
        for (int i = off; i < off + len; i++)
            text.append(String.format("%02X ", data[i] & 0xFF));
        if (extra != null)
            text.append(extra);
        Log.d(tag, text.toString().trim());
    }
}
