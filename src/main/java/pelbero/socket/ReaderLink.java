package pelbero.socket;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import pelbero.common.CommConstants;
import pelbero.connection.LinkStateListener;
import pelbero.connection.ConnectionState;
import pelbero.debug.DebugLog;
import uhfreader.command.CommandFactory;
import uhfreader.protocol.frame.Response;

/**
 * A reader's frames over a TCP connection. A receive thread polls the connection, joins its chunks
 * into frames (see CommandFactory), hands each reply to the sendAndReceive waiting for its command
 * code and queues tag reports for receiveResponse. Replies nobody waits for are dropped.
 */
public class ReaderLink {
    public CommandFactory commandFactory = new CommandFactory();
    /** How long sendAndReceive waits for a reply, in ms. */
    private static final long REPLY_TIMEOUT = 1000;

    private final TcpSocketConnection connection = new TcpSocketConnection();
    private final BlockingQueue<Response> receiveQueue = new LinkedBlockingQueue<>();
    private final BlockingQueue<Response> replies = new LinkedBlockingQueue<>();
    private final Object requestLock = new Object();
    private volatile int awaitedCmd = -1;
    private volatile ConnectionState connectionState = ConnectionState.DISCONNECTED;
    private volatile LinkStateListener connectionListener;
    private volatile Thread receiveThread;
    private byte[] pending = new byte[0];
    String logTag = CommConstants.TAG_PREFIX + "ReaderLink";

    public ReaderLink() {
        connection.setListener(new LinkStateListener() {
            @Override
            public void onStatusChanged(ConnectionState state) {
                connectionState = state;
                LinkStateListener listener = connectionListener;
                if (listener != null)
                    listener.onStatusChanged(state);
            }
        });
    }

    public void setConnectionListener(LinkStateListener listener) {
        this.connectionListener = listener;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    /** Tag reports not yet taken by receiveResponse. */
    public BlockingQueue<Response> getReceiveQueue() {
        return receiveQueue;
    }

    /** Connects to host (an IPv4 literal) and port; with startReceiving, starts the receive thread too. */
    public synchronized boolean connect(String host, int port, boolean startReceiving) {
        boolean connected = connection.connect(host, port);
        if (connected && startReceiving && receiveThread == null) {
            pending = new byte[0];
            receiveThread = new Thread(this::receiveLoop, "ReaderLink");
            receiveThread.setDaemon(true);
            receiveThread.start();
        }
        return connected;
    }

    public synchronized void disconnect() {
        receiveThread = null;
        connection.close();
    }

    /** Sends a frame that gets no reply, on the connection's pool. */
    public boolean send(byte[] frame) {
        return connection.sendAsync(frame);
    }

    /** Sends a frame and waits for the reply with its command code; null when none comes in time. */
    public Response sendAndReceive(byte[] frame) {
        synchronized (requestLock) {
            replies.clear();
            awaitedCmd = frame[4] & 0xFF;
            try {
                if (!connection.send(frame))
                    return null;
                return replies.poll(REPLY_TIMEOUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return null;
            } finally {
                awaitedCmd = -1;
            }
        }
    }

    /** The oldest tag report, or null when there is none. */
    public Response receiveResponse() {
        return receiveQueue.poll();
    }

    private void receiveLoop() {
        while (receiveThread == Thread.currentThread()) {
            byte[] chunk = connection.receive();
            if (chunk != null) {
                receive(chunk);
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Adds a chunk to the bytes not yet framed and delivers each whole frame they now hold. */
    void receive(byte[] chunk) {
        byte[] buf = Arrays.copyOf(pending, pending.length + chunk.length);
        System.arraycopy(chunk, 0, buf, pending.length, chunk.length);
        int start = 0;
        while (buf.length - start >= CommandFactory.HEADER_LENGTH + 1) {
            if ((buf[start] & 0xFF) != 0xA5 || buf[start + 1] != 0x5A) {
                start++;
                continue;
            }
            int end = start + CommandFactory.HEADER_LENGTH + ((buf[start + 2] & 0xFF) << 8 | buf[start + 3] & 0xFF) + 1;
            if (end > buf.length)
                break;
            byte[] frame = Arrays.copyOfRange(buf, start, end);
            if (CommandFactory.checksum(frame, frame.length - 1) != frame[frame.length - 1]) {
                DebugLog.error(logTag, "bad checksum, resync");
                start++;
                continue;
            }
            byte[] payload = Arrays.copyOfRange(frame, CommandFactory.HEADER_LENGTH, frame.length - 1);
            deliver(new Response(frame[4] & 0xFF, CommConstants.toCharArray(payload, payload.length)));
            start = end;
        }
        pending = Arrays.copyOfRange(buf, start, buf.length);
    }

    private void deliver(Response response) {
        if (response.cmd == CommandFactory.CMD_TAG)
            receiveQueue.add(response);
        else if (response.cmd == awaitedCmd)
            replies.add(response);
    }
}
