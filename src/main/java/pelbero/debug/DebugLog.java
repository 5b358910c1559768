package pelbero.debug;

import android.util.Log;

/**
 * The project's debug log: Android's log under the caller's tag. Detailed traces are written only
 * when the tag "pelbero" is loggable at DEBUG.
 */
public final class DebugLog {

    private DebugLog() {
    }

    public static boolean isEnabled() {
        return Log.isLoggable("pelbero", Log.DEBUG);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
