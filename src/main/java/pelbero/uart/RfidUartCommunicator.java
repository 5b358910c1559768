/*
 * Drives a serial port from one Android HandlerThread: opening, closing, polling reads and writes
 * all run as messages on that thread. The public methods c, b and both a methods only post
 * messages and return, and results reach listeners through callbacks. Each write is wrapped in a
 * SendRequest, listed as pending before it is posted and removed when the thread takes it, so
 * release can mark whatever never ran as failed. The handler holds the communicator weakly, and
 * each handler step does nothing once that reference is cleared.
 */
package pelbero.uart;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.honeywell.rfidservice.readers.ports.RfidUartPort;
import com.honeywell.rfidservice.utils.ByteUtils;

import java.util.Collections;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pelbero.exceptions.CommException;
import pelbero.listeners.CommListener;
import pelbero.logging.Logger;

public class RfidUartCommunicator extends com.honeywell.rfidservice.readers.communicators.a {

    /**
     * Native UART port
     */
    private RfidUartPort uartPort = new RfidUartPort();

    private HandlerThread commThread = null;

    /**
     * Created in the constructor and nulled by stopCommThread; a null value is how the public
     * methods detect that release already ran.
     */
    private CommHandler commHandler = null;

    private final String devicePath;

    private final int baudRate;

    /**
     * A request stays NOT_SEND until the comm thread handles it; requests still listed at release
     * end as SENT_FAILURE.
     */
    private enum SendStatus {
        NOT_SEND, SENT_SUCCESS, SENT_FAILURE
    }

    /**
     * When notifyListeners is false, writing or failing only updates status and fires no
     * callbacks.
     */
    private static class SendRequest {
        public byte[] data;

        public final boolean notifyListeners;

        /**
         * Volatile because it is written both on the comm thread and, through failPendingRequests,
         * on the thread that calls release.
         */
        public volatile SendStatus status = SendStatus.NOT_SEND;

        SendRequest(byte[] data, boolean notifyListeners) {
            this.data = data;
            this.notifyListeners = notifyListeners;
        }

        SendRequest(byte[] data) {
            this(data, true);
        }
    }

    /**
     * Pending request list
     */
    private final List pendingRequests = new ArrayList();

    /**
     * Every access in this class goes through this wrapper. Adds happen on the caller's thread and
     * removes on the comm thread.
     */
    final List syncPendingRequests = Collections.synchronizedList(pendingRequests);

    /**
     * Input, output stream
     */
    protected FileDescriptor fileDescriptor = null;
    /**
     * Built by openDevice on the descriptor and nulled by closeStreams or release; readData and
     * writeRequest check for null, so a closed device fails writes and ends the read loop.
     */
    protected FileInputStream inputStream = null;
    protected FileOutputStream outputStream = null;

    /**
     * Starting the thread here means each instance owns a live HandlerThread from construction
     * until release, even if the device is never opened.
     */
    protected RfidUartCommunicator(String devicePath, int baudRate) {
        this.devicePath = devicePath;
        this.baudRate = baudRate;
        startCommThread();
    }

    /**
     * Holds the list's lock while iterating, so concurrent adds and removes wait instead of
     * breaking the loop. Requests are only marked here, not removed; stopCommThread clears the
     * list right after.
     */
    private void failPendingRequests() {
        synchronized (syncPendingRequests) {
            for (Object item : syncPendingRequests) {
                if (item instanceof SendRequest) {
                    SendRequest request = (SendRequest) item;
                    if (request.notifyListeners) {
                        for (CommListener listener : a_4) {
                            listener.onSendFailed(request.data, "Sending thread is about to quit");
                        }
                    }
                    request.status = SendStatus.SENT_FAILURE;
                }
            }
        }
    }


    /**
     * The handler is bound to the new thread's looper, so every message it handles runs on that
     * thread; getLooper waits until the looper is prepared.
     */
    private void startCommThread() {
        commThread = new HandlerThread("DefaultCommThread");
        commThread.start();
        commHandler = new CommHandler(commThread.getLooper(), this);
    }

    /**
     * Handle sending and receiving event in a new thread processing stream
     */
    private static class CommHandler extends Handler {
        /**
         * Posting takes the read lock so many threads can post at once; shutdown takes the write
         * lock, so setting isDead waits for posts already in progress, and any later post sees it
         * and is refused.
         */
        private final ReadWriteLock rwLock = new ReentrantReadWriteLock();
        private final Lock readLock = rwLock.readLock();
        private final Lock writeLock = rwLock.writeLock();

        // Marks the handler as dead so no new messages are queued, then drops the pending ones.
        void shutdown() {
            writeLock.lock();
            isDead = true;
            writeLock.unlock();
            // Clearing the queue after the flag is set means writes queued but not yet handled
            // never run; they stay in the pending list for failPendingRequests.
            this.removeCallbacksAndMessages(null);
        }

        /**
         * Returns false without queuing once shutdown has run, or when sendEmptyMessage itself
         * fails.
         */
        boolean postMessage(int message) {
            boolean post;
            readLock.lock();
            if (!isDead) {
                post = sendEmptyMessage(message);
            } else {
                post = false;
                Logger.warn("SerialCommunicator", "sending message to a Handler on a dead thread");
            }
            readLock.unlock();
            return post;
        }

        boolean postMessageDelayed(int message, long delay) {
            boolean post;
            readLock.lock();
            if (!isDead) {
                post = sendEmptyMessageDelayed(message, delay);
            } else {
                post = false;
                Logger.warn("SerialCommunicator", "sending message to a Handler on a dead thread");
            }
            readLock.unlock();
            return post;
        }

        /**
         * Used for write requests; a false return makes a(byte[]) throw.
         */
        boolean postMessageObject(Message message) {
            boolean post;
            readLock.lock();
            if (!isDead) {
                post = sendMessage(message);
            } else {
                post = false;
                Logger.warn("SerialCommunicator", "sending message to a Handler on a dead thread");
            }
            readLock.unlock();
            return post;
        }

        private boolean isDead = false;
        /**
         * Milliseconds between checks when no input is waiting: 50 by default and after
         * MSG_STOP_FAST_POLLING, 10 after MSG_FAST_POLLING.
         */
        private long pollInterval = 50;

        /**
         * Held weakly so queued messages and the looper thread do not keep the communicator
         * reachable.
         */
        private final WeakReference<RfidUartCommunicator> communicatorRef;

        /**
         * Reused for every read, so listeners get the same array each time; only the first
         * readCount bytes are new, and they are overwritten on the next pass.
         */
        private final byte[] readBuffer = new byte[1024];

        CommHandler(Looper looper, RfidUartCommunicator communicator) {
            super(looper);
            this.communicatorRef = new WeakReference<>(communicator);
        }

        /**
         * The descriptor is opened only if none is held. A fresh descriptor replaces any old
         * streams, while an existing one keeps its streams and only fills in missing ones.
         * Example: a second open message while already open changes nothing, and listeners get
         * onOpened again.
         */
        private void openDevice() {
            RfidUartCommunicator communicator = this.communicatorRef.get();
            if (communicator != null) {
                boolean reopenStreamsNeeded = false;
                if (communicator.fileDescriptor == null) {
                    // A null result means the open failed, which sends listeners onOpenFailed
                    // below.
                    communicator.fileDescriptor = communicator.uartPort.open(communicator.devicePath, communicator.baudRate, 0);
                    reopenStreamsNeeded = true;
                }
                if (communicator.fileDescriptor != null) {
                    if (reopenStreamsNeeded) {
                        try {
                            if (communicator.outputStream != null) {
                                communicator.outputStream.close();
                            }
                        } catch (IOException e) {
                            Logger.logException(e);
                        } finally {
                            communicator.outputStream = null;
                        }

                        try {
                            if (communicator.inputStream != null) {
                                communicator.inputStream.close();
                            }
                        } catch (IOException e) {
                            Logger.logException(e);
                        } finally {
                            communicator.inputStream = null;
                        }
                    }
                    if (communicator.outputStream == null) {
                        communicator.outputStream = new FileOutputStream(communicator.fileDescriptor);
                    }
                    if (communicator.inputStream == null) {
                        communicator.inputStream = new FileInputStream(communicator.fileDescriptor);
                    }
                    for (CommListener listener : communicator.d()) {
                        listener.onOpened();
                    }
                } else {
                    for (CommListener listener : communicator.d()) {
                        listener.onOpenFailed();
                    }
                }
            }

        }

        /**
         * Removing queued reads before calling readData leaves at most one read scheduled, so
         * repeated interval changes do not start parallel loops; this call also restarts a loop
         * that had stopped.
         */
        private void setPollInterval(long interval) {
            pollInterval = interval;
            this.removeMessages(MSG_READ_DEVICE);
            readData();
        }


        /**
         * Removing the request first means release can no longer fail it; from here only this
         * method sets its status.
         */
        private void writeRequest(SendRequest request) {
            RfidUartCommunicator communicator = this.communicatorRef.get();

            if (communicator != null && request != null) {
                communicator.syncPendingRequests.remove(request);
                // Sending thread's duty done !
                boolean errorWhenSend = false;
                if (communicator.outputStream != null && request.data != null) {
                    // An empty array skips the write but still counts as success: errorWhenSend
                    // stays false, so listeners get onSent and status becomes SENT_SUCCESS.
                    if (request.data.length > 0) {
                        try {
                            communicator.outputStream.write(request.data);
                            Logger.d("SerialCommunicator", "Write " + ByteUtils.bytes2HexStr_v3(request.data, " "));
                        } catch (IOException ioe) {
                            Logger.logError("SerialCommunicator", ioe);
                            errorWhenSend = true;

                            if (request.notifyListeners) {
                                for (CommListener listener : communicator.d()) {
                                    listener.onSendFailed(request.data, ioe.getMessage());
                                }
                            }
                            request.status = SendStatus.SENT_FAILURE;
                        }

                    }
                } else {
                    // A closed stream or null data fails the request without throwing and passes
                    // the message below to listeners.
                    errorWhenSend = true;
                    if (request.notifyListeners) {
                        for (CommListener listener : communicator.d()) {
                            listener.onSendFailed(request.data, "Output Stream is closed or the sending data is null");
                        }
                    }
                    request.status = SendStatus.SENT_FAILURE;
                }

                if (!errorWhenSend) {
                    if (request.notifyListeners) {
                        for (CommListener listener : communicator.d()) {
                            listener.onSent(request.data);
                        }
                    }
                    request.status = SendStatus.SENT_SUCCESS;

                }
            }
        }

        /**
         * Runs on the comm thread and leaves that thread alive, so a later open message can reopen
         * the device. Clearing inputStream also ends the read loop, since readData reschedules
         * only while a stream exists.
         */
        private void closeStreams() {
            RfidUartCommunicator communicator = this.communicatorRef.get();
            if (communicator != null) {
                try {
                    if (communicator.outputStream != null) {
                        communicator.outputStream.close();
                    }
                } catch (IOException e) {
                    Logger.logException(e);
                } finally {
                    communicator.outputStream = null;
                }

                try {
                    if (communicator.inputStream != null) {
                        communicator.inputStream.close();
                    }
                } catch (IOException e) {
                    Logger.logException(e);
                } finally {
                    communicator.inputStream = null;
                }

                if (communicator.fileDescriptor != null) {
                    communicator.uartPort.close(communicator.fileDescriptor);
                    communicator.fileDescriptor = null;
                }
            }
        }

        /**
         * Values are compared only against msg.what in handleMessage, so they only need to be
         * distinct.
         */
        static final int MSG_OPEN_DEVICE = 1;
        static final int MSG_CLOSE_DEVICE = 2;
        static final int MSG_FAST_POLLING = 41;
        static final int MSG_STOP_FAST_POLLING = 42;
        static final int MSG_WRITE_DATA_GENERIC = 20;
        static final int MSG_READ_DEVICE = 40;

        /**
         * With input waiting, reads up to 1024 bytes, hands them to listeners and reposts with no
         * delay, so a 2500-byte burst takes at least three back-to-back passes. With nothing
         * waiting, it checks again after pollInterval. A null stream or an IOException posts
         * nothing, which stops polling until setPollInterval or an open message restarts it.
         */
        private void readData() {
            RfidUartCommunicator communicator = this.communicatorRef.get();
            if (communicator != null) {
                if (communicator.inputStream != null) {
                    try {
                        if (communicator.inputStream.available() > 0) {
                            int readCount = communicator.inputStream.read(readBuffer);

                            Logger.dumpBytes("SerialCommunicator", "Read ", readBuffer, 0, readCount, null);

                            for (CommListener listener : communicator.d()) {
                                listener.onDataReceived(readBuffer, readCount);
                            }
                            postMessage(MSG_READ_DEVICE);
                        } else {
                            postMessageDelayed(MSG_READ_DEVICE, pollInterval);
                        }
                    } catch (IOException e) {
                        Logger.logException(e);
                    }
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_READ_DEVICE:
                    readData();
                    break;
                case MSG_WRITE_DATA_GENERIC:
                    SendRequest request = (SendRequest) msg.obj;
                    writeRequest(request);
                    break;
                // Opening falls into the MSG_STOP_FAST_POLLING case, so every open resets the
                // interval to 50 ms and starts the read loop.
                case MSG_OPEN_DEVICE:
                    // fall-thru !
                    openDevice();
                case MSG_STOP_FAST_POLLING:
                    setPollInterval(50);
                    break;
                case MSG_FAST_POLLING:
                    setPollInterval(10);
                    break;
                case MSG_CLOSE_DEVICE:
                    closeStreams();
                    break;
            }
        }
    }

    /**
     * After release the handler is gone, so the open failure goes straight to listeners instead of
     * through the comm thread.
     */
    @Override
    public void c() {
        if (commHandler != null) {
            commHandler.postMessage(CommHandler.MSG_OPEN_DEVICE);
        } else {
            for (CommListener listener : a_4) {
                listener.onOpenFailed();
            }
        }
    }

    /**
     * Stops the thread first, so closing the streams and descriptor here cannot overlap a handler
     * step. Afterwards later calls find commHandler null, so the instance cannot be reused.
     */
    @Override
    public void release() {
        stopCommThread();
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            Logger.logException(e);
        } finally {
            outputStream = null;
        }
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            Logger.logException(e);
        } finally {
            inputStream = null;
        }
        if (fileDescriptor != null) {
            uartPort.close(fileDescriptor);
            fileDescriptor = null;
        }
        failPendingRequests();
        a_4.clear();
    }

    /**
     * Interrupting and quitting end the looper. The join is retried until the thread is dead, and
     * an interrupt caught while waiting is restored on the caller afterwards so it is not lost.
     * Any requests still listed are then failed and cleared.
     */
    private void stopCommThread() {
        if (commThread != null) {
            commThread.interrupt();
            if (commHandler != null) {
                commHandler.shutdown();
                commHandler = null;
            }
            commThread.quit();
            boolean interrupted = false;
            while (commThread.isAlive()) {
                try {
                    commThread.join();
                } catch (InterruptedException e) {
                    Logger.logException(e);
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            commThread = null;
        }
        failPendingRequests();
        syncPendingRequests.clear();
    }

    /**
     * Throws once released; otherwise it only posts the interval change, which the comm thread
     * applies later.
     */
    @Override
    public void a(boolean fastPoll) throws CommException {
        if (commHandler == null) {
            throw new CommException("Main handler is lost! already released?");
        }
        if (fastPoll) {
            commHandler.postMessage(CommHandler.MSG_FAST_POLLING);
        } else {
            commHandler.postMessage(CommHandler.MSG_STOP_FAST_POLLING);
        }
    }

    /**
     * The request is listed before it is posted, so the comm thread's remove always finds it;
     * posting first could let the thread handle it before the add, leaving it listed. If posting
     * is refused, the request stays listed until release marks it failed.
     */
    @Override
    public void a(byte[] data) throws CommException {
        if (commHandler == null) {
            throw new CommException("Main handler is lost! already released?");
        }
        SendRequest request = new SendRequest(data);
        Message message = Message.obtain();
        message.what = CommHandler.MSG_WRITE_DATA_GENERIC;
        message.obj = request;
        syncPendingRequests.add(request);
        if (!commHandler.postMessageObject(message)) {
            throw new CommException("Failed to async send message");
        }
    }

    /**
     * Closing runs on the comm thread, and the thread stays alive, so c can reopen the device.
     */
    @Override
    public void b() {
        if (commHandler != null) {
            commHandler.postMessage(CommHandler.MSG_CLOSE_DEVICE);
        } else {
            Logger.warn("SerialCommunicator", "Main handler is lost! already released?");
        }
    }

    /**
     * The default path and baud rate apply unless the setters are called.
     */
    public static class UartCommunicatorBuilder {
        private String path = "/dev/ttyMSM1";
        private int baudRate = 115200;

        /**
         * True only if the calling process can both read and write the path; a missing file gives
         * false.
         */
        public static boolean isPathAccessible(String path) {
            if (path == null) {
                return false;
            }
            File file = new File(path);
            return file.canRead() && file.canWrite();
        }

        /**
         * No range check is made; the value goes straight to the port's open call.
         */
        public UartCommunicatorBuilder setBaudRate(int baudRate) {
            this.baudRate = baudRate;
            return this;
        }

        public RfidUartCommunicator build() {
            return new RfidUartCommunicator(path, baudRate);
        }

        /**
         * A path that fails the check throws and leaves the previous path in place.
         */
        public UartCommunicatorBuilder setPath(String path) throws CommException {
            if (isPathAccessible(path)) {
                this.path = path;
            } else {
                throw new CommException("Uart path " + path + "'s permissions denied");
            }
            return this;
        }
    }
}
