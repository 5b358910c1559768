package com.milerel.kclientlibv50;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import common.util.UiTask;

/** Helpers shared by the form code. */
public class CUtil {

    /**
     * Runs the task on the handler's thread: at once when already there, otherwise posted, and
     * with wait the caller blocks until it has run.
     */
    public static void runOnUiThread(boolean wait, Handler handler, final UiTask task) {
        if (Looper.myLooper() == handler.getLooper()) {
            task.run();
            return;
        }
        if (!wait) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    task.run();
                }
            });
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** "#rrggbb", "#aarrggbb" or a colour name, or a number 0xRRGGBB in decimal; "" is black. */
    public static int parseColor(String color, Object ctx) {
        if (color == null || color.trim().isEmpty())
            return Color.BLACK;
        String c = color.trim();
        if (isNumeric(c, c.length()))
            return 0xFF000000 | StringToInt(c);
        try {
            return Color.parseColor(c);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    /** As parseColor, but "" and "-1" mean no colour (transparent). */
    public static int parseBackgroundColor(String color, Object ctx) {
        if (color == null || color.trim().isEmpty() || color.trim().equals("-1"))
            return Color.TRANSPARENT;
        return parseColor(color, ctx);
    }

    /** Style codes: bold for 1, 4, 5 and 6; italic for 3, 4, 6 and 7. */
    static int typefaceStyle(int style) {
        int tset = Typeface.NORMAL;
        if (style == 1 || style == 4 || style == 5 || style == 6)
            tset |= Typeface.BOLD;
        if (style == 3 || style == 4 || style == 6 || style == 7)
            tset |= Typeface.ITALIC;
        return tset;
    }

    public static Typeface getTypeface(String name, int style, Object ctx) {
        return Typeface.create(name == null || name.isEmpty() ? null : name, typefaceStyle(style));
    }

    /** Sets the font of a view; the size is in form units (vertical), 0 keeps the current size. */
    public static void applyTextStyle(CMyFormDlg form, TextView view, String name, int size, int style,
                                      Object ctx) {
        view.setTypeface(getTypeface(name, style, ctx), typefaceStyle(style));
        if (size > 0)
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, form.toPixels(size, 2));
    }

    /** True when the first len characters are a number: an optional sign, digits and one point. */
    public static boolean isNumeric(String s, int len) {
        if (s == null || len <= 0 || len > s.length())
            return false;
        boolean digit = false, point = false;
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            if (ch >= '0' && ch <= '9')
                digit = true;
            else if ((ch == '.' || ch == ',') && !point)
                point = true;
            else if (!((ch == '-' || ch == '+') && i == 0))
                return false;
        }
        return digit;
    }

    /** The number at the start of the text (comma as point); 0 when there is none. */
    public static double StringToDouble(String s) {
        if (s == null)
            return 0;
        String t = s.trim().replace(',', '.');
        int end = 0;
        boolean point = false;
        while (end < t.length()) {
            char ch = t.charAt(end);
            if ((ch >= '0' && ch <= '9') || ((ch == '-' || ch == '+') && end == 0) || (ch == '.' && !point)) {
                point |= ch == '.';
                end++;
            } else
                break;
        }
        try {
            return Double.parseDouble(t.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The whole number at the start of the text; 0 when there is none. */
    public static int StringToInt(String s) {
        return (int) StringToDouble(s);
    }

    public static String intToString(int v) {
        return Integer.toString(v);
    }

    /** An int as an SQL literal. */
    public static String sqlInt(int v) {
        return Integer.toString(v);
    }

    /** The text between the first open and the next close after it; "" when either is missing. */
    public static String extractBetween(String open, String src, String close) {
        int a = src.indexOf(open);
        if (a < 0)
            return "";
        a += open.length();
        int b = src.indexOf(close, a);
        if (b < 0)
            return "";
        return src.substring(a, b);
    }

    public static String left(String s, int n) {
        return s.length() <= n ? s : s.substring(0, n);
    }

    public static String substringFrom(String s, int from) {
        return from >= s.length() ? "" : s.substring(from);
    }

    public static boolean startsWithIgnoreCase(String s, String prefix) {
        return s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Backslashes become slashes. */
    public static String normalizePath(String path) {
        return path.replace('\\', '/');
    }

    /**
     * Downloads url into the images folder (or the temporary folder) and returns the local path,
     * or "" when it fails. Without replace, an earlier download of the same url is reused.
     */
    public static String downloadFile(String url, boolean replace) {
        String dir = CDadosCarregados.imagesFolder.isEmpty() ? System.getProperty("java.io.tmpdir")
                : CDadosCarregados.imagesFolder;
        String name = url.substring(url.lastIndexOf('/') + 1);
        File file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_"));
        if (!replace && file.isFile())
            return file.getPath();
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "";
            try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0)
                    out.write(buf, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            file.delete();
            return "";
        } finally {
            if (con != null)
                con.disconnect();
        }
    }

    public static boolean fileExists(String path) {
        return new File(path).isFile();
    }

    /** The bitmap turned upright by the EXIF orientation of the file it came from; null stays null. */
    public static Bitmap rotateByExif(Bitmap bm, String path, CMyFormDlg form) {
        if (bm == null)
            return null;
        int orientation;
        try {
            if (startsWithIgnoreCase(path, "content://")) {
                try (InputStream in = form.getContentResolver().openInputStream(Uri.parse(path))) {
                    orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                }
            } else
                orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            return bm;
        }
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0)
            return bm;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
    }
}
