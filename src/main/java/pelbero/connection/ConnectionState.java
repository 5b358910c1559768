package pelbero.connection;

/**
 * The state of a link to a device.
 */
public enum ConnectionState {
    CONNECTED, DISCONNECTED
}
