package uhfreader.command;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.antenna.Antenna;
import app.model.AntennaPower;
import app.model.ReaderInfo;
import pelbero.common.CommConstants;

/**
 * Builds the reader's command frames and parses the payloads of its replies.
 *
 * A frame is A5 5A, the payload length (2 bytes, high first), a command code, the payload and an
 * XOR of the bytes from the length to the payload's end. A reply carries its command's code and
 * begins with a status byte, 0 for success, followed by the values asked for; tag reports come
 * unasked under CMD_TAG. In payloads a word is 2 bytes, high first, and a hex string is its byte
 * count followed by its bytes. A tag operation begins with its access: password, then filter bank,
 * bit pointer (word), bit length (word) and data.
 */
public class CommandFactory {
    public static final int CMD_START_INVENTORY = 0x01;
    public static final int CMD_STOP_INVENTORY = 0x02;
    public static final int CMD_SET_FILTER = 0x03;
    public static final int CMD_READ = 0x04;
    public static final int CMD_WRITE = 0x05;
    public static final int CMD_BLOCK_WRITE = 0x06;
    public static final int CMD_LOCK = 0x07;
    public static final int CMD_KILL = 0x08;
    /** Payload: mode (0 EPC, 1 EPC and TID, 2 EPC, TID and user), user word address, user word count. */
    public static final int CMD_SET_MODE = 0x09;
    public static final int CMD_GET_FREQUENCY = 0x0A;
    public static final int CMD_SET_FREQUENCY = 0x0B;
    public static final int CMD_SET_GEN2 = 0x0C;
    public static final int CMD_GET_GEN2 = 0x0D;
    public static final int CMD_SET_POWER = 0x0E;
    public static final int CMD_GET_POWER = 0x0F;
    /** Payload: EPC, TID and user memory as hex strings, RSSI (signed byte), antenna. */
    public static final int CMD_TAG = 0x80;
    /** Bytes before the payload: marker, length and command code; one checksum byte follows it. */
    public static final int HEADER_LENGTH = 5;

    /** The frame that carries payload under cmd. */
    public static byte[] frame(int cmd, byte[] payload) {
        byte[] frame = new byte[HEADER_LENGTH + payload.length + 1];
        frame[0] = (byte) 0xA5;
        frame[1] = 0x5A;
        frame[2] = (byte) (payload.length >> 8);
        frame[3] = (byte) payload.length;
        frame[4] = (byte) cmd;
        System.arraycopy(payload, 0, frame, HEADER_LENGTH, payload.length);
        frame[frame.length - 1] = checksum(frame, frame.length - 1);
        return frame;
    }

    /** The XOR of frame's bytes from the length up to end. */
    public static byte checksum(byte[] frame, int end) {
        byte sum = 0;
        for (int i = 2; i < end; i++)
            sum ^= frame[i];
        return sum;
    }

    /** A frame whose payload holds the fields in order: a number as one byte, a byte[] as is, a String as a hex string. */
    private static byte[] build(int cmd, Object... fields) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (Object field : fields) {
            if (field instanceof String) {
                byte[] bytes = CommConstants.hexToBytes((String) field);
                payload.write(bytes.length);
                payload.write(bytes, 0, bytes.length);
            } else if (field instanceof byte[]) {
                payload.write((byte[]) field, 0, ((byte[]) field).length);
            } else {
                payload.write((Integer) field);
            }
        }
        return frame(cmd, payload.toByteArray());
    }

    private static byte[] word(int value) {
        return new byte[] { (byte) (value >> 8), (byte) value };
    }

    private static Object[] access(String pwd, int fBank, int fPtr, int fLen, String fData, Object... rest) {
        Object[] fields = new Object[5 + rest.length];
        fields[0] = pwd;
        fields[1] = fBank;
        fields[2] = word(fPtr);
        fields[3] = word(fLen);
        fields[4] = fData;
        System.arraycopy(rest, 0, fields, 5, rest.length);
        return fields;
    }

    private static boolean ok(char[] data) {
        return data.length > 0 && data[0] == 0;
    }

    private static String hex(char[] data, int from, int to) {
        StringBuilder hex = new StringBuilder();
        for (int i = from; i < to; i++)
            hex.append(String.format("%02X", (int) data[i]));
        return hex.toString();
    }

    public byte[] buildStartInventory() {
        return build(CMD_START_INVENTORY);
    }

    public byte[] buildStopInventory() {
        return build(CMD_STOP_INVENTORY);
    }

    public byte[] buildSetFilter(char bank, int ptr, int len, String data) {
        return build(CMD_SET_FILTER, (int) bank, word(ptr), word(len), data);
    }

    public boolean parseSetFilter(char[] data) {
        return ok(data);
    }

    /**
     * The Gen2 lock payload, 20 bits in hex: a mask bit pair and an action bit pair (password
     * write, permalock) for each area listed (0 kill password, 1 access password, 2 EPC, 3 TID,
     * 4 user). operation 16 unlocks, 32 locks, 48 unlocks for good, 64 locks for good.
     */
    public String buildLockTags(ArrayList ids, int operation) {
        int action = operation == 32 ? 2 : operation == 48 ? 1 : operation == 64 ? 3 : 0;
        int code = 0;
        for (Object id : ids) {
            int shift = 2 * (4 - ((Number) id).intValue());
            code |= 3 << (10 + shift) | action << shift;
        }
        return String.format("%06X", code);
    }

    public byte[] buildReadData(String pwd, int fBank, int fPtr, int fLen, String fData, int bank, int ptr, int count) {
        return build(CMD_READ, access(pwd, fBank, fPtr, fLen, fData, bank, word(ptr), word(count)));
    }

    /** The words read, in hex, or null when the reader refused. */
    public String parseReadData(char[] data) {
        return ok(data) ? hex(data, 1, data.length) : null;
    }

    public byte[] buildLockMem(String pwd, int fBank, int fPtr, int fLen, String fData, String lockCode) {
        return build(CMD_LOCK, access(pwd, fBank, fPtr, fLen, fData, lockCode));
    }

    public boolean parseLockMem(char[] data) {
        return ok(data);
    }

    public byte[] buildBlockWriteData(String pwd, char bank, int ptr, int len, String data, char fBank, int fPtr,
            char fLen, String fData) {
        return build(CMD_BLOCK_WRITE, access(pwd, fBank, fPtr, fLen, fData, (int) bank, word(ptr), word(len), data));
    }

    public boolean parseBlockWriteData(char[] data) {
        return ok(data);
    }

    public byte[] buildWriteData(String pwd, int fBank, int fPtr, int fLen, String fData, int bank, int ptr, int len,
            String data) {
        return build(CMD_WRITE, access(pwd, fBank, fPtr, fLen, fData, bank, word(ptr), word(len), data));
    }

    public boolean parseWriteData(char[] data) {
        return ok(data);
    }

    public byte[] buildKillTag(String pwd, int fBank, int fPtr, int fLen, String fData) {
        return build(CMD_KILL, access(pwd, fBank, fPtr, fLen, fData));
    }

    public boolean parseKillTag(char[] data) {
        return ok(data);
    }

    public byte[] buildSetEpcMode() {
        return build(CMD_SET_MODE, 0, word(0), word(0));
    }

    public boolean parseSetEpcMode(char[] data) {
        return ok(data);
    }

    public byte[] buildSetEpcAndTidMode() {
        return build(CMD_SET_MODE, 1, word(0), word(0));
    }

    public boolean parseSetEpcAndTidMode(char[] data) {
        return ok(data);
    }

    public byte[] buildSetEpcAndTidUserMode(int addr, int len) {
        return build(CMD_SET_MODE, 2, word(addr), word(len));
    }

    public boolean parseSetEpcAndTidUserMode(char[] data) {
        return ok(data);
    }

    public byte[] buildGetFrequencyMode() {
        return build(CMD_GET_FREQUENCY);
    }

    /** The frequency mode, or -1 when the reader refused. */
    public byte parseGetFrequencyMode(char[] data) {
        return ok(data) && data.length > 1 ? (byte) data[1] : -1;
    }

    public byte[] buildSetFrequencyMode(int mode) {
        return build(CMD_SET_FREQUENCY, mode);
    }

    public boolean parseSetFrequencyMode(char[] data) {
        return ok(data);
    }

    /** Each setting as one byte, in Gen2Config's order. */
    public byte[] buildSetGen2(char result, char length, char target, char action, char t, char q, char startQ,
            char minQ, char maxQ, char dr, char coding, char pilot, char sel, char session) {
        return build(CMD_SET_GEN2, (int) result, (int) length, (int) target, (int) action, (int) t, (int) q,
                (int) startQ, (int) minQ, (int) maxQ, (int) dr, (int) coding, (int) pilot, (int) sel, (int) session);
    }

    public boolean parseSetGen2(char[] data) {
        return ok(data);
    }

    public byte[] buildGetGen2() {
        return build(CMD_GET_GEN2);
    }

    /** The settings in Gen2Config's order, or null when the reader refused. */
    public byte[] parseGetGen2(char[] data) {
        if (!ok(data))
            return null;
        byte[] values = new byte[data.length - 1];
        for (int i = 0; i < values.length; i++)
            values[i] = (byte) data[i + 1];
        return values;
    }

    public byte[] buildSetPower(int antenna, int power) {
        return build(CMD_SET_POWER, antenna, power);
    }

    public boolean parseSetPower(char[] data) {
        return ok(data);
    }

    public byte[] buildGetAntennaPower() {
        return build(CMD_GET_POWER);
    }

    /** The power of each antenna the reply lists as (antenna, power) pairs; empty when the reader refused. */
    public List parseAntennaPower(char[] data) {
        List<AntennaPower> powers = new ArrayList<>();
        for (int i = 1; ok(data) && i + 1 < data.length; i += 2) {
            AntennaPower power = new AntennaPower();
            power.setAntenna(Antenna.valueOf(data[i]));
            power.setPower(data[i + 1]);
            powers.add(power);
        }
        return powers;
    }

    /** The tag a tag report's payload describes, or null when the payload is not one. */
    public ReaderInfo parseTagInfo(char[] data) {
        int epcEnd = 1 + length(data, 0);
        int tidEnd = epcEnd + 1 + length(data, epcEnd);
        int userEnd = tidEnd + 1 + length(data, tidEnd);
        if (userEnd + 2 != data.length)
            return null;
        ReaderInfo info = new ReaderInfo();
        info.setEpc(hex(data, 1, epcEnd));
        info.setTid(hex(data, epcEnd + 1, tidEnd));
        info.setUser(hex(data, tidEnd + 1, userEnd));
        info.setRssi((byte) data[userEnd]);
        info.setAntenna(Antenna.valueOf(data[userEnd + 1]));
        return info;
    }

    /** The length byte at at, or one too many for the payload when at is past its end. */
    private static int length(char[] data, int at) {
        return at < data.length ? data[at] : data.length;
    }
}
