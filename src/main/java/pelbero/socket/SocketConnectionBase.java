/*
 * Empty abstract base type, extended here by the TCP socket connection.
 */
package pelbero.socket;

public abstract class SocketConnectionBase {
}
