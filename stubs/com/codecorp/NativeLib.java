/*
 * Stand-in for the closed native barcode-decoding library (with its licence check) that
 * BarcodeDecoder drives through JNI. Written from BarcodeDecoder's calls. It keeps every property
 * it is set, decodes the luminance image for real with ZXing core, and has no licence server to
 * ask: every licence request is refused, so ordinary decodes are refused with
 * ERR_EXECUTION_COUNT_EXCEEDED and only licence barcodes come back.
 */
package com.codecorp;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import pelbero.symbology.SymbologyType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeLib {
    public static final int ERR_INVALID_HANDLE = 900;
    public static final int ERR_INVALID_VALUE = 903;
    public static final int ERR_NO_SYMBOLOGY_ENABLED = 905;
    /** The refusal of a decode while unlicensed. */
    public static final int ERR_EXECUTION_COUNT_EXCEEDED = 912;
    /** The answer to every licence request: neither 0 (valid) nor 2 (limited). */
    public static final int LICENSE_REFUSED = 1;
    /** Property 420 of a licence barcode. */
    public static final int LICENSE_BARCODE = 101;
    private static final String LICENSE_MARKER = "CDSDKLIC\"";
    private static final String VERSION = "ZXing 3.5.4";
    private static final int HANDLE = 1;

    /** ZXing's formats against the project's symbology table. */
    private static final Map<BarcodeFormat, SymbologyType> TYPES = new EnumMap<>(BarcodeFormat.class);

    static {
        BarcodeFormat[] formats = {BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                BarcodeFormat.CODE_128, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13,
                BarcodeFormat.ITF, BarcodeFormat.PDF_417, BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A,
                BarcodeFormat.UPC_E, BarcodeFormat.AZTEC, BarcodeFormat.MAXICODE, BarcodeFormat.RSS_14,
                BarcodeFormat.RSS_EXPANDED, BarcodeFormat.UPC_EAN_EXTENSION};
        SymbologyType[] types = {SymbologyType.Codabar, SymbologyType.Code39, SymbologyType.Code93,
                SymbologyType.Code128, SymbologyType.DataMatrix, SymbologyType.EAN8, SymbologyType.EAN13,
                SymbologyType.Interleaved2of5, SymbologyType.PDF417, SymbologyType.QRCode, SymbologyType.UPCA,
                SymbologyType.UPCE, SymbologyType.Aztec, SymbologyType.MaxiCode, SymbologyType.GS1DataBar,
                SymbologyType.GS1DataBarExpanded, SymbologyType.UPCEANExtension};
        for (int i = 0; i < formats.length; i++) {
            TYPES.put(formats[i], types[i]);
        }
    }

    private boolean live;
    private final Map<Integer, Integer> ints = new HashMap<>();
    private final Map<Integer, byte[]> buffers = new HashMap<>();
    private final List<Code> codes = new ArrayList<>();

    /** One code of the last decode. */
    private static final class Code {
        final byte[] bytes;
        final SymbologyType type;
        final int[] corners;

        Code(Result result) {
            bytes = result.getText().getBytes(StandardCharsets.UTF_8);
            type = TYPES.get(result.getBarcodeFormat());
            corners = corners(result.getResultPoints(), result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? 3 : 4);
        }

        boolean isLicense() {
            return new String(bytes, StandardCharsets.UTF_8).contains(LICENSE_MARKER);
        }
    }

    public void initEdk() {
    }

    public void initGemalto() {
    }

    public void prepareCrd() {
    }

    /** A new handle 1 with every symbology enabled. */
    public int CRD_Create() {
        ints.clear();
        buffers.clear();
        codes.clear();
        ints.put(41, allEnabled(false));
        ints.put(42, allEnabled(true));
        live = true;
        return HANDLE;
    }

    public int CRD_Destroy(int handle) {
        live = false;
        return 0;
    }

    /** Properties 9 and 38 load a licence and answer with the licence result. */
    public int CRD_Set(int handle, int property, int value) {
        if (!live(handle)) {
            return ERR_INVALID_HANDLE;
        }
        ints.put(property, value);
        return property == 9 || property == 38 ? LICENSE_REFUSED : 0;
    }

    public int CRD_Set(int handle, int property, short value) {
        return CRD_Set(handle, property, (int) value);
    }

    /** Keeps a copy of the buffer from 0 to its limit. Property 37, the licence code, is refused. */
    public int CRD_Set(int handle, int property, ByteBuffer value) {
        if (!live(handle)) {
            return ERR_INVALID_HANDLE;
        }
        if (value == null) {
            return ERR_INVALID_VALUE;
        }
        ByteBuffer copy = value.duplicate();
        copy.rewind();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        buffers.put(property, bytes);
        return property == 37 ? LICENSE_REFUSED : 0;
    }

    /** Property 398 is the length of the version string. */
    public int CRD_Get(int handle, int property, int index) {
        if (property == 398) {
            return VERSION.length();
        }
        Integer value = ints.get(property);
        return value == null ? 0 : value;
    }

    /** Property 399 is the version string; others give a kept buffer. */
    public byte[] CRD_Get2(int handle, int property, int maxLength) {
        byte[] bytes = property == 399 ? VERSION.getBytes(StandardCharsets.UTF_8) : buffers.get(property);
        return Arrays.copyOf(bytes == null ? new byte[0] : bytes, maxLength);
    }

    public int CRD_InitMulti(int handle, int count) {
        codes.clear();
        return live(handle) ? 0 : ERR_INVALID_HANDLE;
    }

    /**
     * Decodes the image of properties 0 to 3 (buffer, width, height, stride) and returns how many
     * licence barcodes it holds, at most count (one when count is below 2), in reading order. No
     * licence is ever granted, so other codes don't count, and an image without a licence barcode
     * is refused.
     */
    public int CRD_DecodeMulti(int handle, int count) {
        codes.clear();
        if (!live(handle)) {
            return ERR_INVALID_HANDLE;
        }
        byte[] image = buffers.get(0);
        int width = CRD_Get(handle, 1, 0);
        int height = CRD_Get(handle, 2, 0);
        int stride = CRD_Get(handle, 3, 0);
        if (image == null || width <= 0 || height <= 0 || stride < width) {
            return ERR_INVALID_VALUE;
        }
        List<BarcodeFormat> formats = new ArrayList<>();
        for (Map.Entry<BarcodeFormat, SymbologyType> entry : TYPES.entrySet()) {
            if ((CRD_Get(handle, entry.getValue().extended ? 42 : 41, 0) & entry.getValue().mask()) != 0) {
                formats.add(entry.getKey());
            }
        }
        if (formats.isEmpty()) {
            return ERR_NO_SYMBOLOGY_ENABLED;
        }
        // Rows are stride bytes apart; a last row shorter than the stride is padded.
        byte[] rows = Arrays.copyOf(image, stride * height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(rows, stride, height, 0, 0, width, height, false)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // 372 asks for inverted codes, and so does 360, light-on-dark marking.
        if (CRD_Get(handle, 372, 0) != 0 || CRD_Get(handle, 360, 0) != 0) {
            hints.put(DecodeHintType.ALSO_INVERTED, Boolean.TRUE);
        }
        MultiFormatReader reader = new MultiFormatReader();
        Result[] found;
        try {
            found = count > 1 ? new GenericMultipleBarcodeReader(reader).decodeMultiple(bitmap, hints)
                    : new Result[]{reader.decode(bitmap, hints)};
        } catch (ReaderException e) {
            found = new Result[0];
        }
        for (Result result : found) {
            Code code = new Code(result);
            if (code.isLicense()) {
                codes.add(code);
            }
        }
        codes.sort(Comparator.comparingInt((Code c) -> Math.min(c.corners[1], c.corners[3]))
                .thenComparingInt(c -> Math.min(c.corners[0], c.corners[2])));
        while (codes.size() > Math.max(count, 1)) {
            codes.remove(codes.size() - 1);
        }
        return !codes.isEmpty() ? codes.size() : ERR_EXECUTION_COUNT_EXCEEDED;
    }

    /**
     * Per code of the last decode: 403 byte length, 402 basic or 412 extended symbology id, 420
     * licence barcode; error-correction details (421-427) are not known and read 0.
     */
    public int CRD_GetMulti(int property, int index) {
        if (index < 0 || index >= codes.size()) {
            return 0;
        }
        Code code = codes.get(index);
        switch (property) {
            case 403:
                return code.bytes.length;
            case 402:
                return code.type.extended ? 0 : code.type.id;
            case 412:
                return code.type.extended ? code.type.id : 0;
            case 420:
                return code.isLicense() ? LICENSE_BARCODE : 0;
            default:
                return 0;
        }
    }

    /** Per code: 404 its bytes, 400 its four corners as eight little-endian ints. */
    public byte[] CRD_GetMulti2(int property, int length, int index) {
        byte[] bytes = new byte[length];
        if (index < 0 || index >= codes.size()) {
            return bytes;
        }
        Code code = codes.get(index);
        if (property == 404) {
            System.arraycopy(code.bytes, 0, bytes, 0, Math.min(length, code.bytes.length));
        } else if (property == 400) {
            ByteBuffer out = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < 8 && out.remaining() >= 4; i++) {
                out.putInt(code.corners[i]);
            }
        }
        return bytes;
    }

    /** File-based activation, answered with a refusal. */
    public String activate(String license, String path) {
        return String.valueOf(LICENSE_REFUSED);
    }

    /** Loading a licence file, answered with a refusal in result[0]. */
    public void update(String path, int[] result) {
        result[0] = LICENSE_REFUSED;
    }

    private boolean live(int handle) {
        return live && handle == HANDLE;
    }

    private static int allEnabled(boolean extended) {
        int mask = 0;
        for (SymbologyType type : TYPES.values()) {
            mask |= type.extended == extended ? type.mask() : 0;
        }
        return mask;
    }

    /**
     * Four corners, x and y in turn, from at most max points. Three points (a QR code's finder
     * patterns: bottom-left, top-left, top-right) get the fourth corner opposite the second; two
     * points (a linear code's ends) give a flat box.
     */
    private static int[] corners(ResultPoint[] points, int max) {
        int[] corners = new int[8];
        int n = points == null ? 0 : Math.min(points.length, max);
        for (int i = 0; i < 4 && n > 0; i++) {
            ResultPoint p = points[Math.min(i, n - 1)];
            float x = p.getX();
            float y = p.getY();
            if (i == 3 && n == 3) {
                x = points[0].getX() + points[2].getX() - points[1].getX();
                y = points[0].getY() + points[2].getY() - points[1].getY();
            } else if (n == 2 && i >= 2) {
                p = points[3 - i];
                x = p.getX();
                y = p.getY();
            }
            corners[2 * i] = Math.round(x);
            corners[2 * i + 1] = Math.round(y);
        }
        return corners;
    }
}
