package pelbero.connection;

/**
 * Told of each change of a link's state, on the thread that made the change.
 */
public interface LinkStateListener {

    void onStatusChanged(ConnectionState state);
}
