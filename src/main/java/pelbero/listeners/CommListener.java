package pelbero.listeners;

/**
 * Results of a communicator's open, send and receive, called on its comm thread.
 */
public interface CommListener {

    void onOpened();

    void onOpenFailed();

    void onSent(byte[] data);

    void onSendFailed(byte[] data, String reason);

    /** Only the first count bytes of data are valid. */
    void onDataReceived(byte[] data, int count);
}
