package pelbero.common;

/**
 * Constants and hex helpers shared by the device links.
 */
public final class CommConstants {

    public static final String TAG_PREFIX = "pelbero.";

    private CommConstants() {
    }

    /** The first len bytes of data as upper-case hex, two digits a byte. */
    public static String bytesToHex(byte[] data, int len) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < len; i++)
            hex.append(String.format("%02X", data[i] & 0xFF));
        return hex.toString();
    }

    /** The bytes a hex string names, two digits a byte. */
    public static byte[] hexToBytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return data;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** True for a non-empty string of hex digits, two a byte. */
    public static boolean isHexString(String s) {
        return !isEmpty(s) && s.length() % 2 == 0 && s.matches("[0-9A-Fa-f]+");
    }

    /** Throws IllegalArgumentException unless s is a hex string. */
    public static void checkHexString(String s) {
        if (!isHexString(s))
            throw new IllegalArgumentException("not a hex string: " + s);
    }

    /** The first len bytes of data, one unsigned byte a char. */
    public static char[] toCharArray(byte[] data, int len) {
        char[] chars = new char[len];
        for (int i = 0; i < len; i++)
            chars[i] = (char) (data[i] & 0xFF);
        return chars;
    }
}
