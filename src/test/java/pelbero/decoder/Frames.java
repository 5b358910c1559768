/*
 * Builds white 8-bit luminance buffers with barcodes drawn by ZXing, polls a condition with a
 * bounded wait, and records decoder and license callbacks as one string each in a shared list.
 */
package pelbero.decoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import pelbero.license.LicenseCallback;
import pelbero.license.LicenseStatus;
import pelbero.support.EccInfo;
import pelbero.symbology.SymbologyType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Luminance frames with codes drawn by ZXing, and a recorder of the decoder's callbacks. */
public final class Frames {
    public static final String LICENSE = "{\"CDSDKLIC\":\"abc\"}";

    private Frames() {
    }

    /**
     * A white image of height rows, stride bytes apart, plus extra bytes, with each code drawn
     * black: format, text, left, top, size.
     */
    public static byte[] frame(int stride, int height, int extra, Object... codes) throws WriterException {
        // Each row is stride bytes long, so the buffer holds stride*height bytes plus extra
        // trailing bytes; 255 is white and 0 is black.
        byte[] y = new byte[stride * height + extra];
        Arrays.fill(y, (byte) 255);
        // Codes come five arguments at a time: format, text, left, top, size; a count that is not
        // a multiple of five throws on the missing element.
        for (int i = 0; i < codes.length; i += 5) {
            int size = (int) codes[i + 4];
            BitMatrix m = new MultiFormatWriter().encode((String) codes[i + 1], (BarcodeFormat) codes[i], size, size);
            for (int r = 0; r < m.getHeight(); r++)
                for (int c = 0; c < m.getWidth(); c++)
                    if (m.get(c, r))
                        y[(r + (int) codes[i + 3]) * stride + c + (int) codes[i + 2]] = 0;
        }
        return y;
    }

    /** Waits up to five seconds for the condition. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 polls 10 ms apart bound the wait at about five seconds plus the condition's own
        // time; the final check still returns true if the condition turned true during the last
        // sleep.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
            Thread.sleep(10);
        return condition.getAsBoolean();
    }

    /** Every callback as one line. */
    public static final class Recorder implements ResultCallback, LicenseCallback {
        /**
         * The synchronized list lets callbacks on other threads add lines while the test reads;
         * iterating it still needs the list's lock.
         */
        public final List<String> events = Collections.synchronizedList(new ArrayList<>());

        public void onSingleResult(String data, SymbologyType type) { events.add("single " + data + " " + type); }
        /**
         * Multi results keep only their types, and locations only their array length, so each
         * event is a short fixed string.
         */
        public void onMultiResults(String[] data, SymbologyType[] types) { events.add("multi " + Arrays.toString(types)); }
        public void onMultiCodeFound(int count) { events.add("found " + count); }
        public void onLocations(int[] corners) { events.add("locations " + corners.length); }
        public void onEccInfo(EccInfo info) { events.add("ecc"); }
        public void onDecodeStopped(boolean stopped) { events.add("stopped " + stopped); }
        public void onLicenseResult(LicenseStatus status) { events.add("license " + status); }
    }
}
