/*
 * Drives RfidUartCommunicator against a named pipe made by mkfifo, so the bytes it writes come
 * back on its own reads, and checks the listener events it raises. Events turns each callback into
 * a string in a queue and keeps the looper of the thread that reported opened; idleFor advances
 * that looper's fake clock so that polls scheduled for later get to run. Tests cover the builder's
 * path checks, open failure and reopening, the echo of a send, the two poll intervals, and that
 * release clears the streams and makes later calls throw.
 */
package pelbero.uart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelbero.exceptions.CommException;
import pelbero.listeners.CommListener;
import pelbero.uart.RfidUartCommunicator.UartCommunicatorBuilder;

/** The device is a FIFO: what the communicator writes to it comes back to its own reads. */
@RunWith(RobolectricTestRunner.class)
public class RfidUartCommunicatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String fifo;
    private RfidUartCommunicator comm;
    private final Events events = new Events();

    static class Events implements CommListener {
        final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
        /**
         * Volatile so the test thread sees the looper written in onOpened; it stays null until an
         * opened event.
         */
        volatile Looper looper;

        public void onOpened() {
            looper = Looper.myLooper();
            queue.add("opened");
        }

        public void onOpenFailed() {
            queue.add("openFailed");
        }

        public void onSent(byte[] data) {
            queue.add("sent " + Arrays.toString(data));
        }

        public void onSendFailed(byte[] data, String reason) {
            queue.add("sendFailed " + Arrays.toString(data));
        }

        public void onDataReceived(byte[] data, int count) {
            // Only the first count bytes of the buffer are recorded.
            queue.add("data " + Arrays.toString(Arrays.copyOf(data, count)));
        }

        /** The next event the comm thread sends without a delay. */
        String next() throws InterruptedException {
            // For events that come only after fake time passes, tests use queue.poll, which does
            // not wait.
            return queue.poll(2, TimeUnit.SECONDS);
        }
    }

    @Before
    public void makeDevice() throws Exception {
        fifo = tmp.getRoot() + "/tty";
        // mkfifo runs as an external program and must exit with 0, so the host needs it.
        assertEquals(0, new ProcessBuilder("mkfifo", fifo).start().waitFor());
    }

    @After
    public void release() {
        if (comm != null) {
            comm.release();
        }
    }

    private void open(UartCommunicatorBuilder builder) throws Exception {
        comm = builder.build();
        comm.a_4.add(events);
        comm.c();
    }

    /** Runs the comm thread's messages that are due within ms of fake time. */
    private void idleFor(long ms) {
        // shadowOf fails on a null looper, so call this only after an opened event; messages due
        // later than ms stay queued.
        shadowOf(events.looper).idleFor(Duration.ofMillis(ms));
    }

    private void deviceGives(int... bytes) throws Exception {
        // Each call opens the pipe for writing, writes the bytes one at a time and closes it;
        // opening a FIFO for writing blocks until it is open for reading.
        try (FileOutputStream out = new FileOutputStream(fifo)) {
            for (int b : bytes) {
                out.write(b);
            }
        }
    }

    @Test
    public void buildChecksAccessAndKeepsTheLastGoodPath() throws Exception {
        String missing = tmp.getRoot() + "/none";
        assertTrue(UartCommunicatorBuilder.isPathAccessible(fifo));
        assertFalse(UartCommunicatorBuilder.isPathAccessible(missing));
        assertFalse(UartCommunicatorBuilder.isPathAccessible(null));
        // The failed setPath throws CommException but leaves fifo in the builder, as the later
        // opened event shows.
        UartCommunicatorBuilder builder = new UartCommunicatorBuilder().setPath(fifo).setBaudRate(9600);
        try {
            builder.setPath(missing);
            fail();
        } catch (CommException expected) {
        }
        open(builder);
        assertEquals("opened", events.next());
    }

    @Test
    public void openCloseAndReopen() throws Exception {
        open(new UartCommunicatorBuilder());
        // No path was set, so the test expects openFailed.
        assertEquals("openFailed", events.next());
        comm.release();

        open(new UartCommunicatorBuilder().setPath(fifo));
        assertEquals("opened", events.next());
        comm.b();
        comm.a(new byte[] {1});
        // Between b() and c() the test expects a send to report sendFailed; after c() it expects
        // opened again and a successful send.
        assertEquals("sendFailed [1]", events.next());
        comm.c();
        assertEquals("opened", events.next());
        comm.a(new byte[] {2});
        assertEquals("sent [2]", events.next());
    }

    @Test
    public void sendWritesToTheDevice() throws Exception {
        open(new UartCommunicatorBuilder().setPath(fifo));
        assertEquals("opened", events.next());
        comm.a(new byte[] {(byte) 0xA5, 0x5A, 0, 8});
        // Arrays.toString shows signed bytes, so 0xA5 appears as -91 and 0x5A as 90.
        assertEquals("sent [-91, 90, 0, 8]", events.next());
        idleFor(50);
        // The pipe returns the sent bytes, which show up as data once 50 ms of fake time let a
        // poll run.
        assertEquals("data [-91, 90, 0, 8]", events.queue.poll());
    }

    @Test
    public void receivePollsEvery10msFastAnd50msOtherwise() throws Exception {
        open(new UartCommunicatorBuilder().setPath(fifo));
        assertEquals("opened", events.next());
        comm.a(true);
        // idleFor(0) runs the messages already due before the device writes.
        idleFor(0);
        deviceGives(7);
        idleFor(10);
        // In the first setting the byte appears within 10 ms.
        assertEquals("data [7]", events.queue.poll());

        comm.a(false);
        idleFor(0);
        deviceGives(8, 9);
        idleFor(10);
        // In the second setting nothing arrives after 10 ms, and 8 and 9 come together in one data
        // event by 50 ms in all.
        assertNull(events.queue.poll());
        idleFor(40);
        assertEquals("data [8, 9]", events.queue.poll());
    }

    @Test
    public void releaseClosesAndLaterCallsFail() throws Exception {
        open(new UartCommunicatorBuilder().setPath(fifo));
        assertEquals("opened", events.next());
        comm.release();
        // release is expected to null the descriptor and both streams.
        assertNull(comm.fileDescriptor);
        assertNull(comm.inputStream);
        assertNull(comm.outputStream);
        try {
            // Later calls throw CommException instead of raising an event.
            comm.a(new byte[] {1});
            fail();
        } catch (CommException expected) {
        }
        try {
            comm.a(true);
            fail();
        } catch (CommException expected) {
        }
        comm.b();
        comm.a_4.add(events);
        comm.c();
        // The test expects openFailed to be queued already, so queue.poll with no wait suffices.
        assertEquals("openFailed", events.queue.poll());
    }
}
