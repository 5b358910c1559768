package pelbero.compat;

import android.content.Context;
import android.os.Process;

/**
 * Permission check that works on every API level.
 */
public final class ContextCompat {

    private ContextCompat() {
    }

    /** PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1) for this process. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
