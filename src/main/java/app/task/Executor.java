package app.task;

/**
 * Runs tasks away from the caller's thread.
 */
public final class Executor {

    private Executor() {
    }

    public static void execute(Runnable task) {
        Thread thread = new Thread(task, "Executor");
        thread.setDaemon(true);
        thread.start();
    }
}
