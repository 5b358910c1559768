/*
 * Checks TcpSocketConnection against a local ServerSocket through a failed connect, a good one,
 * synchronous and asynchronous sends, polled receives and close, with every state the listener
 * gets recorded.
 */
package pelbero.socket;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static pelbero.connection.ConnectionState.CONNECTED;
import static pelbero.connection.ConnectionState.DISCONNECTED;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelbero.connection.ConnectionState;

@RunWith(RobolectricTestRunner.class)
public class TcpSocketConnectionTest {

    @Test
    public void connectsSendsReceivesAndCloses() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            TcpSocketConnection connection = new TcpSocketConnection();
            List<ConnectionState> states = new CopyOnWriteArrayList<>();
            connection.setListener(states::add);
            assertFalse(connection.connect("localhost", server.getLocalPort()));
            assertTrue(connection.connect("127.0.0.1", server.getLocalPort()));
            assertEquals(asList(DISCONNECTED, DISCONNECTED, CONNECTED), states);
            try (Socket peer = server.accept()) {
                assertTrue(connection.send(new byte[] { 1, 2 }));
                assertTrue(connection.sendAsync(new byte[] { 3 }));
                // An empty send is refused.
                assertFalse(connection.send(new byte[0]));
                byte[] sent = new byte[3];
                // readFully blocks until three bytes arrive, so the asynchronous 3 must follow the
                // synchronous 1 and 2 in order.
                new DataInputStream(peer.getInputStream()).readFully(sent);
                assertArrayEquals(new byte[] { 1, 2, 3 }, sent);
                peer.getOutputStream().write(new byte[] { 4, 5, (byte) 200 });
                byte[] received = null;
                // receive does not wait, so it is polled every 5 ms for up to about a second; the
                // 200 checks that a byte above 127 comes back unchanged as a signed byte.
                for (int i = 0; received == null && i < 200; i++) {
                    Thread.sleep(5);
                    received = connection.receive();
                }
                assertArrayEquals(new byte[] { 4, 5, (byte) 200 }, received);
                // With nothing more sent, receive gives null.
                assertNull(connection.receive());
                assertTrue(connection.close());
            }
            assertEquals(DISCONNECTED, states.get(states.size() - 1));
            // Sending after close fails.
            assertFalse(connection.send(new byte[] { 1 }));
        }
    }
}
