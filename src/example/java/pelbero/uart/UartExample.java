/*
 * Creates a FIFO with mkfifo in a temp folder and drives a RfidUartCommunicator on it, logging
 * every CommListener callback into a queue. Each step prints one event, or null after two seconds.
 * The listener keeps the looper of the thread that ran onOpened, so the test can advance that
 * looper's clock with Robolectric. The steps are open, send, data written into the FIFO, b() and
 * c(), then release, a send that may throw, and a reopen after the listener is added again.
 */
package pelbero.uart;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelbero.exceptions.CommException;
import pelbero.listeners.CommListener;
import pelbero.uart.RfidUartCommunicator.UartCommunicatorBuilder;

/** Example: a communicator on a FIFO, which hands back what is written to it. */
@RunWith(RobolectricTestRunner.class)
public class UartExample {

    /**
     * The listener fills this queue and print drains it, so print can wait for events that arrive
     * later.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    private volatile Looper commLooper;

    private final CommListener listener = new CommListener() {
        public void onOpened() {
            // commLooper stays null until onOpened has run, so the idleFor calls below depend on
            // c() having opened.
            commLooper = Looper.myLooper();
            events.add("onOpened");
        }

        public void onOpenFailed() {
            events.add("onOpenFailed");
        }

        public void onSent(byte[] data) {
            events.add("onSent " + Arrays.toString(data));
        }

        public void onSendFailed(byte[] data, String reason) {
            events.add("onSendFailed " + Arrays.toString(data) + ": " + reason);
        }

        public void onDataReceived(byte[] data, int count) {
            // Only the first count bytes of data are reported.
            events.add("onDataReceived " + Arrays.toString(Arrays.copyOf(data, count)));
        }
    };

    private void print(String job) throws InterruptedException {
        // poll yields null when no event arrives within 2 seconds, and that null is printed.
        System.out.println(job + ": " + events.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void run() throws Exception {
        File dir = Files.createTempDirectory("uart").toFile();
        String fifo = dir + "/tty";
        // waitFor makes sure the FIFO exists before isPathAccessible checks it.
        new ProcessBuilder("mkfifo", fifo).start().waitFor();

        System.out.println("isPathAccessible(" + fifo + "): " + UartCommunicatorBuilder.isPathAccessible(fifo));
        try {
            // This path is never created; the catch prints the CommException message if setPath
            // throws.
            new UartCommunicatorBuilder().setPath(dir + "/missing");
        } catch (CommException e) {
            System.out.println("setPath(missing) threw: " + e.getMessage());
        }
        RfidUartCommunicator comm = new UartCommunicatorBuilder().setPath(fifo).setBaudRate(115200).build();
        comm.a_4.add(listener);

        comm.c();
        print("c()");
        comm.a(new byte[] {(byte) 0xA5, 0x5A, 0, 8});
        print("a(A5 5A 00 08)");
        shadowOf(commLooper).idleFor(Duration.ofMillis(50));
        print("after 50 ms (echo)");

        comm.a(true);
        // Opening a FIFO for writing blocks until some process has it open for reading.
        try (FileOutputStream device = new FileOutputStream(fifo)) {
            device.write(new byte[] {1, 2, 3});
        }
        shadowOf(commLooper).idleFor(Duration.ofMillis(10));
        print("a(true), device gives 01 02 03, after 10 ms");

        comm.b();
        comm.a(new byte[] {4});
        print("b(), then a(04)");
        comm.c();
        print("c() again");

        comm.release();
        try {
            comm.a(new byte[] {5});
        } catch (CommException e) {
            System.out.println("release(), then a(05) threw: " + e.getMessage());
        }
        comm.a_4.add(listener);
        comm.c();
        print("c() after release() and a_4.add(listener)");
        new File(fifo).delete();
        dir.delete();
    }
}
