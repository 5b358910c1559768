package common.util;

/** A piece of work handed to a UI handler (see CUtil.runOnUiThread). */
public interface UiTask {
    void run();
}
