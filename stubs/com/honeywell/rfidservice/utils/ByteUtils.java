// Stand-in for the outside library's byte helpers, which can't be had here: bytes as hex text.
package com.honeywell.rfidservice.utils;

public class ByteUtils {

    /** Each byte as two upper-case hex digits, joined by sep. */
    public static String bytes2HexStr_v3(byte[] data, String sep) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                text.append(sep);
            }
            text.append(String.format("%02X", data[i] & 0xFF));
        }
        return text.toString();
    }
}
