// Stands in for the network UHF RFID reader device: a TCP host on 127.0.0.1 that decodes the
// reader's command frames (the format CommandFactory describes), keeps the reader's state and the
// memory of the tags its caller puts in its field, answers from them and streams tag reports while
// an inventory runs.
package pelbero.rfid;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uhfreader.command.CommandFactory;

import static pelbero.common.CommConstants.hexToBytes;
import static uhfreader.command.CommandFactory.*;

/**
 * A reader with antennas 1..8 and the caller's tags in its field, serving one client at a time. Status
 * bytes: 0 done, 1 no tag matches the filter, 2 password or lock refuses, 3 bad argument.
 */
public class LoopbackReader implements Closeable {
    private static final int OK = 0, NO_TAG = 1, DENIED = 2, BAD_ARGUMENT = 3;

    private final ServerSocket server;
    private final int[] power = { 0, 30, 30, 30, 30, 30, 30, 30, 30 };
    private final byte[] gen2 = new byte[14];
    private int frequencyMode;
    private int filterBank, filterPtr, filterLen;
    private byte[] filterData = new byte[0];
    private int mode, userAddr, userLen;
    private final List<Tag> tags = new ArrayList<>();
    private OutputStream out;
    private volatile Thread streamer;

    /** Listens on 127.0.0.1 at port, or at a free port when port is 0. */
    public LoopbackReader(int port) throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "LoopbackReader");
        thread.setDaemon(true);
        thread.start();
    }

    /** Puts a tag in the field, with its EPC, TID and user memory in hex and zero passwords. */
    public synchronized void putTag(String epc, String tid, String user) {
        tags.add(new Tag(hexToBytes(epc), hexToBytes(tid), hexToBytes(user)));
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                synchronized (this) {
                    out = socket.getOutputStream();
                }
                while (true)
                    handle(readFrame(in));
            } catch (IOException e) {
                streamer = null;
            }
        }
    }

    /** The next frame with a good checksum; bytes that start none are skipped. */
    private static byte[] readFrame(DataInputStream in) throws IOException {
        while (true) {
            if (in.readUnsignedByte() != 0xA5 || in.readUnsignedByte() != 0x5A)
                continue;
            int len = in.readUnsignedShort();
            byte[] frame = new byte[HEADER_LENGTH + len + 1];
            frame[2] = (byte) (len >> 8);
            frame[3] = (byte) len;
            in.readFully(frame, 4, len + 2);
            if (CommandFactory.checksum(frame, frame.length - 1) == frame[frame.length - 1])
                return frame;
        }
    }

    private synchronized void handle(byte[] frame) throws IOException {
        int cmd = frame[4] & 0xFF;
        ByteBuffer in = ByteBuffer.wrap(frame, HEADER_LENGTH, frame.length - HEADER_LENGTH - 1);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        switch (cmd) {
        case CMD_START_INVENTORY:
            if (streamer == null) {
                streamer = new Thread(this::stream, "LoopbackInventory");
                streamer.setDaemon(true);
                streamer.start();
            }
            return;
        case CMD_STOP_INVENTORY:
            streamer = null;
            return;
        case CMD_SET_FILTER:
            filterBank = u8(in);
            filterPtr = word(in);
            filterLen = word(in);
            filterData = hex(in);
            reply.write(OK);
            break;
        case CMD_READ:
        case CMD_WRITE:
        case CMD_BLOCK_WRITE:
        case CMD_LOCK:
        case CMD_KILL:
            send(cmd, tagOperation(cmd, in));
            return;
        case CMD_SET_MODE:
            mode = u8(in);
            userAddr = word(in);
            userLen = word(in);
            reply.write(OK);
            break;
        case CMD_GET_FREQUENCY:
            reply.write(OK);
            reply.write(frequencyMode);
            break;
        case CMD_SET_FREQUENCY:
            frequencyMode = u8(in);
            reply.write(OK);
            break;
        case CMD_SET_GEN2:
            in.get(gen2);
            reply.write(OK);
            break;
        case CMD_GET_GEN2:
            reply.write(OK);
            reply.write(gen2);
            break;
        case CMD_SET_POWER:
            int antenna = u8(in);
            if (antenna < 1 || antenna >= power.length) {
                reply.write(BAD_ARGUMENT);
                break;
            }
            power[antenna] = u8(in);
            reply.write(OK);
            break;
        case CMD_GET_POWER:
            reply.write(OK);
            for (int a = 1; a < power.length; a++) {
                reply.write(a);
                reply.write(power[a]);
            }
            break;
        default:
            return;
        }
        send(cmd, reply.toByteArray());
    }

    /** Runs a tag operation on the first live tag its filter matches; returns the reply payload. */
    private byte[] tagOperation(int cmd, ByteBuffer in) {
        byte[] password = Arrays.copyOf(hex(in), 4);
        int fBank = u8(in), fPtr = word(in), fLen = word(in);
        byte[] fData = hex(in);
        for (Tag tag : tags)
            if (matches(tag, fBank, fPtr, fLen, fData))
                return tagOperation(cmd, in, tag, password);
        return new byte[] { NO_TAG };
    }

    private byte[] tagOperation(int cmd, ByteBuffer in, Tag tag, byte[] password) {
        byte[] access = Arrays.copyOfRange(tag.banks[0], 4, 8);
        boolean secured = Arrays.equals(password, access) || Arrays.equals(access, new byte[4]);
        if (cmd == CMD_KILL) {
            byte[] kill = Arrays.copyOf(tag.banks[0], 4);
            if (Arrays.equals(kill, new byte[4]) || !Arrays.equals(password, kill))
                return new byte[] { DENIED };
            tag.killed = true;
            return new byte[] { OK };
        }
        if (cmd == CMD_LOCK) {
            byte[] code = hex(in);
            if (!secured)
                return new byte[] { DENIED };
            int bits = 0;
            for (byte octet : code)
                bits = bits << 8 | octet & 0xFF;
            int mask = bits >> 10;
            // Fields whose permalock bit is set are overwritten like any other here, unlike a Gen2
            // tag, which refuses a Lock that would change a permalocked field.
            tag.lockBits = tag.lockBits & ~mask | bits & mask;
            return new byte[] { OK };
        }
        int bank = u8(in), ptr = 2 * word(in), len = 2 * word(in);
        if (bank > 3 || ptr + len > tag.banks[bank].length)
            return new byte[] { BAD_ARGUMENT };
        if (cmd == CMD_READ) {
            // Only the secured state gates reads of the reserved bank here, whatever the lock bits
            // say, unlike a Gen2 tag, which also allows an open-state read while a password field
            // is not locked and refuses every read of a field that is both locked and permalocked.
            if (bank == 0 && !secured)
                return new byte[] { DENIED };
            byte[] reply = new byte[1 + len];
            System.arraycopy(tag.banks[bank], ptr, reply, 1, len);
            return reply;
        }
        byte[] words = hex(in);
        // Writes anywhere in the reserved bank, the kill password's two words included, are gated
        // by the access password's lock field alone here, unlike a Gen2 tag, where the kill
        // password has a lock field of its own.
        int lock = tag.lockBits >> 2 * (4 - (bank == 0 ? 1 : bank + 1)) & 3; // (password write, permalock)
        if (words.length != len)
            return new byte[] { BAD_ARGUMENT };
        if (lock == 3 || lock == 2 && !secured)
            return new byte[] { DENIED };
        System.arraycopy(words, 0, tag.banks[bank], ptr, len);
        return new byte[] { OK };
    }

    /** Whether tag is live and its bank holds data at bit ptr for len bits. */
    private static boolean matches(Tag tag, int bank, int ptr, int len, byte[] data) {
        boolean match = !tag.killed && bank < 4;
        for (int i = 0; match && i < len; i++)
            match = (ptr + i) / 8 < tag.banks[bank].length && i / 8 < data.length
                    && bit(tag.banks[bank], ptr + i) == bit(data, i);
        return match;
    }

    private static int bit(byte[] bytes, int i) {
        return bytes[i / 8] >> (7 - i % 8) & 1;
    }

    /** Reports each tag that matches the filter, one antenna a round, until stopped. */
    private void stream() {
        for (int round = 0; streamer == Thread.currentThread(); round++) {
            synchronized (this) {
                for (Tag tag : tags)
                    if (matches(tag, filterBank, filterPtr, filterLen, filterData))
                        send(CMD_TAG, report(tag, 1 + round % 4));
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private byte[] report(Tag tag, int antenna) {
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        int epcLen = Math.min((tag.banks[1][2] & 0xFF) >> 3 << 1, tag.banks[1].length - 4);
        report.write(epcLen);
        report.write(tag.banks[1], 4, epcLen);
        int tidLen = mode >= 1 ? tag.banks[2].length : 0;
        report.write(tidLen);
        report.write(tag.banks[2], 0, tidLen);
        int from = Math.min(2 * userAddr, tag.banks[3].length);
        int userBytes = mode == 2 ? Math.min(2 * userLen, tag.banks[3].length - from) : 0;
        report.write(userBytes);
        report.write(tag.banks[3], from, userBytes);
        report.write(power[antenna] - 70);
        report.write(antenna);
        return report.toByteArray();
    }

    private synchronized void send(int cmd, byte[] payload) {
        try {
            out.write(CommandFactory.frame(cmd, payload));
        } catch (IOException e) {
            streamer = null;
        }
    }

    private static int u8(ByteBuffer in) {
        return in.get() & 0xFF;
    }

    private static int word(ByteBuffer in) {
        return in.getShort() & 0xFFFF;
    }

    private static byte[] hex(ByteBuffer in) {
        byte[] bytes = new byte[u8(in)];
        in.get(bytes);
        return bytes;
    }

    /** A tag's memory: reserved (kill and access passwords), EPC (CRC, PC, EPC), TID, user. */
    private static final class Tag {
        final byte[][] banks;
        int lockBits;
        boolean killed;

        Tag(byte[] epc, byte[] tid, byte[] user) {
            // Bytes 0 and 1, the StoredCRC word, stay zero in this stub, unlike an EPC Gen2 tag,
            // which holds the CRC-16 it computes over its PC and EPC.
            byte[] epcBank = new byte[4 + epc.length];
            epcBank[2] = (byte) (epc.length / 2 << 3);
            System.arraycopy(epc, 0, epcBank, 4, epc.length);
            banks = new byte[][] { new byte[8], epcBank, tid, user };
        }
    }
}
