package app.dispatch;

/**
 * Notifies one listener that a result is ready; a listener is a Runnable.
 */
public final class Dispatcher {

    private Dispatcher() {
    }

    public static void dispatch(Object listener) {
        if (listener instanceof Runnable)
            ((Runnable) listener).run();
    }
}
