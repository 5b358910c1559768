package com.codecorp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.view.WindowManager;

import pelbero.camera.CameraSource;
import pelbero.camera.Resolution;
import pelbero.license.LicenseStatus;
import pelbero.logging.Logger;
import pelbero.support.ImageSize;
import pelbero.symbology.SymbologyType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Helpers for BarcodeDecoder: native buffers and strings, the symbology table, licence results
 * and licence barcodes, and image sizes.
 */
public final class Utilities {
    private static final String TAG = "CDL.Utilities";
    private static final String LICENSE_MARKER = "CDSDKLIC\"";

    /** Running number in the names of saved images. */
    public static int imageCounter = 0;

    private Utilities() {
    }

    /** The UTF-8 bytes of text in a direct buffer, ready to read from position 0. */
    public static ByteBuffer toNativeBuffer(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        buffer.flip();
        return buffer;
    }

    /** The UTF-8 bytes of the characters. */
    public static byte[] charsToBytes(char[] chars) {
        ByteBuffer encoded = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        byte[] bytes = new byte[encoded.remaining()];
        encoded.get(bytes);
        return bytes;
    }

    public static String decodeBytes(byte[] bytes, String charsetName) {
        return new String(bytes, Charset.forName(charsetName));
    }

    /** The text before the first NUL byte. */
    public static String bytesToString(byte[] bytes) {
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, StandardCharsets.UTF_8);
    }

    /** The int whose bytes, from the most significant, are b3, b2, b1 and b0. */
    public static int bytesToInt(byte b3, byte b2, byte b1, byte b0) {
        return (b3 & 255) << 24 | (b2 & 255) << 16 | (b1 & 255) << 8 | (b0 & 255);
    }

    /** The basic-table symbology with this id; None for 0 or an unknown id. */
    public static SymbologyType symbology(int id) {
        return SymbologyType.of(id, false);
    }

    /** The extended-table symbology with this id; None for 0 or an unknown id. */
    public static SymbologyType extendedSymbology(int id) {
        return SymbologyType.of(id, true);
    }

    public static String symbologyName(SymbologyType type) {
        return type.displayName;
    }

    /**
     * The basic symbologies whose bits are set in the enable mask. The mask read from the decoder
     * already holds any stored choice, so the context and the settings-file flag change nothing.
     */
    public static Collection getSymbologies(Context context, int mask, boolean hasSettingsFile) {
        return enabled(mask, false);
    }

    /** The extended symbologies whose bits are set in the extended enable mask. */
    public static Collection getExtendedSymbologies(Context context, int mask, boolean hasSettingsFile) {
        return enabled(mask, true);
    }

    private static List<SymbologyType> enabled(int mask, boolean extended) {
        List<SymbologyType> types = new ArrayList<>();
        for (SymbologyType type : SymbologyType.values()) {
            if (type.extended == extended && (mask & type.mask()) != 0) {
                types.add(type);
            }
        }
        return types;
    }

    /** The numbers of the option bits set in the options mask. */
    public static Collection getSymbologyOptions(int mask) {
        List<Integer> options = new ArrayList<>();
        for (int bit = 0; bit < 32; bit++) {
            if ((mask & 1 << bit) != 0) {
                options.add(bit);
            }
        }
        return options;
    }

    /** 0 and 65 mean valid, 2 limited; any other result is a refusal. */
    public static LicenseStatus toLicenseStatus(int result) {
        if (result == 0 || result == 65) {
            return LicenseStatus.LicenseStatus_LicenseValid;
        } else if (result == 2) {
            return LicenseStatus.LicenseStatus_LicenseLimited;
        }
        return LicenseStatus.LicenseStatus_LicenseInvalid;
    }

    /**
     * Stores a scanned licence as the licence file, which the file-based licence flow loads at
     * its next activation.
     */
    public static void applyLicenseBarcode(Context context, String license) {
        try (OutputStream out = new FileOutputStream(getLicenseFilePath())) {
            out.write(license.getBytes(StandardCharsets.UTF_8));
            Logger.d(TAG, "licence barcode stored in " + getLicenseFilePath());
        } catch (IOException e) {
            Logger.logError(TAG, e);
        }
    }

    /**
     * The licence code from a payload such as {"CDSDKLIC":"code"}: the quoted string after the
     * marker's colon, or null when there is none.
     */
    public static String parseLicenseBarcode(Context context, String payload) {
        int marker = payload.indexOf(LICENSE_MARKER);
        int colon = marker < 0 ? -1 : payload.indexOf(':', marker + LICENSE_MARKER.length());
        int start = colon < 0 ? -1 : payload.indexOf('"', colon);
        int end = start < 0 ? -1 : payload.indexOf('"', start + 1);
        return end < 0 ? null : payload.substring(start + 1, end);
    }

    public static boolean hasLicenseFile() {
        return new File(getLicenseFilePath()).isFile();
    }

    public static String getLicenseFilePath() {
        return new File(Environment.getExternalStorageDirectory(), "decoder_license.txt").getPath();
    }

    public static void onLicenseActivated() {
        Logger.d(TAG, "licence activated");
    }

    /** Saves the bitmap as PNG under the app's external pictures folder. */
    public static void saveBitmap(Context context, String name, Bitmap bitmap) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.logError(TAG, e);
        }
    }

    public static ImageSize resolutionSize(Resolution resolution) {
        switch (resolution) {
            case Resolution_1920x1080:
                return new ImageSize(1920, 1080);
            case Resolution_3840x2160:
                return new ImageSize(3840, 2160);
            default:
                return new ImageSize(1280, 720);
        }
    }

    /**
     * The camera's preview size with the smallest sum of width and height differences from the
     * requested size, or null when the camera lists none.
     */
    public static ImageSize bestPreviewSize(Camera camera, int width, int height) {
        Camera.Size best = null;
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        for (Camera.Size size : sizes == null ? new ArrayList<Camera.Size>() : sizes) {
            if (best == null || Math.abs(size.width - width) + Math.abs(size.height - height)
                    < Math.abs(best.width - width) + Math.abs(best.height - height)) {
                best = size;
            }
        }
        return best == null ? null : new ImageSize(best.width, best.height);
    }

    /** The size seen from the other side of the camera's turn: width and height swap at 90 and 270. */
    public static ImageSize orientedSize(ImageSize size, CameraSource source) {
        if (size == null || !isTurned(source)) {
            return size;
        }
        return new ImageSize(size.height, size.width);
    }

    /** A Rect holding x, y, width and height, with x and y and width and height swapped at 90 and 270. */
    public static Rect orientedRect(Rect rect, CameraSource source) {
        if (!isTurned(source)) {
            return rect;
        }
        return new Rect(rect.top, rect.left, rect.bottom, rect.right);
    }

    private static boolean isTurned(CameraSource source) {
        int orientation = source.getDisplayOrientation();
        return orientation == 90 || orientation == 270;
    }

    /** Surface.ROTATION_0 to ROTATION_270 of the default display, as 0 to 3. */
    public static int getDisplayRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation();
    }
}
