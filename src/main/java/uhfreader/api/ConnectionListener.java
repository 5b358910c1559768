package uhfreader.api;

import pelbero.connection.ConnectionState;

/**
 * Told of a reader's connection changes on the main thread.
 */
public interface ConnectionListener {

    void onStatusChanged(ConnectionState state, Object extra);
}
