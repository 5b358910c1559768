package pelbero.decoder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.codecorp.NativeLib;
import com.codecorp.util.Utilities;

import pelbero.camera.CameraFacing;
import pelbero.camera.CameraSource;
import pelbero.camera.FocusMode;
import pelbero.camera.Resolution;
import pelbero.compat.ContextCompat;
import pelbero.device.DeviceQuirks;
import pelbero.license.LicenseCallback;
import pelbero.license.LicenseStatus;
import pelbero.logging.Logger;
import pelbero.support.BeepPlayer;
import pelbero.support.DecodeResult;
import pelbero.support.EccInfo;
import pelbero.support.ImageSize;
import pelbero.support.SettingsStore;
import pelbero.symbology.SymbologyType;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("WeakerAccess")
public class BarcodeDecoder {
    /**
     * Static constant that every license branch tests, so exactly one license flow is active.
     */
    private static final LicenseType licenseType = LicenseType.CD_License_EDK;

    /**
     * The singleton; closeSharedObject() clears it.
     */
    private static BarcodeDecoder instance = null;
    private static NativeLib nativeLib;
    private static int decodeCount = 0;
    private static String licenseCode;
    private static String licenseKey;
    /**
     * Static, so it outlives the object. closeSharedObject() clears it for the non-Gemalto types.
     */
    private static boolean licenseValid = false;

    private int licenseResult = 0;
    private Context context;
    private ResultCallback callback;
    private LicenseCallback licenseCallback;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private Handler mainHandler;
    private Handler cameraHandler;
    private HandlerThread cameraThread;
    private Handler decodeHandler;
    private HandlerThread decodeThread;
    private HandlerThread saveThread;
    private Handler saveHandler;

    @SuppressWarnings("FieldCanBeLocal")
    private Handler countHandler;
    @SuppressWarnings("FieldCanBeLocal")
    private int executionCount = 0;
    private String encoding = "UTF-8";
    private SurfaceHolder surfaceHolder;
    private boolean surfaceCreated;

    /**
     * Null in no-camera mode, so every method that forwards to it needs a camera.
     */
    private CameraSource cameraSource;
    @SuppressWarnings("FieldCanBeLocal")
    private DisplayMetrics displayMetrics;
    private WindowManager windowManager;
    /**
     * setDecodeAttempts() keeps this in 1..20. In multi-code mode it is also the target code
     * count.
     */
    private int decodeAttempts = 1;
    private boolean beepOnScan = true, vibrateOnScan;
    private boolean scanInverted = false;
    private boolean eccEnabled = false;
    private Rect regionOfInterest = null;
    private boolean manualExposure = false;
    private Resolution resolution = Resolution.Resolution_1280x720;
    private boolean previewRequested = false;
    private boolean previewRunning = false;
    private int captureLevel = 10;
    /**
     * Open when no camera release is pending. openCamera() waits on it, and releaseCamera() closes
     * it until the release finishes. Starts open.
     */
    private ConditionVariable cameraClosed = new ConditionVariable(true);
    private ImageSize previewSize;
    private boolean autoFocusRepeat = false;
    private boolean periodicFocus = false;
    private int autoFocusDelayMs = 500;
    private boolean multiDecode = true;
    private int previewHeight = 0;
    private int previewWidth = 0;
    private boolean focusTriggered = false;
    /**
     * Camera2 fixed focus reads this as inches, not as diopters.
     */
    private float focusDiopters = 10.0F;
    private String statusText = "";
    private Long exposureTime = 0L;
    private int exposureCompensation = 0;
    private HashSet symbologySet;
    private HashSet extraSymbologySet;
    private boolean zoomEnabled = false;
    private float zoomLevel = 0.0F;
    private boolean whiteBalanceLocked = false;
    private String whiteBalanceMode = "auto";
    private boolean duplicateCheck = false;
    /**
     * Duplicate history, emptied only when duplicate checking is turned off.
     */
    private HashSet recentResults = new HashSet<>(2000);
    private int frameCounter = 0;
    /**
     * 100 bytes, the 10×10 image that probeDecodeStatus() decodes.
     */
    private ByteBuffer frameBuffer = ByteBuffer.allocateDirect(100);
    private String cameraApi = "";
    private ByteBuffer decodeBuffer;
    private boolean resultPending;
    private int lastStatus;
    private boolean stopSynchronously = false;
    /**
     * frameRequest is the hand-off between frame callbacks and the decode thread. 1 means the next
     * preview frame may be copied into the shared gray buffer and posted. 0 means a decode is
     * queued or running, or decoding is stopped. A callback clears it when it posts a frame, and
     * decodeFrame() sets it back to 1 only when it finishes. So at most one decode is queued, and
     * the buffer is not overwritten while the decoder reads it.
     */
    private int frameRequest = 1;
    private boolean decoding = false;

    /**
     * Closed while a native decode runs; closeSharedObject() waits on it.
     */
    private ConditionVariable decodeLock = new ConditionVariable(true);
    /**
     * Held by each camera decode and by probeDecodeStatus(), so the two never use the native
     * handle at the same time.
     */
    private final Object decodeMutex = new Object();

    private boolean multiCode = false;
    private List multiCodeResults = new ArrayList<>();
    /**
     * Insertion order keeps the strings aligned index by index with multiCodeResults.
     */
    private LinkedHashSet multiCodeData = new LinkedHashSet<>();
    private int multiCodeCount = 0;
    private List decodedLocations = new ArrayList<>();
    private int securityLevel = 0;
    private boolean licenseCheckPending = false;
    /**
     * Each parsing or formatting string must encode to at most 500 bytes to fit these buffers.
     */
    private ByteBuffer strMatchBuffer = ByteBuffer.allocateDirect(500);
    private ByteBuffer dlParsingBuffer = ByteBuffer.allocateDirect(500);
    private ByteBuffer gs1Buffer = ByteBuffer.allocateDirect(500);
    private ByteBuffer isoBuffer = ByteBuffer.allocateDirect(500);
    private ByteBuffer udiBuffer = ByteBuffer.allocateDirect(500);
    private ByteBuffer jsonDlBuffer = ByteBuffer.allocateDirect(500);
    private ByteBuffer formatBuffer = ByteBuffer.allocateDirect(500);
    private Camera legacyCamera = null;
    private StreamConfigurationMap streamConfig = null;
    private int roiTop = 0;
    private int roiLeft = 0;
    private int roiHeight = 0;
    private int roiWidth = 0;
    private boolean roiSet = false;
    private boolean roiFlag = false;
    private int reservedCount = 0;
    private BeepPlayer beeper;
    private Vibrator vibrator;
    private boolean torchEnabled;
    private CameraFacing cameraFacing;
    private FocusMode focusMode;
    private boolean imageCapture;
    private Bitmap decodedBitmap;
    private long decodeTime;
    private int[] pixelBuffer;

    private static final String TAG = "CDL";
    private static final String CAMERA1_TAG = TAG + ".Camera1";
    private static final String CAMERA2_TAG = TAG + ".Camera2";

    /**
     * Builds the singleton, and the order matters. cameraApi is stored first because
     * isNoCameraMode() reads it. The native library is initialised before any license loading. In
     * no-camera mode the method returns before the camera source and save thread exist, so
     * cameraSource, saveHandler, cameraFacing and focusMode stay null.
     */
    private BarcodeDecoder(Context context, String cameraApi) {
        // A null context is only logged; the lines below dereference it.
        if (context == null) {
            Log.e(TAG, "Context must not be null:", new Throwable());
        }

        // cameraApi must not be null. isNoCameraMode() calls equalsIgnoreCase on it, and the
        // switch below throws NullPointerException on a null String.
        this.setCameraApi(cameraApi);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.context = context;
        // The camera thread starts before anything else, so runInBackground() also works for
        // license activation in no-camera mode.
        this.startBackgroundThread();

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.prefsEditor = this.prefs.edit();
        this.frameBuffer.rewind();
        this.decodedLocations.clear();
        this.vibrateOnScan = false;

        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.displayMetrics = new DisplayMetrics();
        this.windowManager.getDefaultDisplay().getMetrics(this.displayMetrics);

        if (licenseType == LicenseType.CD_License_Gemalto || licenseType == LicenseType.CD_License_Gemalto_UnEnv) {
            getNativeLib().initGemalto();
        } else if (licenseType == LicenseType.CD_License_EDK) {
            getNativeLib().initEdk();
        }

        if (this.beeper == null) {
            this.beeper = new BeepPlayer(this.context);
        }

        if (this.vibrator == null) {
            this.vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        // Each license type prepares its own native setup. For CD_License_EDK only a fresh handle
        // is made here; activateLicense() applies the key and code later.
        if (this.isLicensed() && licenseType == LicenseType.CD_License_Gemalto) {
            this.loadGemaltoCrd();
        } else if (licenseType == LicenseType.CD_License_Expiration) {
            this.loadExpirationCrd();
        } else if (licenseType == LicenseType.CD_License_EDK) {
            this.resetCrdHandle();
            this.unlockNativeLib();
        } else if (licenseType == LicenseType.CD_License_Gemalto_UnEnv) {
            this.resetCrdHandle();
            this.unlockNativeLib();
            if (this.isLicensed()) {
                this.loadGemaltoUnEnvCrd();
            }
        }

        // No-camera mode stops here. Frames come in through decodeRaw(), and nothing that reaches
        // cameraSource may be called.
        if (this.isNoCameraMode()) {
            return;
        }

        this.torchEnabled = false;

        this.cameraFacing = CameraFacing.BackFacing;
        this.focusMode = FocusMode.Focus_Auto;
        this.imageCapture = false;
        this.decodedBitmap = null;
        this.decodeTime = 0;

        // "camera1" and "camera2" force an implementation. Any other value picks Camera2 only when
        // isCamera2Supported() is true and none of the three DeviceQuirks checks applies. The
        // choice is then recorded so getCameraApi() reports the concrete API.
        switch (cameraApi) {
            case "camera1":
                this.cameraSource = new Camera1Source();
                break;
            case "camera2":
                this.cameraSource = new Camera2Source(true);
                break;
            default:
                if (this.isCamera2Supported() && !DeviceQuirks.isExcludedDevice() && !DeviceQuirks.usesGalaxyParameters()
                        && !DeviceQuirks.isSamsungDevice()) {
                    this.cameraSource = new Camera2Source(true);
                    this.setCameraApi("camera2");
                } else {
                    this.cameraSource = new Camera1Source();
                    this.setCameraApi("camera1");
                }
                break;
        }

        // Bitmaps are saved on a thread of their own, so file writes do not run on the decode or
        // camera thread.
        this.saveThread = new HandlerThread("SaveBitmap");
        this.saveThread.start();
        this.saveHandler = new Handler(this.saveThread.getLooper());
    }

    private Bitmap toBitmap(ByteBuffer buffer, int width, int height, int stride, long decodeTime) {
        // Renders without the text overlay, with only the region-of-interest frame.
        return this.renderBitmap(buffer, width, height, stride, decodeTime, null, null);
    }

    /**
     * Restores the persisted formatting string. A disabled flag passes "", which
     * setDataFormatting() treats as off.
     */
    private void loadDataFormatting() {
        if (SettingsStore.getInt(this.context, "CDSDK_PERF_DataFormatting_Enable", 0) == 1) {
            this.setDataFormatting(SettingsStore.getString(this.context, "CDSDK_PERF_DataFormatting_String", ""));
        } else {
            this.setDataFormatting("");
        }

    }

    /**
     * Turns an 8-bit grayscale frame into an ARGB bitmap and outlines the decoder's region of
     * interest in red. When both barcode and symbology are given, it also writes three text lines
     * near the bottom. The buffer is read from position 0 with rows stride bytes apart, so row
     * padding is skipped; 1280×720 packed needs 921,600 bytes.
     */
    private Bitmap renderBitmap(ByteBuffer buffer, int width, int height, int stride, long decodeTime, String barcode, String symbology) {
        Logger.d(TAG, "CAB - width=" + width + " height=" + height);
        long startTime = System.currentTimeMillis();
        buffer.rewind();
        int pixels = width * height;
        // The int array is reused across frames and reallocated only when the pixel count changes.
        if (pixelBuffer == null || pixelBuffer.length != pixels) {
            pixelBuffer = new int[pixels];
        }

        // expand each grayscale byte into an opaque ARGB pixel
        for (int index = 0; index < pixels; ++index) {
            int gray = buffer.get(index / width * stride + index % width) & 255;
            // Example: gray 0x80 becomes 0xFF808080. The & 255 keeps bytes above 127 from
            // sign-extending into the alpha and colour bits.
            pixelBuffer[index] = 0xff000000 | gray << 16 | gray << 8 | gray;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixelBuffer, 0, width, 0, 0, width, height);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        Rect roi = this.getRegionOfInterest();
        // getRegionOfInterest() never returns null. A zero width or height means the decoder has
        // no region, and nothing is drawn.
        if (roi != null && roi.height() != 0 && roi.width() != 0) {
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is 1% of the height, 7.2 px for 720 rows. The rectangle is inset by half
            // a stroke so the line stays inside the region.
            float strokeWidth = (float) ((double) height * 0.01D);
            paint.setStrokeWidth(strokeWidth);
            Logger.d(TAG, "CAB - ROI " + roi);
            float halfStroke = strokeWidth / 2.0F;
            canvas.drawRect((float) roi.left + halfStroke, (float) roi.top + halfStroke, (float) roi.right - halfStroke, (float) roi.bottom - halfStroke, paint);
        }

        if (barcode != null && symbology != null) {
            Canvas textCanvas = new Canvas(bitmap);
            Paint textPaint = new Paint();
            textPaint.setColor(Color.BLUE);
            textPaint.setAlpha(128);
            textPaint.setStyle(Paint.Style.FILL);
            int centerX = width / 2;
            String barcodeLine = "Barcode: " + barcode;
            String symbologyLine = "Symbology: " + symbology;
            String timeLine = "DecodeTime: " + decodeTime + "ms";
            // Starts at 10% of the height, which is 72 for 720 rows.
            int textSize = (int) ((double) height * 0.1D);

            // shrink the text until both lines fit the bitmap width
            float textWidth;
            do {
                textPaint.setTextSize(textSize);
                textWidth = Math.max(textPaint.measureText(barcodeLine), textPaint.measureText(symbologyLine));
                // textSize is decremented after the paint is set. On exit the paint therefore uses
                // one size larger than the textSize used for layout below. Only the barcode and
                // symbology lines are measured; the time line is not part of the fit.
                --textSize;
            } while (textWidth > (float) width);

            textPaint.setColor(Color.WHITE);
            float left = (float) centerX - textWidth / 2.0F;
            // Four line heights are reserved at the bottom. With textSize 71 on 720 rows the top
            // is 436, and the baselines sit 1.2, 2.4 and 3.6 line heights below it, the first at
            // 521.2.
            float top = (float) (height - textSize * 4);
            float lineSize = (float) textSize;
            textCanvas.drawText(barcodeLine, left, 1.2F * lineSize + top, textPaint);
            textCanvas.drawText(symbologyLine, left, 2.4F * lineSize + top, textPaint);
            textCanvas.drawText(timeLine, left, top + lineSize * 3.6F, textPaint);
            long endTime = System.currentTimeMillis();
            Logger.v(TAG, "Bitmap paint time " + (endTime - startTime) + " ms");
        } else {
            Paint unusedPaint = new Paint();
            unusedPaint.setColor(Color.WHITE);
            long endTime = System.currentTimeMillis();
            Logger.v(TAG, "Bitmap paint time " + (endTime - startTime) + " ms");
        }

        return bitmap;
    }

    /**
     * Reapplies the persisted parsing option. Both DL variants read the same stored string key.
     */
    private void loadDataParsing() {
        // The stored value is the option code, not the enum ordinal.
        switch (this.mapDataParsingOption(SettingsStore.getInt(this.context, "cdsdk_format_output_option_validation", 0))) {
            case CD_DataParsing_Disabled:
                this.setDataParsing(DataParsing.CD_DataParsing_Disabled, "");
                break;
            case CD_DataParsing_DLParsing:
                this.setDataParsing(DataParsing.CD_DataParsing_DLParsing, SettingsStore.getString(this.context, "CDSDK_PERF_DataParsing_DLParsing_String", ""));
                break;
            case CD_DataParsing_JSONDLParsing:
                this.setDataParsing(DataParsing.CD_DataParsing_JSONDLParsing, SettingsStore.getString(this.context, "CDSDK_PERF_DataParsing_DLParsing_String", ""));
                break;
            case CD_DataParsing_StrMatchReplace:
                this.setDataParsing(DataParsing.CD_DataParsing_StrMatchReplace, SettingsStore.getString(this.context, "CDSDK_PERF_StrMatchReplace_String", ""));
                break;
            case CD_DataParsing_GS1Parsing:
                this.setDataParsing(DataParsing.CD_DataParsing_GS1Parsing, SettingsStore.getString(this.context, "CDSDK_PERF_GS1Parsing_String", ""));
                break;
            case CD_DataParsing_UDIParsing:
                this.setDataParsing(DataParsing.CD_DataParsing_UDIParsing, SettingsStore.getString(this.context, "CDSDK_PERF_UDIParsing_String", ""));
                break;
            case CD_DataParsing_ISOParsing:
                this.setDataParsing(DataParsing.CD_DataParsing_ISOParsing, SettingsStore.getString(this.context, "CDSDK_PERF_ISOParsing_String", ""));
                break;
            default:
                break;
        }

    }

    /**
     * Hands the license key and code to the native handle. The return of setting the code becomes
     * the license result. Placeholder strings are sent when either one is unset. 0 and 2 are
     * accepted, and isLicenseLimited() treats 2 as limited.
     */
    private int initEdkLicense() {
        Log.d(TAG, "In loadEDKCRD..........................");
        // The key is set first; only the return value of the code set is kept.
        setBufferProperty(36, Utilities.toNativeBuffer(licenseKey != null ? licenseKey : "ReplaceExpirationLib"));
        this.setLicenseResult(setBufferProperty(37, Utilities.toNativeBuffer(licenseCode != null ? licenseCode : "NoString")));

        if (this.getLicenseResult() == 0 || this.getLicenseResult() == 2) {
            this.initDecoderSettings();
        }

        return this.getLicenseResult();
    }

    /**
     * Always targets handle 1, the only handle any call in this class uses.
     */
    private static int destroyCrdHandle() {
        return getNativeLib().CRD_Destroy(1);
    }

    /**
     * Reads text and symbology for count codes. A result is returned only when exactly one code was
     * decoded, with beep and vibration as configured. For any other count the codes are read and
     * null is returned.
     */
    private DecodeResult buildResult(int count) {
        SymbologyType symbology = Utilities.extendedSymbology(0);
        boolean extended = false;
        byte[] data = null;
        String text = "";
        String[] texts = new String[count];
        SymbologyType[] symbologyTypes = new SymbologyType[count];

        for (int i = 0; i < count; ++i) {
            int value = getMultiInt(403, i);
            Logger.v(TAG, "Barcode result length " + value);
            data = getMultiBytes(404, value, i);
            text = Utilities.decodeBytes(data, this.encoding);
            texts[i] = text;

            // A symbology id of 0 at 402 means the code is reported in the extended table at 412.
            // Once set, the flag stays set for later codes in the loop, except in no-camera mode,
            // where it is cleared after each use.
            value = getMultiInt(402, i);
            if (value == 0) {
                value = getMultiInt(412, i);
                extended = true;
            }

            if (extended) {
                symbology = Utilities.extendedSymbology(value);
                if (this.isNoCameraMode()) {
                    extended = false;
                }
            } else {
                symbology = Utilities.symbology(value);
            }

            Logger.d(TAG, "Calling receivedDecodedData(" + text + ", " + symbology + ")");
            symbologyTypes[i] = symbology;
        }

        if (count == 1) {
            if (this.vibrateOnScan) {
                this.vibrateIfEnabled();
            }

            if (this.beepOnScan) {
                this.playBeepIfEnabled();
            }

            // data and text hold the single code's bytes and text here, because the loop ran
            // exactly once.
            return new DecodeResult(data, text, symbologyName(symbology));
        }
        return null;
    }

    /**
     * Recreates the handle, reads property 9 and writes it back; the return of that write is the
     * license result. On 0 or 2 the static licenseValid is set and the decoder settings are
     * loaded.
     */
    private void loadExpirationCrd() {
        Log.d(TAG, "In loadExpirationCRD..........................");

        this.resetCrdHandle();
        this.unlockNativeLib();
        this.setLicenseResult(setIntProperty(9, getNativeInt(9, 0)));

        if (this.getLicenseResult() == 0 || this.getLicenseResult() == 2) {
            licenseValid = true;
            setIntProperty(31, 0);
            this.initDecoderSettings();
        } else {
            licenseValid = false;
        }
    }

    /**
     * Unlike the expiration path, this loads decoder settings whatever property 38 returns.
     */
    private void loadGemaltoCrd() {
        Log.d(TAG, "In loadGemaltoCRD..........................");

        this.resetCrdHandle();
        this.unlockNativeLib();
        this.setLicenseResult(setIntProperty(38, 0));

        initDecoderSettings();
    }

    /**
     * Produces the strings stored under CDSDK_PERF_DPM; parseDpmMode() must accept exactly these
     * names.
     */
    private String dpmModeToString(DpmMode mode) {
        switch (mode) {
            case CD_DPM_DarkOnLight:
                return "CD_DPM_DarkOnLight";
            case CD_DPM_LightOnDark:
                return "CD_DPM_LightOnDark";
            case CD_DPM_LaserChemEtch:
                return "CD_DPM_LaserChemEtch";
            default:
                return "CD_DPM_Disabled";
        }
    }

    /**
     * Union of the basic and extended symbology sets.
     */
    private HashSet loadSymbologies(int symbologyType, int symbologyExtraType, boolean hasSettingsFile) {
        HashSet symbologyHashSet = new HashSet();
        symbologyHashSet.addAll(Utilities.getSymbologies(this.context, symbologyType, hasSettingsFile));
        symbologyHashSet.addAll(Utilities.getExtendedSymbologies(this.context, symbologyExtraType, hasSettingsFile));
        return symbologyHashSet;
    }

    private HashSet loadExtraSymbologies(int symbologyExtraType) {
        return new HashSet(Utilities.getSymbologyOptions(symbologyExtraType));
    }

    /**
     * Decodes one caller-supplied frame in no-camera mode and builds a DecodeResult. In camera
     * mode the status stays -100 and falls through to null.
     */
    private DecodeResult decodeBuffer(ByteBuffer buffer, int width, int height, int stride, long startTime) {
        if (instance != null && buffer != null) {

            setBufferProperty(0, buffer);
            setIntProperty(1, width);
            setIntProperty(2, height);
            setIntProperty(3, stride);

            setBooleanProperty(372, this.scanInverted);
            setIntProperty(311, this.securityLevel);

            int decodeStatus = -100;

            if (this.isNoCameraMode()) {
                // setDecodeAttempts() keeps decodeAttempts at 1 or more, so the zero branch is a
                // fallback. For example, 3 attempts give a timeout value of 300.
                if (this.decodeAttempts == 0) {
                    this.setScanTimeout(100);
                } else {
                    this.setScanTimeout(this.decodeAttempts * 100);
                }

                // decodeLock stays closed for the whole native decode so closeSharedObject() can
                // wait for it.
                this.decodeLock.close();
                initMulti(this.decodeAttempts);
                decodeStatus = decodeMulti(this.decodeAttempts);
                this.decodeLock.open();
            }

            this.lastStatus = decodeStatus;

            long timeToProcessImage = System.currentTimeMillis() - startTime;
            Logger.v(TAG, "Decode time " + timeToProcessImage + " ms");
            Logger.v(TAG, "Decode successful status code " + decodeStatus);

            // 1..899 is the number of codes found. 0, 999 and 900 and above are status codes.
            if (decodeStatus > 0 && decodeStatus < 900) {
                Logger.v(TAG, "Decode successful");
                ++decodeCount;

                DecodeResult decodeResult = buildResult(decodeStatus);
                if (decodeResult == null) {
                    return null;
                }

                return decodeResult;
            } else {
                String logMessage;

                // 999 and 0 are logged at verbose level and 900–906 at error level. Any other code
                // returns null without a log.
                if (decodeStatus == 999) {
                    logMessage = "DECODE_QUIT";
                } else if (decodeStatus == 0) {
                    logMessage = "SEARCH_COMPLETED";
                } else {
                    if (decodeStatus == 900) {
                        logMessage = "ERR_INVALID_HANDLE";
                    } else if (decodeStatus == 901) {
                        logMessage = "ERR_INSUFFICIENT_MEMORY";
                    } else if (decodeStatus == 902) {
                        logMessage = "ERR_INVALID_PROPERTY";
                    } else if (decodeStatus == 903) {
                        logMessage = "ERR_INVALID_VALUE";
                    } else if (decodeStatus == 904) {
                        logMessage = "ERR_RESERVED_1";
                    } else if (decodeStatus == 905) {
                        logMessage = "ERR_NO_SYMBOLOGY_ENABLED";
                    } else if (decodeStatus == 906) {
                        logMessage = "ERR_MULTICODE_UNSUPPORTED";
                    } else {
                        return null;
                    }

                    Log.e(TAG, logMessage);
                    return null;
                }

                Logger.v(TAG, logMessage);
            }
        }
        return null;
    }

    /**
     * closeSharedObject() clears instance. Public methods call this first, so a closed object
     * throws IllegalStateException before touching released resources.
     */
    private void checkNotClosed() {
        if (instance == null) {
            String message = "Shared object has already been closed!";
            Log.e(TAG, message);
            throw new IllegalStateException(message);
        }

    }

    /**
     * Called only from closeSharedObject(). Afterwards setDataFormatting() and setDataParsing()
     * would reach null buffers, so this object must not be configured again.
     */
    private void clearBuffers() {

        this.strMatchBuffer.clear();
        this.strMatchBuffer = null;

        this.dlParsingBuffer.clear();
        this.dlParsingBuffer = null;

        this.isoBuffer.clear();
        this.isoBuffer = null;

        this.udiBuffer.clear();
        this.udiBuffer = null;

        this.jsonDlBuffer.clear();
        this.jsonDlBuffer = null;

        this.gs1Buffer.clear();
        this.gs1Buffer = null;
        this.formatBuffer.clear();
        this.formatBuffer = null;
    }

    /**
     * Arguments are left, top, width and height, and right and bottom are derived. Example: (100,
     * 50, 400, 300) gives Rect(100, 50, 500, 350).
     */
    private void setDefaultRegionOfInterest(int left, int top, int width, int height) {
        Logger.d(TAG, String.format(Locale.getDefault(), "setDefaultRegionOfInterest(%d, %d, %d, %d)", left, top, width, height));

        if (this.regionOfInterest == null) {
            this.regionOfInterest = new Rect(0, 0, 0, 0);
        }

        this.regionOfInterest.left = left;
        this.regionOfInterest.right = left + width;
        this.regionOfInterest.top = top;
        this.regionOfInterest.bottom = top + height;
    }

    private void setLicenseResult(int var1) {
        this.licenseResult = var1;
    }

    /**
     * Once the camera thread is stopped, tasks are dropped with a log.
     */
    private void runInBackground(Runnable var1) {
        if (this.cameraHandler != null) {
            this.cameraHandler.post(var1);
        } else {
            Log.e(TAG, "mBackgroundHandler is null!");
        }

    }

    private void runInBackgroundDelayed(Runnable var1, int var2) {
        if (this.cameraHandler != null) {
            this.cameraHandler.postDelayed(var1, var2);
        } else {
            Log.e(TAG, "mBackgroundHandler is null!");
        }

    }

    private void setCameraApi(String var1) {
        this.cameraApi = var1;
    }

    /**
     * Only checks that the settings file exists; its contents are read through SettingsStore.
     */
    private boolean hasSettingsFile(Context var1) {
        return (new File(var1.getApplicationInfo().dataDir, "shared_prefs/CDSDK_Settings.xml")).exists();
    }

    /**
     * Keys join text and symbology name, so the same text in two symbologies is not a duplicate.
     * Turning duplicateCheck off empties the history on the next call; while it is on, entries are
     * never removed.
     */
    private boolean isDuplicate(String duplicateString, SymbologyType symbologyType) {
        if (!this.duplicateCheck) {
            this.recentResults.clear();
            return false;
        } else {

            Log.i("Size: ", "" + this.recentResults.size());
            String var4 = duplicateString + symbologyName(symbologyType);
            if (this.recentResults.contains(var4)) {
                return true;
            } else {
                this.recentResults.add(var4);
                return false;
            }
        }
    }

    /**
     * Handles decodeStatus codes from the last native decode. It reads text, corner points,
     * symbology and optional ECC data, sends license barcodes to activation, gathers multi-code
     * sets across frames and fires the callbacks. Returns true when the count is above 0.
     */
    private boolean handleResults(ByteBuffer buffer, int width, int height, int stride, int decodeStatus) {
        SymbologyType symbologyType = Utilities.extendedSymbology(0);
        String[] barcodeStrings = new String[decodeStatus];
        SymbologyType[] symbologyTypeArray = new SymbologyType[decodeStatus];

        // With image capture on, decoding stops on the first read, before any callback runs.
        if (this.imageCapture) {
            this.stopDecoding();
        }

        if (this.decodedLocations.size() > 0) {
            this.decodedLocations.clear();
        }

        int[] locationsArray = null;
        String barcodeString = "";
        boolean extended = false;
        EccInfo eccInfo = null;


        for (int i = 0; i < decodeStatus; ++i) {
            // A new array per code, because decodedLocations keeps a reference to each one.
            locationsArray = new int[8];
            int barcodeLen = getMultiInt(403, i);

            // now that you have the barcode length, read the barcode
            Logger.v(TAG, "Barcode result length " + barcodeLen);
            barcodeString = Utilities.decodeBytes(getMultiBytes(404, barcodeLen, i), this.encoding);

            barcodeStrings[i] = barcodeString;

            if (!this.isNoCameraMode()) {
                // The 32 bytes are eight 4-byte integers, read only when a camera frame exists.
                byte[] locations = getMultiBytes(400, 32, i);

                int j = 0;
                int decodePointIndex = 0;

                // eight little-endian ints: the corner points of the code
                while (decodePointIndex < 8) {
                    // Example: bytes 2C 01 00 00 give 300.
                    locationsArray[decodePointIndex++] = Utilities.bytesToInt(locations[j + 3], locations[j + 2], locations[j + 1], locations[j]);
                    j += 4;
                }
            }

            int symbologyId = getMultiInt(402, i);
            // Same extended-symbology fallback as buildResult(); the flag is cleared after each
            // code.
            if (symbologyId == 0) {
                symbologyId = getMultiInt(412, i);
                extended = true;
            }

            if (extended) {
                symbologyType = Utilities.extendedSymbology(symbologyId);
                extended = false;
            } else {
                symbologyType = Utilities.symbology(symbologyId);
            }

            // Only the last code's ECC data is kept. before and after stay null when the code
            // reports no codewords.
            if (this.eccEnabled) {
                byte[] before = null;
                byte[] after = null;

                int numCodewords = getMultiInt(421, i);
                Logger.v(TAG, "numCodewords " + numCodewords);
                int cwBlocksShort = getMultiInt(424, i);
                Logger.v(TAG, "numCwBlocks Short " + cwBlocksShort);
                int cwBlocksLong = getMultiInt(425, i);
                Logger.v(TAG, "numCwBlocks Long " + cwBlocksLong);
                int cwBlocksData = getMultiInt(426, i);
                Logger.v(TAG, "numCwBlocks data " + cwBlocksData);
                int cwBlocksEcc = getMultiInt(427, i);
                Logger.v(TAG, "numCwBlocks ec " + cwBlocksEcc);

                if (numCodewords > 0) {
                    before = getMultiBytes(422, numCodewords, i);
                    Logger.v(TAG, "eccBefore " + Utilities.decodeBytes(before, this.encoding));
                    after = getMultiBytes(423, numCodewords, i);
                    Logger.v(TAG, "eccAfter " + Utilities.decodeBytes(after, this.encoding));
                }

                eccInfo = new EccInfo(numCodewords, cwBlocksShort, cwBlocksLong, cwBlocksData, cwBlocksEcc, before, after);
            }

            // The annotated bitmap is rendered per code and overwritten, so only the last code's
            // text is saved.
            if (!this.isNoCameraMode() && this.imageCapture && this.captureLevel >= 2) {
                this.decodedBitmap = this.renderBitmap(buffer, width, height, stride, this.decodeTime, barcodeString, symbologyName(symbologyType));
            }

            Logger.d(TAG, "Calling receivedDecodedData(" + barcodeString + ", " + symbologyType + ")");
            symbologyTypeArray[i] = symbologyType;

            // a result flagged 101 carries license data instead of a scan result
            int isLicenseCode = getMultiInt(420, i);
            if (isLicenseCode == 101) {

                // A license code with a space is applied directly. One with the CDSDKLIC marker
                // activates; with a camera it first stops decoding and sets licenseCheckPending,
                // and activateLicense() restarts decoding. License codes stay out of
                // decodedLocations and the multi-code set.
                if (barcodeString.contains(" ")) {
                    Utilities.applyLicenseBarcode(this.context, barcodeString);
                } else if (barcodeString.contains("CDSDKLIC\"")) {
                    if (!this.isNoCameraMode()) {
                        this.stopDecoding();
                        this.licenseCheckPending = true;
                    }

                    String licenseString = Utilities.parseLicenseBarcode(this.context, barcodeString);
                    this.activateLicense(licenseString);
                }
            } else if (this.multiCode) {
                // Multi-code mode gathers distinct strings across frames until multiCodeCount are
                // held. A symbology is added only with a new string, so both collections stay
                // index-aligned.
                if (!this.isNoCameraMode() && this.multiCodeResults.size() < this.multiCodeCount && this.multiCodeData.size() < this.multiCodeCount) {
                    // add() is false for a string already held, so repeats across frames are
                    // ignored.
                    if (this.multiCodeData.add(barcodeString)) {
                        this.multiCodeResults.add(symbologyType);
                        if (this.callback != null) {
                            this.callback.onMultiCodeFound(this.multiCodeResults.size());
                        }
                    }
                }
            } else {
                if (!this.isNoCameraMode()) {
                    this.decodedLocations.add(locationsArray);
                }
            }
        }

        if (this.multiCode) {
            // The set is delivered and emptied only when a callback is present. Without one it
            // stays full and no more codes are gathered.
            if (!this.isNoCameraMode() && this.multiCodeResults.size() == this.multiCodeCount && this.multiCodeData.size() == this.multiCodeCount) {
                this.playBeepIfEnabled();
                this.vibrateIfEnabled();
                if (this.callback != null) {
                    this.callback.onMultiResults((String[]) this.multiCodeData.toArray(new String[0]),
                            (SymbologyType[]) this.multiCodeResults.toArray(new SymbologyType[0]));
                    this.multiCodeData.clear();
                    this.multiCodeResults.clear();
                }
            }
        } else {
            // The duplicate check and the single-result callback use the last code of the loop.
            if (!this.isNoCameraMode() && this.isDuplicate(barcodeString, symbologyType)) {
                return true;
            }

            this.playBeepIfEnabled();
            this.vibrateIfEnabled();
            if (this.callback != null) {
                if (decodeStatus == 1) {
                    this.callback.onSingleResult(barcodeString, symbologyType);
                    if (!this.isNoCameraMode()) {
                        this.callback.onLocations(locationsArray);
                    }
                } else {
                    // Several codes from one frame go out together; the duplicate check above
                    // looked only at the last one.
                    this.callback.onMultiResults(barcodeStrings, symbologyTypeArray);
                }

                if (this.eccEnabled) {
                    this.callback.onEccInfo(eccInfo);
                }

                if (!this.isNoCameraMode()) {
                    // Saving needs imageCapture and captureLevel >= 2; otherwise
                    // captureCurrentImage() only logs.
                    this.captureCurrentImage();
                }
            }
        }

        // The only caller passes 1..899, so this is always true.
        return decodeStatus > 0;
    }

    /**
     * Returns the single shared decoder. The arguments count only on first creation; later calls
     * return the existing object whatever is passed. The method is not synchronized, so first
     * creation must come from one thread. After closeSharedObject() a new object is built.
     */
    public static BarcodeDecoder getInstance(Context cont, String camApi) {
        if (instance == null) {
            instance = new BarcodeDecoder(cont, camApi);
        }

        return instance;
    }

    /**
     * Surface and open callbacks call this, so a preview requested before the surface or camera
     * was ready starts once both exist.
     */
    private void startPreviewIfRequested() {
        if (this.previewRequested && !this.previewRunning) {
            startCameraPreview();
        }
    }

    private static byte[] getMultiBytes(int property, int numBytes, int index) {
        byte[] bytes = getNativeLib().CRD_GetMulti2(property, numBytes, index);
        return bytes;
    }

    /**
     * Turns all three DPM mode properties off.
     */
    private void clearDpmSettings() {
        setIntProperty(359, 0);
        setIntProperty(360, 0);
        setIntProperty(361, 0);
    }

    /**
     * Decoding runs on its own thread, separate from the camera thread that delivers frames. A
     * second call only logs.
     */
    private synchronized void startDecodeThread() {
        String message = "startDoDecodeBackgroundThread()";
        Logger.d(TAG, message);

        if (this.decodeThread != null) {
            message = "The DeDecode thread already started!";
            Log.e(TAG, message);
        } else {
            this.decodeThread = new HandlerThread("DecodeBackground", Process.THREAD_PRIORITY_BACKGROUND);
            this.decodeThread.start();
            this.decodeHandler = new Handler(this.decodeThread.getLooper());
        }
    }

    /**
     * decodeFrame() passes 0 here when multiDecode is off.
     */
    private static int decodeMulti(int attempts) {
        return getNativeLib().CRD_DecodeMulti(1, attempts);
    }

    public static int setIntProperty(int property, int value) {
        return getNativeLib().CRD_Set(1, property, value);
    }

    /**
     * Unknown names fall back to CD_DPM_Disabled, and a null name throws in the switch.
     */
    private DpmMode parseDpmMode(String var1) {
        switch (var1) {
            case "CD_DPM_Disabled":
                return DpmMode.CD_DPM_Disabled;
            case "CD_DPM_DarkOnLight":
                return DpmMode.CD_DPM_DarkOnLight;
            case "CD_DPM_LaserChemEtch":
                return DpmMode.CD_DPM_LaserChemEtch;
            case "CD_DPM_LightOnDark":
                return DpmMode.CD_DPM_LightOnDark;
            default:
                return DpmMode.CD_DPM_Disabled;
        }
    }

    /**
     * Runs one decode on the 100-byte frameBuffer as a 10×10 image and returns the status left in
     * lastStatus. decoding is forced on for the call and then restored. For status 0,
     * decodeFrame() skips the no-camera end notice when either dimension is 10, which covers this
     * probe. It waits for a running camera decode and does not re-arm frameRequest.
     */
    private int probeDecodeStatus() {
        synchronized (this.decodeMutex) {
            boolean var1 = this.decoding;
            this.decoding = true;
            this.decodeFrame(this.frameBuffer, 10, 10, 1);
            this.decoding = var1;
            return this.lastStatus;
        }
    }

    public static String symbologyName(SymbologyType type) {
        return Utilities.symbologyName(type);
    }

    public static int setBufferProperty(int property, ByteBuffer buffer) {
        return getNativeLib().CRD_Set(1, property, buffer);
    }

    /**
     * Passes a short, so the short overload of CRD_Set is chosen.
     */
    public static int setBooleanProperty(int property, boolean value) {
        NativeLib lib = getNativeLib();
        short flag;
        if (value) {
            flag = 1;
        } else {
            flag = 0;
        }

        return lib.CRD_Set(1, property, flag);
    }

    /**
     * Unlike loadGemaltoCrd(), this neither recreates nor unlocks the handle.
     */
    private void loadGemaltoUnEnvCrd() {
        Log.d(TAG, "In loadGemaltoUnEnvCRD..........................");
        this.setLicenseResult(setIntProperty(38, 0));
        this.initDecoderSettings();
    }

    /**
     * License callbacks are posted through here, so they run on the main thread.
     */
    private void runOnMainThread(Runnable runnable) {
        if (this.mainHandler != null) {
            this.mainHandler.post(runnable);
        } else {
            String message = "mMainHandler is null!";
            Log.e(TAG, message);
        }

    }

    /**
     * Lazily creates the native wrapper, which is static and shared.
     */
    private static NativeLib getNativeLib() {
        if (nativeLib == null) {
            nativeLib = new NativeLib();
        }

        return nativeLib;
    }

    /**
     * quit() is posted rather than called, so tasks already queued on the camera thread, such as a
     * pending release, run first. The fields are cleared at once, so later runInBackground() calls
     * are dropped.
     */
    private synchronized void stopBackgroundThread() {
        String var1 = "stopBackgroundThread()";
        Logger.d(TAG, var1);
        if (this.cameraHandler == null) {
            return;
        }
        if (this.cameraThread != null) {
            final HandlerThread var2 = this.cameraThread;
            this.cameraHandler.post(new Runnable() {
                public void run() {
                    var2.quit();
                }
            });
        }

        this.cameraThread = null;
        this.cameraHandler = null;

    }

    private void notifyCallbackEnd() {
        if (this.callback != null) {
            this.callback.onDecodeStopped(true);
        }

    }

    /**
     * Also resets the static decode counter.
     */
    private void stopDecodeCountTimer() {
        decodeCount = 0;
        if (this.countHandler == null) {
            return;
        }
        Logger.d(TAG, "stopDecodeCountPerMinHandler()");
        this.countHandler.removeCallbacksAndMessages(null);
        this.countHandler = null;
    }

    private static byte[] getNativeBytes(int prop, int maxLen) {
        return getNativeLib().CRD_Get2(1, prop, maxLen);
    }

    private static int initMulti(int attempts) {
        return getNativeLib().CRD_InitMulti(1, attempts);
    }

    private int getLicenseResult() {
        return this.licenseResult;
    }

    private void playBeepIfEnabled() {
        if (this.beepOnScan && this.beeper != null) {
            this.beeper.play();
        }

    }

    /**
     * Queued decodes are removed before quit() is posted, so only a decode already running
     * finishes.
     */
    private synchronized void stopDecoderThread() {
        String var1 = "stopDecoderThread()";
        Logger.d(TAG, var1);
        if (this.decodeHandler == null) {
            return;
        }
        this.decodeHandler.removeCallbacksAndMessages(null);
        if (this.decodeThread != null) {
            final HandlerThread var2 = this.decodeThread;
            this.decodeHandler.post(new Runnable() {
                public void run() {
                    var2.quit();
                }
            });
        }

        this.decodeThread = null;
        this.decodeHandler = null;

    }

    private static int getMultiInt(int property, int index) {
        int result = getNativeLib().CRD_GetMulti(property, index);
        return result;
    }

    private void vibrateIfEnabled() {
        if (this.vibrateOnScan && this.vibrator != null) {
            this.vibrator.vibrate(300L);
        }

    }

    /**
     * Reads the symbology masks from properties 41, 42 and 34 and rebuilds both sets. DPM,
     * formatting and parsing are restored only when the settings file exists; otherwise the native
     * defaults stay.
     */
    private void initDecoderSettings() {
        int symbologyMask = getNativeInt(41, 0);
        int extendedMask = getNativeInt(42, 0);
        int optionMask = getNativeInt(34, 0);

        Log.i(TAG, "Decoder Version: " + this.getDecoderVersion());
        Log.i(TAG, "Library Version: " + this.getLibraryVersion());

        this.symbologySet = null;
        this.extraSymbologySet = null;
        boolean hasSettingsFile = this.hasSettingsFile(this.context);

        this.symbologySet = this.loadSymbologies(symbologyMask, extendedMask, hasSettingsFile);
        this.extraSymbologySet = this.loadExtraSymbologies(optionMask);

        if (hasSettingsFile) {
            this.setDpmMode(this.parseDpmMode(SettingsStore.getString(this.context, "CDSDK_PERF_DPM", this.dpmModeToString(DpmMode.CD_DPM_Disabled))));
            this.loadDataFormatting();
            this.loadDataParsing();
        }

    }

    /**
     * Builds a Rect from property 306 (left), 307 (top), 308 (width) and 309 (height), the same
     * properties decodeFrame() writes. A region never set gives an empty Rect, not null.
     */
    private Rect getRegionOfInterest() {
        int height = getNativeInt(309, 0);
        int width = getNativeInt(308, 0);
        int left = getNativeInt(306, 0);
        int top = getNativeInt(307, 0);
        Rect rect = new Rect(0, 0, 0, 0);
        rect.left = left;
        rect.right = left + width;
        rect.top = top;
        rect.bottom = top + height;
        return rect;
    }

    /**
     * Called after resetCrdHandle(), so these values go to the newly created handle.
     */
    private void unlockNativeLib() {
        setIntProperty(99, 1782480773);
        setIntProperty(8, 0);
    }

    /**
     * Recreates handle 1 in three steps: prepare, destroy the old handle, create a new one. A
     * create result other than 1 is only logged.
     */
    private void resetCrdHandle() {
        getNativeLib().prepareCrd();

        destroyCrdHandle();
        int status = createNativeHandle();

        if (status != 1) {
            String message = "Error creating CRD handle------------------------------";
            Log.e(TAG, message);
        }
    }

    private synchronized void startBackgroundThread() {
        Logger.d(TAG, "startBackgroundThread()");

        if (this.cameraThread != null) {
            Log.e(TAG, "Background thread already started!");
        } else {
            this.cameraThread = new HandlerThread("CameraBackground", Process.THREAD_PRIORITY_BACKGROUND);
            this.cameraThread.start();
            this.cameraHandler = new Handler(this.cameraThread.getLooper());
        }

    }

    private static int createNativeHandle() {
        return getNativeLib().CRD_Create();
    }

    /**
     * Camera2 needs API 21. On newer devices a probe Camera2Source without a preview checks the
     * cameras.
     */
    private boolean isCamera2Supported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        } else {
            return (new BarcodeDecoder.Camera2Source(false)).isCamera2Available();
        }
    }

    private boolean isNoCameraMode() {
        return this.getCameraApi().equalsIgnoreCase("nocamera");
    }

    private static int getNativeInt(int property, int i) {
        int var2 = getNativeLib().CRD_Get(1, property, i);
        return var2;
    }

    /**
     * The stored codes 0, 1, 2, 4, 5, 6 and 7 are not the enum ordinals, so this table and
     * setDataParsing() must be kept in step. Code 3 and any unknown code mean disabled.
     */
    private DataParsing mapDataParsingOption(int value) {
        switch (value) {
            case 0:
                return DataParsing.CD_DataParsing_Disabled;
            case 1:
                return DataParsing.CD_DataParsing_DLParsing;
            case 2:
                return DataParsing.CD_DataParsing_JSONDLParsing;
            case 4:
                return DataParsing.CD_DataParsing_StrMatchReplace;
            case 5:
                return DataParsing.CD_DataParsing_GS1Parsing;
            case 6:
                return DataParsing.CD_DataParsing_UDIParsing;
            case 7:
                return DataParsing.CD_DataParsing_ISOParsing;
            default:
                return DataParsing.CD_DataParsing_Disabled;
        }
    }

    public void setScanTimeout(int timeout) {
        setIntProperty(310, timeout);
    }

    /**
     * Property 398 gives the version length, and the string is read only when that length is
     * positive.
     */
    public String getDecoderVersion() {
        String version = "cd(Unknown)";
        int length = getNativeInt(398, 0);
        if (length > 0) {
            version = Utilities.bytesToString(getNativeBytes(399, length));
        }

        return version;
    }

    /**
     * Decodes one grayscale frame and delivers results. Camera frames arrive on the decode thread;
     * in no-camera mode it runs on the caller's thread. The frame is ignored unless decoding is on
     * or there is no camera.
     */
    public void decodeFrame(ByteBuffer frame, int width, int height, int stride) {
        if (instance != null && frame != null && (this.decoding || this.isNoCameraMode())) {
            long startTime = System.currentTimeMillis();
            if (this.isNoCameraMode()) {
                // gemaltoLicensed requires isLicensed() for CD_License_Gemalto and
                // CD_License_Gemalto_UnEnv; EDK and Expiration pass on type alone. A refused frame
                // ends the session through onDecodeStopped.
                boolean gemaltoLicensed = this.isLicensed() && (licenseType == LicenseType.CD_License_Gemalto
                        || licenseType == LicenseType.CD_License_Gemalto_UnEnv);
                if (!gemaltoLicensed && licenseType != LicenseType.CD_License_EDK && licenseType != LicenseType.CD_License_Expiration) {
                    this.notifyCallbackEnd();
                    return;
                }
            }

            frame.rewind();

            setBufferProperty(0, frame);
            setIntProperty(1, width);
            setIntProperty(2, height);
            setIntProperty(3, stride);

            setBooleanProperty(372, this.scanInverted);
            setIntProperty(311, this.securityLevel);

            // ROI values are pushed only once roiSet is true; otherwise the decoder keeps the
            // region it already has.
            if (this.roiSet) {
                setIntProperty(306, this.roiLeft);
                setIntProperty(307, this.roiTop);
                setIntProperty(308, this.roiWidth);
                setIntProperty(309, this.roiHeight);
                setBooleanProperty(350, this.roiFlag);
            }

            setIntProperty(268, this.eccEnabled ? 1 : 0);
            int decodeStatus;
            if (!this.isNoCameraMode()) {
                // image center packed as (x << 16) | y
                int packed1 = width / 2 << 16 | height / 2;
                // Example: 1280×720 packs to (640 << 16) | 360 = 41,943,400.
                setIntProperty(314, packed1);
                // captureLevel is scaled by 100, so the default 10 sends 1000.
                setIntProperty(313, this.captureLevel * 100);
                Logger.v(TAG, "Starting decode");
                // The per-attempt timeout unit is 50 below 1080p and 100 at 1080p or 4K, and
                // multi-code uses a single unit. Example: 3 attempts at 720p give 150.
                if (this.resolution != Resolution.Resolution_1920x1080 && this.resolution != Resolution.Resolution_3840x2160) {
                    if (this.decodeAttempts == 0 || this.multiCode) {
                        this.setScanTimeout(50);
                    } else {
                        this.setScanTimeout(this.decodeAttempts * 50);
                    }
                } else {
                    if (this.decodeAttempts == 0 || this.multiCode) {
                        this.setScanTimeout(100);
                    } else {
                        this.setScanTimeout(this.decodeAttempts * 100);
                    }
                }

                // The plain frame is rendered before decoding; handleResults() replaces it with
                // the annotated one when a code is found.
                if (this.imageCapture && this.captureLevel >= 2) {
                    this.decodedBitmap = this.toBitmap(frame, width, height, stride, this.decodeTime);
                }

                this.decodeLock.close();

                // With multiDecode off, decodeMulti gets 0 attempts even though initMulti received
                // the full count.
                if (!this.multiDecode) {
                    initMulti(this.decodeAttempts);
                    decodeStatus = decodeMulti(0);
                } else {
                    initMulti(this.decodeAttempts);
                    decodeStatus = decodeMulti(this.decodeAttempts);
                }

                this.decodeLock.open();
                Logger.d(TAG, "CRD_DecodeMulti returns - " + decodeStatus);
            } else {
                decodeStatus = -100;
            }

            // No-camera frames are decoded only here, since the camera branch above set -100 for
            // them.
            if (this.isNoCameraMode()) {
                if (this.decodeAttempts == 0) {
                    this.setScanTimeout(100);
                } else {
                    this.setScanTimeout(this.decodeAttempts * 100);
                }

                this.decodeLock.close();
                initMulti(this.decodeAttempts);
                decodeStatus = decodeMulti(this.decodeAttempts);
                this.decodeLock.open();
            }

            // decoding is checked again because stopDecoding() may have run during the native
            // call. In that case results are dropped and frameRequest stays at 0, so no new frame
            // is copied.
            if (this.decoding || this.isNoCameraMode()) {
                this.lastStatus = decodeStatus;
                long timeToProcessImage = System.currentTimeMillis() - startTime;
                Logger.v(TAG, "Decode time " + timeToProcessImage + " ms");
                Logger.v(TAG, "Decode successful status code " + decodeStatus);

                String message;
                if (!this.isNoCameraMode()) {
                    this.decodeTime = timeToProcessImage;
                }

                if (decodeStatus > 0 && decodeStatus < 900) {
                    Logger.v(TAG, "Decode successful");
                    ++decodeCount;
                    ++this.executionCount;
                    Log.e("ExecutionCount: ", "" + this.executionCount);

                    // On success, frame capture is re-armed and the periodic focus counter
                    // restarts.
                    if (this.handleResults(frame, width, height, stride, decodeStatus)) {
                        if (!this.isNoCameraMode()) {
                            this.frameRequest = 1;
                            this.frameCounter = 0;
                        }

                        return;
                    }
                } else if (decodeStatus == 999) {
                    message = "DECODE_QUIT";
                    Logger.v(TAG, message);
                    if (this.isNoCameraMode()) {
                        this.notifyCallbackEnd();
                    }
                } else if (decodeStatus == 900) {
                    message = "ERR_INVALID_HANDLE";
                    Log.e(TAG, message);
                    if (this.isNoCameraMode()) {
                        this.notifyCallbackEnd();
                    }
                } else if (decodeStatus == 901) {
                    message = "ERR_INSUFFICIENT_MEMORY";
                    Log.e(TAG, message);
                    if (this.isNoCameraMode()) {
                        this.notifyCallbackEnd();
                    }
                } else if (decodeStatus == 902) {
                    message = "ERR_INVALID_PROPERTY";
                    Log.e(TAG, message);
                    if (this.isNoCameraMode()) {
                        this.notifyCallbackEnd();
                    }
                } else if (decodeStatus == 903) {
                    message = "ERR_INVALID_VALUE";
                    Log.e(TAG, message);
                    if (this.isNoCameraMode()) {
                        this.notifyCallbackEnd();
                    }
                } else if (decodeStatus == 904) {
                    message = "ERR_RESERVED_1";
                    Log.e(TAG, message);
                    if (this.isNoCameraMode()) {
                        this.notifyCallbackEnd();
                    }
                } else if (decodeStatus == 905) {
                    message = "ERR_NO_SYMBOLOGY_ENABLED";
                    Log.e(TAG, message);
                    if (this.isNoCameraMode()) {
                        this.notifyCallbackEnd();
                    }
                } else if (decodeStatus == 906) {
                    message = "ERR_MULTICODE_UNSUPPORTED";
                    Log.e(TAG, message);
                    if (this.isNoCameraMode()) {
                        this.notifyCallbackEnd();
                    }
                } else if (decodeStatus == 912) {
                    message = "ERR_EXECUTION_COUNT_EXCEEDED";
                    Log.e(TAG, message);
                    if (this.isNoCameraMode()) {
                        this.notifyCallbackEnd();
                    }
                } else {
                    boolean isNoCamera = this.isNoCameraMode();

                    if (decodeStatus == 0) {
                        // Because of &&, the end notice is skipped when either dimension is 10,
                        // which covers the 10×10 probe.
                        if (isNoCamera && width != 10 && height != 10) {
                            this.notifyCallbackEnd();
                        }

                        message = "SEARCH_COMPLETED";
                        Logger.v(TAG, message);
                    } else if (isNoCamera) {
                        // Any other status ends a no-camera session.
                        this.notifyCallbackEnd();
                    }
                }

                // Re-arms frame capture after every outcome other than success, so the next
                // preview frame gets decoded. The probe's frame leaves the hand-off alone.
                if (!this.isNoCameraMode() && frame != this.frameBuffer) {
                    this.frameRequest = 1;
                }

            }
        }
    }

    /**
     * Decodes an 8-bit grayscale image in no-camera mode. var1 needs at least var2*var3 bytes, or
     * put() throws IndexOutOfBoundsException. Rows are taken as tightly packed, with stride equal
     * to width. A new direct buffer is allocated on every call. Returns null outside no-camera
     * mode, for empty input, for a size that is not positive, or when the license test fails.
     */
    public DecodeResult decodeRaw(byte[] var1, int var2, int var3) {
        if (this.isNoCameraMode() && instance != null && var1 != null && var1.length > 0) {
            int var4 = var2 * var3;
            // && binds tighter than ||, so only CD_License_Gemalto_UnEnv needs isLicensed().
            // CD_License_EDK and CD_License_Expiration pass on type alone, and plain
            // CD_License_Gemalto is always refused here.
            if (var4 > 0 && (this.isLicensed() && licenseType == LicenseType.CD_License_Gemalto_UnEnv
                    || licenseType == LicenseType.CD_License_EDK || licenseType == LicenseType.CD_License_Expiration)) {
                long timeToProcessImage = System.currentTimeMillis();
                this.decodeBuffer = ByteBuffer.allocateDirect(var4);
                this.decodeBuffer.rewind();
                this.decodeBuffer.put(var1, 0, var4);
                this.decodeBuffer.rewind();
                DecodeResult var9 = this.decodeBuffer(this.decodeBuffer, var2, var3, var2, timeToProcessImage);
                this.decodeBuffer.clear();
                this.decodeBuffer.rewind();
                return var9;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public void enableBeepOnScan(boolean enabled) {
        Logger.d(TAG, "enableBeepOnScan(" + enabled + ")");
        this.checkNotClosed();
        this.beepOnScan = enabled;
    }

    public void enableVibrateOnScan(boolean enabled) {
        Logger.d(TAG, "enableVibrateOnScan(" + enabled + ")");
        this.checkNotClosed();
        this.vibrateOnScan = enabled;
    }

    /**
     * Applied at the next setFocusMode() or session start. In Camera1 it replaces the requested
     * mode with "auto".
     */
    public void setAutoFocusRepeat(boolean enabled) {
        this.autoFocusRepeat = enabled;
    }

    /**
     * Retriggers autofocus on each posted frame once 20 frames pass without a read; a read resets
     * the count.
     */
    public void setPeriodicFocus(boolean enabled) {
        this.periodicFocus = enabled;
    }

    public void setCallback(ResultCallback callback) {
        Logger.d(TAG, "setCallback(" + callback + ")");
        this.checkNotClosed();
        this.callback = callback;
    }

    public boolean setCameraType(CameraFacing facing) {
        Logger.d(TAG, "setCameraType(" + facing + ")");
        this.checkNotClosed();
        return this.cameraSource.setCameraType(facing);
    }

    public void setZoom(boolean enabled, float level) {
        cameraSource.setZoom(enabled, level);
    }

    /**
     * The name is persisted first so initDecoderSettings() can restore it. Only the chosen mode's
     * property is set to 1; CD_DPM_Disabled clears all three.
     */
    public void setDpmMode(DpmMode mode) {
        SettingsStore.putString(this.context, "CDSDK_PERF_DPM", this.dpmModeToString(mode));

        int property;
        switch (mode) {
            case CD_DPM_DarkOnLight:
                property = 359;
                break;
            case CD_DPM_LightOnDark:
                property = 360;
                break;
            case CD_DPM_LaserChemEtch:
                property = 361;
                break;
            default:
                this.clearDpmSettings();
                return;
        }

        setIntProperty(property, 1);
    }

    /**
     * Formatting is on only for a string whose trimmed length is at least 2. Null, blank and
     * one-character strings turn it off and clear the stored string. The encoded bytes must fit
     * the 500-byte buffer, or put() throws BufferOverflowException. flip() sets the limit to the
     * written length before property 804 gets the buffer.
     */
    public void setDataFormatting(String format) {
        if (format != null && !format.trim().equals("") && format.trim().length() > 1) {
            SettingsStore.putInt(this.context, "CDSDK_PERF_DataFormatting_Enable", 1);
            SettingsStore.putString(this.context, "CDSDK_PERF_DataFormatting_String", format);
            setIntProperty(810, 1);
            this.formatBuffer.clear();
            this.formatBuffer.put(Utilities.charsToBytes(format.toCharArray()));
            this.formatBuffer.flip();
            setBufferProperty(804, this.formatBuffer);
        } else {
            SettingsStore.putInt(this.context, "CDSDK_PERF_DataFormatting_Enable", 0);
            SettingsStore.putString(this.context, "CDSDK_PERF_DataFormatting_String", "");
            setIntProperty(810, 0);
        }

    }

    /**
     * Persists the option code and string, copies the string into that option's 500-byte buffer,
     * and sets property 811 to the option. Both DL variants share one string key and property 803.
     * text must not be null for the enabled options, and its bytes must fit in 500. Disabled
     * writes 0 but leaves the stored strings in place.
     */
    public void setDataParsing(DataParsing option, String text) {
        switch (option) {
            case CD_DataParsing_DLParsing:
                SettingsStore.putInt(this.context, "cdsdk_format_output_option_validation", 1);
                SettingsStore.putString(this.context, "CDSDK_PERF_DataParsing_DLParsing_String", text);
                this.dlParsingBuffer.clear();
                this.dlParsingBuffer.put(Utilities.charsToBytes(text.toCharArray()));
                this.dlParsingBuffer.flip();
                setIntProperty(811, 1);
                setBufferProperty(803, this.dlParsingBuffer);
                break;
            case CD_DataParsing_JSONDLParsing:
                SettingsStore.putInt(this.context, "cdsdk_format_output_option_validation", 2);
                SettingsStore.putString(this.context, "CDSDK_PERF_DataParsing_DLParsing_String", text);
                this.jsonDlBuffer.clear();
                this.jsonDlBuffer.put(Utilities.charsToBytes(text.toCharArray()));
                this.jsonDlBuffer.flip();
                setIntProperty(811, 2);
                setBufferProperty(803, this.jsonDlBuffer);
                break;
            case CD_DataParsing_StrMatchReplace:
                SettingsStore.putInt(this.context, "cdsdk_format_output_option_validation", 4);
                SettingsStore.putString(this.context, "CDSDK_PERF_StrMatchReplace_String", text);
                this.strMatchBuffer.clear();
                this.strMatchBuffer.put(Utilities.charsToBytes(text.toCharArray()));
                this.strMatchBuffer.flip();
                setIntProperty(811, 4);
                setBufferProperty(805, this.strMatchBuffer);
                break;
            case CD_DataParsing_GS1Parsing:
                SettingsStore.putInt(this.context, "cdsdk_format_output_option_validation", 5);
                SettingsStore.putString(this.context, "CDSDK_PERF_GS1Parsing_String", text);
                this.gs1Buffer.clear();
                this.gs1Buffer.put(Utilities.charsToBytes(text.toCharArray()));
                this.gs1Buffer.flip();
                setIntProperty(811, 5);
                setBufferProperty(806, this.gs1Buffer);
                break;
            case CD_DataParsing_UDIParsing:
                SettingsStore.putInt(this.context, "cdsdk_format_output_option_validation", 6);
                SettingsStore.putString(this.context, "CDSDK_PERF_UDIParsing_String", text);
                this.udiBuffer.clear();
                this.udiBuffer.put(Utilities.charsToBytes(text.toCharArray()));
                this.udiBuffer.flip();
                setIntProperty(811, 6);
                setBufferProperty(807, this.udiBuffer);
                break;
            case CD_DataParsing_ISOParsing:
                SettingsStore.putInt(this.context, "cdsdk_format_output_option_validation", 7);
                SettingsStore.putString(this.context, "CDSDK_PERF_ISOParsing_String", text);
                this.isoBuffer.clear();
                this.isoBuffer.put(Utilities.charsToBytes(text.toCharArray()));
                this.isoBuffer.flip();
                setIntProperty(811, 7);
                setBufferProperty(808, this.isoBuffer);
                break;
            default:
                SettingsStore.putInt(this.context, "cdsdk_format_output_option_validation", 0);
                setIntProperty(811, 0);
        }

    }

    public void setDecoderResolution(Resolution resolution) {
        Logger.d(TAG, "setDecoderResolution(" + resolution + ")");
        this.checkNotClosed();
        this.cameraSource.setDecoderResolution(resolution);
    }

    public String getCameraApi() {
        return this.cameraApi;
    }

    /**
     * Stores the numeric level that each decode pushes to property 311; getSecurityLevel() maps it
     * back.
     */
    public void setSecurityLevel(SecurityLevel level) {
        byte value;
        switch (level) {
            case CD_DecoderSecurityLevel1:
                value = 1;
                break;
            case CD_DecoderSecurityLevel2:
                value = 2;
                break;
            case CD_DecoderSecurityLevel3:
                value = 3;
                break;
            case CD_DecoderSecurityLevel11:
                value = 11;
                break;
            case CD_DecoderSecurityLevel12:
                value = 12;
                break;
            case CD_DecoderSecurityLevel21:
                value = 21;
                break;
            default:
                value = 0;
        }

        this.securityLevel = value;
    }

    public View getCameraPreview() {
        Logger.d(TAG, "getCameraPreview()");
        this.checkNotClosed();
        return this.cameraSource.getCameraPreview();
    }

    /**
     * Accepted only for CD_License_EDK and a non-blank key; the key is used at the next
     * activateLicense().
     */
    public boolean setLicenseKey(String var1) {
        boolean var2 = false;
        if (licenseType == LicenseType.CD_License_EDK && var1 != null && !var1.trim().isEmpty()) {
            licenseKey = var1;
            var2 = true;
        }

        return var2;
    }

    public DpmMode getDpmMode() {
        return this.parseDpmMode(SettingsStore.getString(this.context, "CDSDK_PERF_DPM", this.dpmModeToString(DpmMode.CD_DPM_Disabled)));
    }

    /**
     * Unsupported names are ignored and the old charset stays. A null name makes
     * Charset.isSupported throw IllegalArgumentException.
     */
    public void setEncodingCharsetName(String charsetName) {
        Logger.d(TAG, "setEncodingCharsetName(" + charsetName + ")");
        if (Charset.isSupported(charsetName)) {
            this.encoding = charsetName;
        }

    }

    public String getFocusModeName() {
        return this.cameraSource.getFocusModeName();
    }

    /**
     * Multi-code mode forces multiDecode off whatever the argument.
     */
    public void setMultiDecode(boolean enabled) {
        this.multiDecode = enabled;

        if (this.multiCode) {
            this.multiDecode = false;
        }
    }

    /**
     * Maps the stored level to the SecurityLevel position, so 11, 12 and 21 become 4, 5 and 6.
     * Unknown values give level 0.
     */
    public SecurityLevel getSecurityLevel() {
        byte position;
        switch (this.securityLevel) {
            case 0:
                position = 0;
                break;
            case 1:
                position = 1;
                break;
            case 2:
                position = 2;
                break;
            case 3:
                position = 3;
                break;
            case 11:
                position = 4;
                break;
            case 12:
                position = 5;
                break;
            case 21:
                position = 6;
                break;
            default:
                position = 0;
        }

        return SecurityLevel.values()[position];
    }

    public boolean setFocusMode(FocusMode mode) {
        Logger.d(TAG, "setFocus(" + mode + ")");
        this.checkNotClosed();
        return this.cameraSource.setFocusMode(mode);
    }

    public float getMaxZoom() {
        return this.cameraSource.getMaxZoom();
    }

    public void setLicenseCallback(LicenseCallback callback) {
        this.licenseCallback = callback;
    }

    public List getSupportedCameraResolutions() {
        Logger.d(TAG, "getSupportedCameraResolutions()");
        this.checkNotClosed();
        return this.cameraSource.getSupportedPreviewSizes();
    }

    /**
     * Clamps to 1..20: 0 or less gives 1, and 25 gives 20. In multi-code mode the clamped value is
     * also the number of distinct codes to gather.
     */
    public void setDecodeAttempts(int attempts) {
        if (attempts > 1) {
            if (attempts < 20) {
                this.decodeAttempts = attempts;
            } else {
                this.decodeAttempts = 20;
            }
        } else {
            this.decodeAttempts = 1;
        }

        if (this.multiCode) {
            this.multiCodeCount = this.decodeAttempts;
        }

    }

    public CameraFacing[] getSupportedCameraTypes() {
        Logger.d(TAG, "getSupportedCameraTypes()");
        this.checkNotClosed();
        List<CameraFacing> types = new ArrayList<>();

        for (CameraFacing facing : CameraFacing.values()) {
            if (this.cameraSource.isCameraTypeAvailable(facing)) {
                types.add(facing);
            }
        }

        return types.toArray(new CameraFacing[0]);
    }

    /**
     * The request is stored even while preview is off, and startCameraPreview() applies it.
     */
    public void setTorch(boolean on) {
        Logger.d(TAG, "setTorch(" + on + ")");
        this.checkNotClosed();
        this.torchEnabled = on;
        if (this.previewRunning) {
            this.cameraSource.setTorch(on);
        }

    }

    public FocusMode[] getSupportedFocusModes() {
        Logger.d(TAG, "getSupportedFocusModes()");
        this.checkNotClosed();
        List<FocusMode> focusModes = new ArrayList<>();
        FocusMode[] focusArray = FocusMode.values();

        for (FocusMode focusMode : focusArray) {
            if (this.cameraSource.isFocusModeSupported(focusMode)) {
                focusModes.add(focusMode);
            }
        }

        return focusModes.toArray(new FocusMode[0]);
    }

    public void startCameraPreview() {
        Logger.d(TAG, "startCameraPreview()");
        this.checkNotClosed();
        this.cameraSource.startCameraPreview();
    }

    /**
     * For CD_License_Gemalto and CD_License_Gemalto_UnEnv, activation runs on the camera thread
     * and reports on the main thread. For CD_License_EDK it runs and reports on the calling
     * thread. licenseCallback must be set first, because every outcome calls it, including a blank
     * license. If a license barcode stopped decoding, decoding restarts at the end; for the
     * Gemalto types that happens before the background activation finishes.
     */
    public void activateLicense(final String license) {
        if (license != null && !license.trim().isEmpty()) {
            if (licenseType == LicenseType.CD_License_Gemalto || licenseType == LicenseType.CD_License_Gemalto_UnEnv) {
                // On API 23 and later the permission must already be granted, otherwise the
                // callback gets LicenseInvalid. 0 is PackageManager.PERMISSION_GRANTED.
                if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this.context, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                    this.licenseCallback.onLicenseResult(LicenseStatus.LicenseStatus_LicenseInvalid);
                    Log.e(TAG, "Requires External Storage permission to be granted to activate the license.");
                    return;
                }

                this.runInBackground(new Runnable() {
                    public void run() {
                        int licenseActive = 0;
                        String licenseStatus;
                        // An unlicensed device with a license file loads that file instead and
                        // returns; loadLicenseFile() reports the result.
                        if (!BarcodeDecoder.this.isLicensed() && Utilities.hasLicenseFile()) {

                            licenseStatus = Utilities.getLicenseFilePath();
                            BarcodeDecoder.this.loadLicenseFile(licenseStatus);
                            return;
                        }

                        // A full license skips native activation and counts as result "00".
                        if (!BarcodeDecoder.this.isLicensed() || BarcodeDecoder.this.isLicenseLimited()) {
                            licenseStatus = BarcodeDecoder.getNativeLib().activate(license, Environment.getExternalStorageDirectory().getPath());
                        } else {
                            licenseStatus = "00";
                        }

                        // "0" and "00" mean success. Anything else stores LICENSED false and
                        // reports code 99.
                        if (!licenseStatus.equals("0") && !licenseStatus.equals("00")) {
                            BarcodeDecoder.this.prefsEditor.putBoolean("LICENSED", false);
                            licenseActive = 99;
                        } else {
                            Utilities.onLicenseActivated();
                            if (licenseType == LicenseType.CD_License_Gemalto) {
                                BarcodeDecoder.this.loadGemaltoCrd();
                            } else {
                                BarcodeDecoder.this.loadGemaltoUnEnvCrd();
                            }

                            BarcodeDecoder.this.prefsEditor.putBoolean("LICENSED", true);
                        }

                        Log.d(TAG, "result==============" + licenseStatus);
                        final int activationResult = licenseActive;
                        BarcodeDecoder var3 = BarcodeDecoder.this;
                        var3.prefsEditor.putInt("Result", activationResult);
                        // commit() writes synchronously before the main-thread callback is posted,
                        // so isLicensed() already reflects the outcome when the callback runs.
                        var3.prefsEditor.commit();
                        BarcodeDecoder.this.runOnMainThread(new Runnable() {
                            public void run() {
                                BarcodeDecoder.this.licenseCallback.onLicenseResult(Utilities.toLicenseStatus(activationResult));
                            }
                        });
                    }
                });
            } else if (licenseType == LicenseType.CD_License_EDK) {
                licenseCode = license;
                int activationResult = this.initEdkLicense();
                // 0 and 2 count as valid, and the raw result goes to the callback.
                if (activationResult == 0 || activationResult == 2) {
                    licenseValid = true;
                } else {
                    licenseValid = false;
                }

                this.licenseCallback.onLicenseResult(Utilities.toLicenseStatus(activationResult));
            }

            if (this.licenseCheckPending) {
                this.startDecoding();
                this.licenseCheckPending = false;
            }

        } else {
            this.licenseCallback.onLicenseResult(LicenseStatus.LicenseStatus_LicenseInvalid);
        }
    }

    /**
     * Preview starts first so there are frames to decode.
     */
    public synchronized void startDecoding() {
        Logger.d(TAG, "startDecoding()");
        this.checkNotClosed();
        this.startCameraPreview();
        this.cameraSource.startDecoding();
    }

    public void stopCameraPreview() {
        Logger.d(TAG, "stopCameraPreview()");
        this.checkNotClosed();
        this.cameraSource.stopCameraPreview(this.stopSynchronously);
    }

    public boolean hasTorch() {
        Logger.d(TAG, "hasTorch()");
        this.checkNotClosed();
        return this.cameraSource.hasTorch();
    }

    public synchronized void stopDecoding() {
        Logger.d(TAG, "stopDecoding()");
        this.checkNotClosed();
        this.cameraSource.stopDecoding();
    }

    public boolean isPeriodicFocus() {
        return this.periodicFocus;
    }

    public boolean isAutoFocusRepeat() {
        return this.autoFocusRepeat;
    }

    /**
     * CD_License_Gemalto and CD_License_Gemalto_UnEnv read the persisted LICENSED flag written
     * after activation. The other types use the static licenseValid, which closeSharedObject()
     * clears.
     */
    public boolean isLicensed() {
        boolean trial;
        if (licenseType == LicenseType.CD_License_Gemalto || licenseType == LicenseType.CD_License_Gemalto_UnEnv) {
            trial = this.prefs.getBoolean("LICENSED", false);
        } else {
            trial = licenseValid;
        }

        return trial;
    }

    public boolean isLicenseLimited() {
        // Result 2 means limited. Otherwise, when licensed, a probe decode runs and status 908
        // means limited, so this call performs a native decode.
        return this.getLicenseResult() == 2 ? true : this.isLicensed() && this.probeDecodeStatus() == 908;
    }

    public boolean isZoomSupported() {
        return this.cameraSource.isZoomSupported();
    }

    /**
     * Saves the last rendered bitmap on the save thread, named from the current time and a running
     * counter. The reference is taken now, so a later frame that replaces decodedBitmap does not
     * change what is saved.
     */
    public void captureCurrentImage() {
        Logger.v(TAG, "captureCurrentImageInBuffer()");
        this.checkNotClosed();
        if (this.imageCapture && this.captureLevel >= 2) {
            final Bitmap bitmap = this.decodedBitmap;
            if (bitmap != null) {
                CharSequence timeFormat = DateFormat.format("yyyy-MM-dd HH-mm-ss", new Date());
                final String fileName = String.format(Locale.getDefault(), "%s-%d-Decoded Image", timeFormat, Utilities.imageCounter++);
                this.saveHandler.post(new Runnable() {
                    public void run() {
                        Utilities.saveBitmap(BarcodeDecoder.this.context, fileName, bitmap);
                    }
                });
            }
            return;
        }
        Log.e(TAG, "enableScannedImageCapture(true) must be called before captureCurrentImageInBuffer().");
    }

    /**
     * Decoding stops before preview and preview before release, so no queued decode starts on a
     * camera being released.
     */
    public void closeCamera() {
        Logger.d(TAG, "closeCamera()");
        this.checkNotClosed();
        this.stopDecoding();
        this.stopCameraPreview();
        this.cameraSource.releaseCamera(this.stopSynchronously);
    }

    public String getLibraryVersion() {
        return "2.4.0";
    }

    /**
     * Releases everything and clears instance so getInstance() builds a new object. Camera work
     * stops first, the native handle is destroyed only when licensed, and buffers and the camera
     * thread go last.
     */
    public void closeSharedObject() {
        Logger.d(TAG, "closeSharedObject()");
        this.checkNotClosed();
        if (!this.isNoCameraMode()) {
            this.closeCamera();
            this.decodedBitmap = null;
            this.decodeTime = 0;
            if (this.saveThread != null) {
                this.saveThread.quitSafely();
                this.saveThread = null;
                this.saveHandler = null;
            }

            // In camera mode this waits up to 2000 ms for a native decode in progress to reopen
            // decodeLock. Only then is the decode thread stopped and, further down, the native
            // handle destroyed. After the timeout the teardown goes on regardless.
            this.decodeLock.block(2000);
            this.stopDecoderThread();
        }

        // Non-Gemalto types also drop their in-memory license, so the next object must activate
        // again; the Gemalto types keep the persisted flag.
        if (this.isLicensed()) {
            destroyCrdHandle();
            if (licenseType != LicenseType.CD_License_Gemalto && licenseType != LicenseType.CD_License_Gemalto_UnEnv) {
                licenseValid = false;
                this.setLicenseResult(-1);
            }
        }

        if (this.multiCode) {
            this.multiCode = false;
            this.multiCodeData.clear();
            this.multiCodeResults.clear();
            this.multiCodeCount = 0;
        }

        if (this.beeper != null) {
            this.beeper.release();
            this.beeper = null;
        }

        this.decodedLocations.clear();
        if (this.decodeBuffer != null) {
            this.decodeBuffer.clear();
            this.decodeBuffer = null;
        }

        if (this.callback != null) {
            this.callback = null;
        }

        if (this.licenseCallback != null) {
            this.licenseCallback = null;
        }

        // Cleared before the rest of the teardown, so public calls from here on fail
        // checkNotClosed().
        instance = null;
        this.licenseCheckPending = false;
        this.roiSet = false;
        this.roiFlag = false;
        this.roiWidth = this.roiTop = this.roiLeft = this.roiHeight = 0;
        this.windowManager = null;

        this.displayMetrics = null;
        this.clearBuffers();
        this.stopDecodeCountTimer();
        this.stopBackgroundThread();
    }

    /**
     * Runs on the camera thread, and only for CD_License_Gemalto and CD_License_Gemalto_UnEnv.
     * Native results 0 and 65 count as success. The raw result goes to the callback on the main
     * thread.
     */
    public void loadLicenseFile(final String var1) {
        if (licenseType == LicenseType.CD_License_Gemalto || licenseType == LicenseType.CD_License_Gemalto_UnEnv) {
            this.runInBackground(new Runnable() {
                public void run() {
                    final int[] var1x = new int[]{-1};
                    BarcodeDecoder.getNativeLib().update(var1, var1x);
                    Log.d(TAG, "load license file result================" + var1x[0]);
                    if (var1x[0] != 0 && var1x[0] != 65) {
                        BarcodeDecoder.this.prefsEditor.putBoolean("LICENSED", false);
                    } else {
                        if (licenseType == LicenseType.CD_License_Gemalto) {
                            BarcodeDecoder.this.loadGemaltoCrd();
                        } else {
                            BarcodeDecoder.this.loadGemaltoUnEnvCrd();
                        }

                        BarcodeDecoder.this.prefsEditor.putBoolean("LICENSED", true);
                    }

                    BarcodeDecoder.this.prefsEditor.commit();
                    final int loadResult = var1x[0];
                    BarcodeDecoder.this.runOnMainThread(new Runnable() {
                        public void run() {
                            BarcodeDecoder.this.licenseCallback.onLicenseResult(Utilities.toLicenseStatus(loadResult));
                        }
                    });
                }
            });
        }

    }

    public ImageSize getDecoderVideoSize() {
        Logger.d(TAG, "currentSizeOfDecoderVideo()");
        this.checkNotClosed();
        return Utilities.resolutionSize(this.resolution);
    }

    public void setDecoderFlag(boolean flag) {
        setBooleanProperty(355, flag);
    }

    /**
     * Camera1 implementation. lock serialises parameter changes, frame handling and release,
     * because frames arrive on the preview callback while control calls come from other threads.
     */
    private class Camera1Source implements CameraSource, Camera.PreviewCallback {
        private final Object lock = new Object();
        private Camera camera;
        private int cameraId;
        private byte[] frameBytes;
        private List flashModes;
        private List focusModes = null;
        private BarcodeDecoder.Camera1Source.Camera1Preview preview;
        private ByteBuffer grayBuffer;
        private boolean autoFocusing = false;

        Camera1Source() {
        }

        /**
         * A device without "ois-supported" returns null from get(), and equals() then throws. The
         * exception is caught and logged, and setParameters is skipped.
         */
        private void setOis(boolean var1) {
            try {
                Camera.Parameters var3 = this.camera.getParameters();
                if (var3.get("ois-supported").equals("true")) {
                    if (var1) {
                        var3.set("ois", "still");
                    } else {
                        var3.set("ois", 0);
                    }
                }

                this.camera.setParameters(var3);
            } catch (Exception var2) {
                Log.e(CAMERA1_TAG, "Error in setOIS(" + var1 + "): " + var2);
            }

        }

        /**
         * Returns false only for the three model and version cases listed. Every other device gets
         * true, so stopCameraPreview() also releases the camera.
         */
        private boolean needsPreviewRestart() {
            String var2 = Build.MODEL;
            if (var2.equals("Nexus 5") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                return true;
            } else if (var2.equals("Nexus 5") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                return false;
            } else if (var2.equals("SAMSUNG-SM-G900A")) {
                return false;
            } else if (var2.equals("SAMSUNG-SM-G920A")) {
                return false;
            } else {
                boolean var1 = "HP Pro Slate 8".equals(var2);
                return true;
            }
        }

        /**
         * Sets the focus mode under lock, then starts an autofocus cycle when the new mode is
         * "auto" and preview runs. Any failure returns false.
         */
        private boolean applyFocusMode(String var1) {
            try {
                synchronized (this.lock) {
                    Camera.Parameters var2 = this.camera.getParameters();
                    var2.setFocusMode(var1);
                    this.camera.setParameters(var2);
                    this.processFocusRequest();

                    return true;
                }
            } catch (Exception var4) {
                Log.e(CAMERA1_TAG, "Error in setFocusMode(" + var1 + "): " + var4);
                return false;
            }
        }

        private String getFocusMode() {
            try {
                String var2 = this.camera.getParameters().getFocusMode();
                return var2;
            } catch (Exception var3) {
                return null;
            }
        }

        private void setZsl(boolean var1) {
            try {
                Camera.Parameters var2 = this.camera.getParameters();
                if (var2.get("zsl-values") != null) {
                    var2.set("zsl", var1 ? "on" : "off");
                }

                this.camera.setParameters(var2);
            } catch (Exception var3) {
                Log.e(CAMERA1_TAG, "Error in setZSL(" + var1 + "): " + var3);
            }

        }

        /**
         * Opens a camera that matches cameraFacing, then applies preview size, focus and metering
         * areas and stabilisation. Runs on cameraThread. Permission denial and open failures are
         * caught and logged per camera. Returns whether camera ended up non-null.
         */
        private boolean openCameraSynchronous() {
            String var1 = "openCameraSynchronous()";
            Logger.d(CAMERA1_TAG, var1);
            synchronized (this.lock) {
                int var11 = Camera.getNumberOfCameras();
                boolean var2 = false;

                for (int var3 = 0; var3 < var11; ++var3) {
                    Camera.CameraInfo var4 = new Camera.CameraInfo();
                    Camera.getCameraInfo(var3, var4);

                    // CameraInfo.facing 0 is back and 1 is front; these must match cameraFacing,
                    // while any other facing value is accepted.
                    if ((var4.facing != Camera.CameraInfo.CAMERA_FACING_BACK || CameraFacing.BackFacing == BarcodeDecoder.this.cameraFacing) &&
                            (var4.facing != Camera.CameraInfo.CAMERA_FACING_FRONT || CameraFacing.FrontFacing == BarcodeDecoder.this.cameraFacing)) {
                        String var12 = "mCamera = Camera.open(" + var3 + ")";
                        Logger.d(CAMERA1_TAG, var12);

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(BarcodeDecoder.this.context, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                                throw new SecurityException("Requires CAMERA permission to be granted.");
                            }

                            Camera openedCamera = Camera.open(var3);
                            this.camera = openedCamera;
                            if (openedCamera != null) {
                                this.cameraId = var3;
                                BarcodeDecoder.this.legacyCamera = openedCamera;
                                Camera.Parameters var13 = this.camera.getParameters();
                                this.flashModes = var13.getSupportedFlashModes();
                                this.focusModes = var13.getSupportedFocusModes();
                                // Devices with usesPreviewCallback get the callback here at open
                                // and lose it at release. Other devices get it at preview start
                                // and lose it at preview stop. Both pairs must change together.
                                if (DeviceQuirks.usesPreviewCallback()) {
                                    var12 = "mCamera.setPreviewCallback(this)";
                                    Logger.d(CAMERA1_TAG, var12);
                                    this.camera.setPreviewCallback(this);
                                }

                                setDecoderResolution(BarcodeDecoder.this.resolution);
                                // requestLayout must run on the main thread; onMeasure then uses
                                // the new preview size.
                                BarcodeDecoder.this.mainHandler.post(new Runnable() {
                                    public void run() {
                                        Logger.d(CAMERA1_TAG, "getCameraPreview().requestLayout();");
                                        BarcodeDecoder.Camera1Source.this.getCameraPreview().requestLayout();
                                    }
                                });

                                setCenterFocus();
                                setCenterMetering();
                                if (DeviceQuirks.usesGalaxyParameters()) {
                                    setGalaxyParameters();
                                    break;
                                }
                                setEisEnabled(true);
                                break;
                            }

                            var12 = "Could not open camera!";
                            Log.e(CAMERA1_TAG, var12);
                            return false;
                        } catch (Exception var9) {
                            Log.e(CAMERA1_TAG, "Camera.open(): " + var9);
                            // A camera that failed after opening is released before the next one
                            // is tried.
                            if (this.camera != null) {
                                this.camera.release();
                                this.camera = null;
                                BarcodeDecoder.this.legacyCamera = null;
                            }
                        }
                    }
                }

                if (this.camera != null) {
                    var2 = true;
                }

                return var2;
            }
        }

        private void setCenterFocus() {
            ArrayList var1 = new ArrayList();
            // Camera1 area coordinates run from -1000 to 1000, so this box covers the central
            // quarter of width and height, with weight 1.
            Rect var2 = new Rect(-250, -250, 250, 250);
            var1.add(new Camera.Area(var2, 1));

            try {
                Camera.Parameters var3 = this.camera.getParameters();
                // Areas are set only when the device supports at least one.
                if (var3.getMaxNumFocusAreas() > 0) {
                    var3.setFocusAreas(var1);
                }

                this.camera.setParameters(var3);
            } catch (Exception var4) {
                Log.e(CAMERA1_TAG, "Error in setCenterFocus(): " + var4);
            }

        }

        private void setCenterMetering() {
            ArrayList var1 = new ArrayList();
            Rect var2 = new Rect(-250, -250, 250, 250);
            var1.add(new Camera.Area(var2, 1));

            try {
                Camera.Parameters var3 = this.camera.getParameters();
                if (var3.getMaxNumMeteringAreas() > 0) {
                    var3.setMeteringAreas(var1);
                }

                this.camera.setParameters(var3);
            } catch (Exception var4) {
                Log.e(CAMERA1_TAG, "Error in setCenterMetering(): " + var4);
            }

        }

        /**
         * Turns on phase AF and spot metering and turns denoise off, each only where the device
         * lists values for it. EIS is off in both branches; OIS is on only when DeviceQuirks does
         * not need EIS disabled.
         */
        private void setGalaxyParameters() {
            try {
                Camera.Parameters var2 = this.camera.getParameters();
                if (var2.get("phase-af-values") != null && !var2.get("phase-af").equals("on")) {
                    var2.set("phase-af", "on");
                }

                if ((var2.get("metering-values") != null && !var2.get("metering-values").isEmpty() || var2.get("auto-exposure-values") != null && !var2.get("auto-exposure-values").isEmpty())
                        && !var2.get("metering").equals("spot")) {
                    var2.set("metering", "spot");
                }

                if (var2.get("denoise-values") != null && !var2.get("denoise-values").isEmpty() && !var2.get("denoise").equals("denoise-off")) {
                    var2.set("denoise", "denoise-off");
                }

                boolean var1 = false;
                if (!DeviceQuirks.needsEisDisabled()) {
                    this.setEisEnabled(false);
                    var1 = true;
                } else {
                    this.setEisEnabled(false);
                }

                this.setOis(var1);
                this.setZsl(true);
                this.camera.setParameters(var2);
            } catch (Exception var3) {
                Log.e(CAMERA1_TAG, "Error in setGalaxyParameters(): " + var3);
            }

        }

        private void processFocusRequest() {
            String var2 = "startAutoFocus() mCamera=" + this.camera + " mFocusMode=" + String.valueOf(BarcodeDecoder.this.focusMode) + " mPreviewStarted=" + BarcodeDecoder.this.previewRunning;
            Logger.d(CAMERA1_TAG, var2);
            // Camera1 autoFocus() applies only in "auto" mode with preview running; otherwise
            // nothing starts.
            if (this.camera != null && "auto".equals(this.getFocusMode()) && BarcodeDecoder.this.previewRunning) {
                try {
                    var2 = "mCamera.autoFocus(autoFocusCallback)";
                    Logger.d(CAMERA1_TAG, var2);
                    this.camera.autoFocus(this.autoFocusCallback);
                    this.autoFocusing = true;
                } catch (Exception var3) {
                    var2 = "mCamera.autoFocus(autoFocusCallback): " + var3;
                    Log.e(CAMERA1_TAG, var2);
                }

            } else {
                var2 = "Skipping mCamera.autoFocus(autoFocusCallback)";
                Logger.d(CAMERA1_TAG, var2);
            }
        }

        /**
         * For devices that set the callback at preview start, it is removed here before the
         * preview stops. Exceptions are logged.
         */
        private void stopCameraPreviewSynchronous() {
            String var1 = "stopCameraPreviewSynchronous()";
            Logger.d(CAMERA1_TAG, var1);

            try {
                synchronized (this.lock) {
                    if (this.camera == null) {
                        Log.e(CAMERA1_TAG, "stopCameraPreviewSynchronous(): mCamera is null!");
                    } else {
                        if (!DeviceQuirks.usesPreviewCallback()) {
                            var1 = "mCamera.setPreviewCallback(null)";
                            Logger.d(CAMERA1_TAG, var1);
                            this.camera.setPreviewCallback(null);
                        }

                        var1 = "mCamera.stopPreview()";
                        Logger.d(CAMERA1_TAG, var1);
                        this.camera.stopPreview();
                        this.autoFocusing = false;
                    }

                }
            } catch (Exception var4) {
                Log.e(CAMERA1_TAG, "Error in stopCameraPreviewSynchronous():", var4);
            }

        }

        /**
         * Reallocates only when the frame size changes. 1280×720 needs 921,600 bytes, the Y plane
         * of an NV21 frame.
         */
        private void allocateFrameBuffers(int var1, int var2) {
            int var3 = var1 * var2;
            long var5 = System.currentTimeMillis();
            if (this.frameBytes == null || this.frameBytes.length != var3) {
                this.frameBytes = new byte[var3];
                this.grayBuffer = ByteBuffer.allocateDirect(var3);
            }

            long var7 = System.currentTimeMillis();
            Logger.v(CAMERA1_TAG, "Allocation time " + (var7 - var5) + " ms");
        }

        private void setEisEnabled(boolean var1) {
            try {
                Camera.Parameters var3 = this.camera.getParameters();
                if (var3.isVideoStabilizationSupported()) {
                    var3.setVideoStabilization(var1);
                }

                this.camera.setParameters(var3);
            } catch (Exception var2) {
                Log.e(CAMERA1_TAG, "Error in setEIS(" + var1 + "): " + var2);
            }

        }

        private boolean hasFocusMode(String var1) {
            try {
                if (this.focusModes == null && !this.openCamera()) {
                    return false;
                } else {
                    Iterator var3 = this.focusModes.iterator();

                    while (var3.hasNext()) {
                        String var2 = (String) var3.next();
                        if (var2.equals(var1)) {
                            return true;
                        }
                    }

                    return false;
                }
            } catch (Exception var4) {
                Log.e(CAMERA1_TAG, "Error in hasFocusMode(" + var1 + "): " + var4);
                return false;
            }
        }

        /**
         * Returns {min, max} in compensation steps, or null when the parameters cannot be read.
         */
        public int[] getExposureCompensationRange() {
            try {
                Camera.Parameters parameters = this.camera.getParameters();
                int max = parameters.getMaxExposureCompensation();
                return new int[]{parameters.getMinExposureCompensation(), max};
            } catch (Exception e) {
                Log.e(CAMERA1_TAG, "Error in getExposureCompensationRange(): " + e);
                return null;
            }
        }

        public void setExposureCompensation() {
            try {
                Camera.Parameters var1 = this.camera.getParameters();
                int exposureCompensationMin = var1.getMinExposureCompensation();
                int exposureCompensationMax = var1.getMaxExposureCompensation();
                float step = var1.getExposureCompensationStep();
                // If both limits are 0 or the step is zero, compensation is unsupported and
                // nothing is set.
                if ((exposureCompensationMax != 0 || exposureCompensationMin != 0) && step > 0.0F) {
                    var1.setExposureCompensation(BarcodeDecoder.this.exposureCompensation);
                    this.camera.setParameters(var1);
                }
            } catch (Exception var3) {
                Log.e(CAMERA1_TAG, "Error in setExposureCompensation(): " + var3);
            }
        }

        /**
         * Unlocking only clears the flag; the camera's white balance mode is not changed.
         */
        public void setWhiteBalance(boolean locked, String mode) {
            try {
                Camera.Parameters parameters = this.camera.getParameters();
                if (parameters != null) {
                    if (locked) {
                        parameters.setWhiteBalance(mode);
                        this.camera.setParameters(parameters);
                        BarcodeDecoder.this.whiteBalanceLocked = true;
                        BarcodeDecoder.this.whiteBalanceMode = mode;
                    } else {
                        BarcodeDecoder.this.whiteBalanceLocked = false;
                    }
                }
            } catch (Exception e) {
                Log.e(CAMERA1_TAG, "Could not set White Balance mode to " + mode + ":" + e);
            }
        }

        @Override
        public ImageSize getPreviewSize() {
            if (!this.openCamera()) {
                return null;
            } else {
                try {
                    Camera.Parameters parameters = this.camera.getParameters();
                    android.hardware.Camera.Size size = parameters.getPreviewSize();
                    return new ImageSize(size.width, size.height);
                } catch (Exception e) {
                    return null;
                }
            }
        }

        @Override
        public List getSupportedPreviewSizes() {
            ArrayList var2 = new ArrayList();
            try {
                Camera.Parameters var3 = this.camera.getParameters();
                Iterator var4 = var3.getSupportedPreviewSizes().iterator();

                while (var4.hasNext()) {
                    Camera.Size var1 = (Camera.Size) var4.next();
                    var2.add(new ImageSize(var1.width, var1.height));
                }
            } catch (Exception var5) {
                Log.e(CAMERA1_TAG, "Could not retrieve the list of Camera1 preview sizes supported: " + var5);
            }
            return var2;
        }

        /**
         * Waits up to 5 s for a pending release, then opens on cameraThread. From another thread
         * the open is posted and awaited for up to 5 s; after a timeout the result is false unless
         * the open already finished. Returns true at once when a camera is open.
         */
        @Override
        public synchronized boolean openCamera() {
            String var1 = "openCamera()";
            Logger.d(CAMERA1_TAG, var1);
            if (!BarcodeDecoder.this.cameraClosed.block(5000L)) {
                var1 = "openCamera(): Timeout waiting for camera to close!";
                Log.e(CAMERA1_TAG, var1);
            }

            if (this.camera != null) {
                return true;
            } else if (Thread.currentThread() == BarcodeDecoder.this.cameraThread) {
                var1 = "openCamera() called on background thread!";
                Log.w(CAMERA1_TAG, var1);
                return this.openCameraSynchronous();
            } else {
                final CountDownLatch latch = new CountDownLatch(1);
                final boolean[] openResult = new boolean[1];
                BarcodeDecoder.this.runInBackground(new Runnable() {
                    public void run() {
                        openResult[0] = Camera1Source.this.openCameraSynchronous();
                        latch.countDown();
                    }
                });
                var1 = "Waiting for camera to open...";
                Logger.d(CAMERA1_TAG, var1);

                try {
                    latch.await(5000L, TimeUnit.MILLISECONDS);
                    return openResult[0] && this.camera != null;
                } catch (InterruptedException var3) {
                    var1 = "Timeout waiting for camera to open";
                    Log.e(CAMERA1_TAG, var1);
                    return false;
                }
            }
        }

        /**
         * Camera1 zoom is an index from 0 to getMaxZoom(), and the float is truncated. The level
         * is stored before the range check, so startCameraPreview() reapplies it.
         */
        @Override
        public void setZoom(boolean zoomStatus, float zoomLevel) {
            if (!zoomStatus) {
                BarcodeDecoder.this.zoomEnabled = false;
                return;
            }
            try {
                BarcodeDecoder.this.zoomEnabled = true;
                Camera.Parameters params = this.camera.getParameters();
                int zoom = (int) zoomLevel;
                BarcodeDecoder.this.zoomLevel = zoomLevel;
                if (zoomLevel <= params.getMaxZoom() && zoomLevel >= 0) {
                    params.setZoom(zoom);
                    this.camera.setParameters(params);
                }
            } catch (Exception e) {
                Log.e(CAMERA1_TAG, "Error in setting Camera Zoom: " + e);
            }

        }

        /**
         * Clearing frameRequest and decoding stops frame copying. Queued decodes are removed; one
         * already running finishes.
         */
        @Override
        public void stopDecoding() {
            BarcodeDecoder.this.frameRequest = 0;
            BarcodeDecoder.this.decoding = false;
            if (BarcodeDecoder.this.decodeHandler != null) {
                BarcodeDecoder.this.decodeHandler.removeCallbacksAndMessages(null);
            }

        }

        @Override
        public float getMaxZoom() {
            float maxZoom;
            try {
                Camera.Parameters params = this.camera.getParameters();
                maxZoom = params.getMaxZoom();
            } catch (Exception e) {
                Log.e(CAMERA1_TAG, "Error in getting Max Zoom: " + e);
                return -1.0F;
            }

            return maxZoom;
        }

        /**
         * When a camera is open, changing facing closes and reopens it. The decoding and preview
         * flags are read first, because stopping clears them, and are restored after the new
         * camera opens. The focus and flash lists are cleared so they are read from the new
         * camera. With no camera open, only the facing is stored.
         */
        @Override
        public boolean setCameraType(CameraFacing cameraType) {
            if (!this.isCameraTypeAvailable(cameraType)) {
                return false;
            } else if (BarcodeDecoder.this.cameraFacing != cameraType) {
                boolean wasDecoding = BarcodeDecoder.this.decoding;
                boolean wasPreviewing = BarcodeDecoder.this.previewRequested || BarcodeDecoder.this.previewRunning;
                boolean wasCameraOpen = this.camera != null;
                if (wasCameraOpen) {
                    this.stopDecoding();
                    this.stopCameraPreview(true);
                    this.releaseCamera(true);
                }

                BarcodeDecoder.this.cameraFacing = cameraType;
                this.flashModes = null;
                this.focusModes = null;
                if (wasCameraOpen) {
                    if (!this.openCamera()) {
                        return false;
                    } else {
                        if (wasPreviewing) {
                            this.startCameraPreview();
                        }

                        if (wasDecoding) {
                            this.startDecoding();
                        }

                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                BarcodeDecoder.this.cameraFacing = cameraType;
                return true;
            }
        }

        /**
         * The resolution is stored even without an open camera, and openCameraSynchronous()
         * applies it. With no close preview size, previewWidth and previewHeight take the
         * requested size while the camera keeps its own. The picture size is set separately, so a
         * refusal leaves the preview size in place.
         */
        @Override
        public void setDecoderResolution(Resolution resolution) {
            Logger.d(CAMERA1_TAG, "setDecoderResolution(" + resolution + ")");
            BarcodeDecoder.this.resolution = resolution;
            if (this.camera != null) {
                try {
                    ImageSize requested = Utilities.resolutionSize(resolution);
                    ImageSize imageSize = Utilities.bestPreviewSize(this.camera, requested.width, requested.height);
                    if (imageSize == null) {
                        Logger.d(CAMERA1_TAG, "Could not retreive best size in setDecoderResolution");
                        BarcodeDecoder.this.previewHeight = requested.height;
                        BarcodeDecoder.this.previewWidth = requested.width;
                        return;
                    }

                    BarcodeDecoder.this.previewWidth = imageSize.width;
                    BarcodeDecoder.this.previewHeight = imageSize.height;

                    Camera.Parameters parameters = this.camera.getParameters();
                    Logger.d(CAMERA1_TAG, "p.setPreviewSize(" + imageSize.width + ", " + imageSize.height + ")");
                    parameters.setPreviewSize(imageSize.width, imageSize.height);
                    BarcodeDecoder.this.previewSize = imageSize;
                    this.camera.setParameters(parameters);

                    try {
                        parameters.setPictureSize(imageSize.width, imageSize.height);
                        this.camera.setParameters(parameters);
                    } catch (Exception e) {
                        Log.e(CAMERA1_TAG, "Could not set picture size to match preview size: " + e);
                    }
                } catch (Exception e) {
                    Log.e(CAMERA1_TAG, "setDecoderResolution(" + resolution + "):" + e);
                }
            }

        }

        @Override
        public boolean isZoomSupported() {
            try {
                Camera.Parameters params = this.camera.getParameters();
                return params.isZoomSupported();
            } catch (Exception e) {
                Log.e(CAMERA1_TAG, "Error in checking if Zoom is Supported: " + e);
                return false;
            }
        }

        /**
         * The decode thread is started on first use.
         */
        @Override
        public void startDecoding() {
            BarcodeDecoder.this.decoding = true;
            BarcodeDecoder.this.frameRequest = 1;
            if (BarcodeDecoder.this.decodeHandler == null) {
                BarcodeDecoder.this.startDecodeThread();
            }
        }

        @Override
        public View getCameraPreview() {
            if (this.preview == null) {
                this.preview = new Camera1Preview(BarcodeDecoder.this.context);
            }

            return this.preview;
        }

        @Override
        public boolean hasTorch() {
            Logger.d(CAMERA1_TAG, "hasTorch()");
            // May open the camera to learn the flash modes, and returns false when that fails.
            if (this.flashModes == null && (!this.openCamera() || this.flashModes == null)) {
                return false;
            } else {
                try {
                    Iterator iterator = this.flashModes.iterator();

                    String flashMode;
                    do {
                        if (!iterator.hasNext()) {
                            return false;
                        }

                        flashMode = (String) iterator.next();
                    } while (!flashMode.equals("torch"));

                    return true;
                } catch (RuntimeException e) {
                    Logger.d(CAMERA1_TAG, "Error in retreiving supported flash modes");
                    return false;
                }
            }
        }

        /**
         * previewRequested is set before anything else, so a surface created later starts the
         * preview through startPreviewIfRequested(). The camera starts only once the surface
         * exists. After it starts, torch, focus mode, white balance and exposure are reapplied
         * from the values stored on the decoder.
         */
        @Override
        public void startCameraPreview() {
            Logger.d(CAMERA1_TAG, "startCameraPreview()");
            BarcodeDecoder.this.previewRequested = true;
            if (BarcodeDecoder.this.previewRunning) {
                Logger.d(CAMERA1_TAG, "startCameraPreview() preview already started");
            } else {
                try {
                    if (!this.openCamera()) {
                        return;
                    }

                    synchronized (this.lock) {
                        Logger.d(CAMERA1_TAG, "mHolder " + BarcodeDecoder.this.surfaceHolder);
                        Logger.d(CAMERA1_TAG, "mSurfaceCreated " + BarcodeDecoder.this.surfaceCreated);
                        if (BarcodeDecoder.this.surfaceHolder != null && BarcodeDecoder.this.surfaceCreated) {
                            Logger.d(CAMERA1_TAG, "mCamera.setPreviewDisplay(mHolder)");
                            this.camera.setPreviewDisplay(BarcodeDecoder.this.surfaceHolder);
                        }

                        int orientation = this.getDisplayOrientation();
                        Logger.d(CAMERA1_TAG, "mCamera.setDisplayOrientation(" + orientation + ")");
                        this.camera.setDisplayOrientation(orientation);
                        Log.i("Camera Running", "Camera1");
                        setZoom(BarcodeDecoder.this.zoomEnabled, BarcodeDecoder.this.zoomLevel);
                        if (BarcodeDecoder.this.surfaceCreated) {
                            Logger.d(CAMERA1_TAG, "mCamera.startPreview()");
                            this.camera.startPreview();
                            BarcodeDecoder.this.previewRunning = true;
                            this.setTorch(BarcodeDecoder.this.torchEnabled);
                            this.setFocusMode(BarcodeDecoder.this.focusMode);
                            setWhiteBalance(BarcodeDecoder.this.whiteBalanceLocked, BarcodeDecoder.this.whiteBalanceMode);

                            if (!BarcodeDecoder.this.manualExposure) {
                                // The stored compensation is clamped to the device range: with
                                // -12..12, a stored 20 becomes 12.
                                BarcodeDecoder.this.exposureCompensation = BarcodeDecoder.this.prefs.getInt("custom_exposure_comp_val", 0);
                                if (BarcodeDecoder.this.exposureCompensation >= getExposureCompensationRange()[1]) {
                                    BarcodeDecoder.this.exposureCompensation = getExposureCompensationRange()[1];
                                } else if (BarcodeDecoder.this.exposureCompensation <= getExposureCompensationRange()[0]) {
                                    BarcodeDecoder.this.exposureCompensation = getExposureCompensationRange()[0];
                                }
                                setExposureCompensation();
                            }
                        }

                        if (!DeviceQuirks.usesPreviewCallback()) {
                            Logger.d(CAMERA1_TAG, "mCamera.setPreviewCallback(this)");
                            this.camera.setPreviewCallback(this);
                        }

                    }
                } catch (Exception e) {
                    Log.e(CAMERA1_TAG, "startCameraPreview: " + e);
                }
            }
        }

        /**
         * cameraClosed acts as a gate: if block(1) fails, a release is already pending and this
         * call does nothing. The gate is closed before the release is dispatched, so openCamera()
         * waits for it.
         */
        @Override
        public void releaseCamera(boolean synchronous) {
            Logger.d(CAMERA1_TAG, "releaseCamera(synchronous " + synchronous + ")");
            if (this.camera == null) {
                Logger.d(CAMERA1_TAG, "releaseCamera(): camera already closed");
                BarcodeDecoder.this.cameraClosed.open();
            } else if (!BarcodeDecoder.this.cameraClosed.block(1L)) {
                Logger.d(CAMERA1_TAG, "releaseCamera(): releaseCamera() already pending");
            } else {
                BarcodeDecoder.this.cameraClosed.close();
                if (synchronous) {
                    this.releaseCameraSynchronous();
                } else {
                    BarcodeDecoder.this.runInBackground(new Runnable() {
                        public void run() {
                            releaseCameraSynchronous();
                        }
                    });
                }

            }
        }

        /**
         * Camera1 orientation formula, with front cameras mirrored. Example: a front sensor at 270
         * with display rotation 90 gives (360 - (360 % 360)) % 360 = 0; a back sensor at 90 with
         * rotation 0 gives 90.
         */
        @Override
        public int getDisplayOrientation() {
            WindowManager windowManager = (WindowManager) BarcodeDecoder.this.context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return 0;
            } else {
                int rotation = 0;
                switch (windowManager.getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0:
                        break;
                    case Surface.ROTATION_90:
                        rotation = 90;
                        break;
                    case Surface.ROTATION_180:
                        rotation = 180;
                        break;
                    case Surface.ROTATION_270:
                        rotation = 270;
                }

                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(this.cameraId, info);
                Logger.d(CAMERA1_TAG, "Camera rotation " + info.orientation);
                Logger.d(CAMERA1_TAG, "Display rotation " + rotation);
                int facing = info.facing;
                int orientation = info.orientation;
                return (facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 360 - (orientation + rotation) % 360 : orientation - rotation + 360) % 360;
            }
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Logger.v(CAMERA1_TAG, "onPreviewFrame()");
            // Frames from a camera object that has since been replaced are ignored.
            if (camera != this.camera) {
                Log.e(CAMERA1_TAG, "Got preview frame for wrong camera!");
            } else if (!BarcodeDecoder.this.decoding) {
                Logger.v(CAMERA1_TAG, "onPreviewFrame(): Dropping frame while decoding is disabled");
            } else {
                try {
                    synchronized (this.lock) {
                        this.processPreviewBytes(data);
                    }
                } catch (Exception e) {
                    Log.e(CAMERA1_TAG, "Error in onPreviewFrame:", e);
                }

            }
        }

        @Override
        public void setTorch(boolean on) {
            Logger.d(CAMERA1_TAG, "setTorch(" + on + ")");
            if (this.camera == null) {
                return;
            }
            try {
                Camera.Parameters parameters = this.camera.getParameters();
                if (on) {
                    Logger.v(CAMERA1_TAG, "parameters.setFlashMode(FLASH_MODE_TORCH)");
                    parameters.setFlashMode("torch");
                } else {
                    Logger.v(CAMERA1_TAG, "parameters.setFlashMode(FLASH_MODE_OFF)");
                    parameters.setFlashMode("off");
                }

                this.camera.setParameters(parameters);
            } catch (RuntimeException e) {
                Log.e(CAMERA1_TAG, "Could not set flash mode to " + on + ":" + e);
            }
        }

        @Override
        public String getFocusModeName() {
            return this.getFocusMode();
        }

        @Override
        public boolean isFocusModeSupported(FocusMode mode) {
            // Auto is supported if any continuous mode or "auto" exists, and Fix needs "fixed".
            // Other modes are never reported.
            switch (mode) {
                case Focus_Auto:
                    return this.hasFocusMode("continuous-picture") || this.hasFocusMode("continuous-video") || this.hasFocusMode("auto");
                case Focus_Fix:
                    return this.hasFocusMode("fixed");
                default:
                    return false;
            }
        }

        /**
         * previewRequested is cleared even when preview is not running, so a later surface
         * creation does not restart it. The torch goes off and a pending autofocus is cancelled
         * before the stop.
         */
        @Override
        public void stopCameraPreview(boolean stopSychronously) {
            String var2 = "stopCameraPreview(synchronous " + stopSychronously + ")";
            Logger.d(CAMERA1_TAG, var2);
            BarcodeDecoder.this.previewRequested = false;
            if (this.camera != null && BarcodeDecoder.this.previewRunning) {
                this.setTorch(false);
                BarcodeDecoder.this.previewRunning = false;
                if (this.autoFocusing) {
                    this.camera.cancelAutoFocus();
                    var2 = "cancelled auto focus";
                    Logger.d(CAMERA1_TAG, var2);
                }

                try {
                    if (stopSychronously) {
                        this.stopCameraPreviewSynchronous();
                    } else {
                        BarcodeDecoder.this.runInBackground(new Runnable() {
                            public void run() {
                                stopCameraPreviewSynchronous();
                            }
                        });
                    }
                } catch (Exception var5) {
                    String var4 = "Error in stopCameraPreview(): " + var5;
                    Log.e(CAMERA1_TAG, var4);
                }

                // On most devices the camera is also released here; see needsPreviewRestart().
                if (this.needsPreviewRestart()) {
                    this.releaseCamera(stopSychronously);
                }

                return;
            }

            var2 = "stopCameraPreview(): Preview is already stopped";
            Logger.d(CAMERA1_TAG, var2);
        }

        /**
         * Opens the camera if needed. With autoFocusRepeat the camera always uses "auto" and the
         * requested mode is only recorded. Focus_Auto tries continuous-picture, then
         * continuous-video. Every other mode returns false without changing the camera.
         */
        @Override
        public boolean setFocusMode(FocusMode mode) {
            String var3 = "setFocus(" + mode + ")";
            Logger.d(CAMERA1_TAG, var3);
            if (!BarcodeDecoder.this.cameraSource.openCamera()) {
                return false;
            }
            try {
                boolean var2 = BarcodeDecoder.this.autoFocusRepeat;
                if (var2) {
                    var3 = "setFocusMode(FOCUS_MODE_AUTO)";
                    Logger.d(CAMERA1_TAG, var3);
                    this.applyFocusMode("auto");
                    BarcodeDecoder.this.focusMode = mode;
                    return true;
                }

                switch (mode) {
                    case Focus_Auto:
                        if (this.focusModes.contains("continuous-picture")) {
                            var3 = "setFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE)";
                            Logger.d(CAMERA1_TAG, var3);
                            if (this.applyFocusMode("continuous-picture")) {
                                BarcodeDecoder.this.focusMode = mode;
                                return true;
                            }
                        }

                        if (this.focusModes.contains("continuous-video")) {
                            var3 = "setFocusMode(FOCUS_MODE_CONTINUOUS_VIDEO)";
                            Logger.d(CAMERA1_TAG, var3);
                            if (this.applyFocusMode("continuous-video")) {
                                BarcodeDecoder.this.focusMode = mode;
                                return true;
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            } catch (Exception var4) {
                Log.e(CAMERA1_TAG, "setFocus: " + var4);
                return false;
            }

        }

        @Override
        public boolean isCameraTypeAvailable(CameraFacing facing) {
            int count = Camera.getNumberOfCameras();

            for (int id = 0; id < count; ++id) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(id, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && facing == CameraFacing.BackFacing) {
                    return true;
                }

                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && facing == CameraFacing.FrontFacing) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Stops preview, then releases under lock and reopens cameraClosed so a waiting
         * openCamera() goes on. If the release throws, cameraClosed stays closed and the next
         * openCamera() waits its full 5 s.
         */
        void releaseCameraSynchronous() {
            String var0 = "releaseCameraSynchronous()";
            Logger.d(CAMERA1_TAG, var0);

            try {
                this.stopCameraPreviewSynchronous();
                synchronized (this.lock) {
                    if (this.camera == null) {
                        var0 = "releaseCamera(): camera already closed";
                        Logger.d(CAMERA1_TAG, var0);
                        BarcodeDecoder.this.cameraClosed.open();
                    } else {
                        BarcodeDecoder.this.cameraClosed.close();
                        if (DeviceQuirks.usesPreviewCallback()) {
                            var0 = "mCamera.setPreviewCallback(null)";
                            Logger.d(CAMERA1_TAG, var0);
                            this.camera.setPreviewCallback(null);
                        }

                        var0 = "mCamera.release()";
                        Logger.d(CAMERA1_TAG, var0);
                        this.camera.release();
                        this.camera = null;
                        BarcodeDecoder.this.legacyCamera = null;
                        BarcodeDecoder.this.cameraClosed.open();
                    }
                }
            } catch (Exception var4) {
                var0 = "Error in releaseCameraSynchronous(): " + var4;
                Log.e(CAMERA1_TAG, var0);
            }

        }

        /**
         * Runs under lock on the preview callback. decoding is checked again after the copy
         * because stopDecoding() may run meanwhile.
         */
        void processPreviewBytes(byte[] var1) {
            Logger.v(CAMERA1_TAG, "onPreviewFrame2()");
            if (!BarcodeDecoder.this.decoding) {
                Logger.v(CAMERA1_TAG, "onPreviewFrame2 dropping frame while decoding is disabled");
            } else {
                long var3 = System.currentTimeMillis();
                Camera.Parameters var5 = this.camera.getParameters();
                android.hardware.Camera.Size var6 = var5.getPreviewSize();
                final int var7 = var6.width;
                final int var8 = var6.height;
                this.allocateFrameBuffers(var7, var8);

                // the Y plane of the NV21 frame is the grayscale image
                if (BarcodeDecoder.this.frameRequest == 1) {
                    this.grayBuffer.rewind();
                    // Only the first width*height bytes, the Y plane, are copied; the chroma bytes
                    // after it are ignored.
                    this.grayBuffer.put(var1, 0, var7 * var8);
                    this.grayBuffer.rewind();
                }

                long var13 = System.currentTimeMillis();
                Logger.v(CAMERA1_TAG, "NV21 to grayscale conversion time " + (var13 - var3) + " ms");
                String var2;
                if (!BarcodeDecoder.this.decoding) {
                    var2 = "onPreviewFrame2 dropping frame while decoding is disabled";
                    Logger.v(CAMERA1_TAG, var2);
                } else {
                    if (BarcodeDecoder.this.frameRequest == 1) {
                        BarcodeDecoder.this.frameRequest = 0;
                        // frameCounter counts only posted frames, and only a successful read
                        // resets it. Once 20 frames pass without a read, focus is retriggered on
                        // every posted frame until a code is found.
                        if (BarcodeDecoder.this.periodicFocus) {
                            if (BarcodeDecoder.this.frameCounter >= 20) {
                                this.applyFocusMode("auto");
                                this.autoFocusRunnable.run();
                            }

                            ++BarcodeDecoder.this.frameCounter;
                        } else if (BarcodeDecoder.this.autoFocusRepeat) {
                            this.applyFocusMode("auto");
                            this.autoFocusRunnable.run();
                        }

                        // Stride equals width because the NV21 Y plane has no row padding.
                        BarcodeDecoder.this.decodeHandler.post(new Runnable() {
                            public void run() {
                                synchronized (BarcodeDecoder.this.decodeMutex) {
                                    BarcodeDecoder.this.decodeFrame(BarcodeDecoder.Camera1Source.this.grayBuffer, var7, var8, var7);
                                }
                            }
                        });

                    }
                }
            }
        }

        private Runnable autoFocusRunnable = new Runnable() {
            public void run() {
                String var1 = "doAutoFocus.run()";
                Logger.d(CAMERA1_TAG, var1);
                Camera1Source.this.processFocusRequest();
            }
        };
        Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
            public void onAutoFocus(boolean var1, Camera var2) {
                Camera1Source.this.autoFocusing = false;
                String var3 = "onAutoFocus(success " + var1 + ")";
                Logger.d(CAMERA1_TAG, var3);
                // Repeating autofocus schedules the next cycle on the camera thread,
                // autoFocusDelayMs later (500 ms by default).
                if (BarcodeDecoder.this.autoFocusRepeat) {
                    BarcodeDecoder.this.runInBackgroundDelayed(Camera1Source.this.autoFocusRunnable, BarcodeDecoder.this.autoFocusDelayMs);
                }
            }
        };

        public class Camera1Preview extends SurfaceView implements SurfaceHolder.Callback {
            private Camera1Preview(Context context) {
                super(context);
                String var3 = "CameraPreview(Context)";
                Logger.d(TAG + ".CameraPreview", var3);
                BarcodeDecoder.this.surfaceHolder = this.getHolder();
                BarcodeDecoder.this.surfaceHolder.addCallback(this);
                // Camera preview needs this on old API levels.
                BarcodeDecoder.this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                Logger.d(TAG + ".CameraPreview", "onMeasure()");
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int measuredWidth = this.getMeasuredWidth();
                int measuredHeight = this.getMeasuredHeight();
                Logger.d(TAG + ".CameraPreview", "onMeasure(): super-measured size: " + measuredWidth + " x " + measuredHeight);
                ImageSize imageSize = BarcodeDecoder.this.cameraSource.getPreviewSize();
                if (imageSize != null) {
                    // The preview size is landscape, so width and height start out swapped for a
                    // portrait orientation of 90 or 270 and are swapped back otherwise.
                    int imageHeight = imageSize.width;
                    int imageWidth = imageSize.height;
                    int orientation = BarcodeDecoder.Camera1Source.this.getDisplayOrientation();
                    // landscape display: the camera image is not rotated
                    if (orientation != 90 && orientation != 270) {
                        int swap = imageHeight;
                        imageHeight = imageWidth;
                        imageWidth = swap;
                    }

                    Logger.d(TAG + ".CameraPreview", "onMeasure(): camera image size: " + imageWidth + " x " + imageHeight);
                    int widthTimesImageHeight = measuredWidth * imageHeight;
                    int heightTimesImageWidth = measuredHeight * imageWidth;
                    int finalWidth;
                    int finalHeight;
                    // The view is scaled to cover the parent while keeping the camera aspect, and
                    // the overflow is centred with a negative translation. Example: parent
                    // 1080×1800 and image 720×1280. 1080*1280 = 1,382,400 exceeds 1800*720 =
                    // 1,296,000, so the view becomes 1080×1920, shifted up by 60.
                    if (widthTimesImageHeight < heightTimesImageWidth) {
                        finalWidth = heightTimesImageWidth / imageHeight;
                        finalHeight = measuredHeight;
                    } else {
                        finalHeight = widthTimesImageHeight / imageWidth;
                        finalWidth = measuredWidth;
                    }

                    this.setMeasuredDimension(finalWidth, finalHeight);
                    Logger.d(TAG + ".CameraPreview", "onMeasure: window final size: " + finalWidth + " x " + finalHeight);
                    float offsetX = (float) (measuredWidth - finalWidth) / 2.0F;
                    float offsetY = (float) (measuredHeight - finalHeight) / 2.0F;
                    Logger.d(TAG + ".CameraPreview", String.format(Locale.getDefault(), "onMeasure: offset %f %f", offsetX, offsetY));
                    this.setTranslationX(offsetX);
                    this.setTranslationY(offsetY);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder var1, int var2, int var3, int var4) {
                String var5 = "surfaceChanged(" + var3 + ", " + var4 + ")";
                Logger.d(TAG + ".CameraPreview", var5);
                int var6 = Camera1Source.this.getDisplayOrientation();

                try {
                    // The camera may be null here; the exception is logged.
                    Camera1Source.this.camera.setDisplayOrientation(var6);
                } catch (Exception var7) {
                    Log.e(TAG + ".CameraPreview", "setDisplayOrientation() is called on a null Camera1 object");
                }

            }

            @Override
            public void surfaceCreated(SurfaceHolder var1) {
                String var2 = "surfaceCreated()";
                Logger.d(TAG + ".CameraPreview", var2);
                BarcodeDecoder.this.surfaceCreated = true;
                BarcodeDecoder.this.startPreviewIfRequested();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder var1) {
                String var2 = "surfaceDestroyed";
                Logger.d(TAG + ".CameraPreview", var2);
                // surfaceCreated is cleared before stopping, so startCameraPreview() will not use
                // the destroyed surface.
                BarcodeDecoder.this.surfaceCreated = false;
                Camera1Source.this.stopCameraPreview(BarcodeDecoder.this.stopSynchronously);
            }
        }
    }

    /**
     * Camera2 implementation. Device, session, image reader and focus callbacks all run on
     * cameraThread.
     */
    private class Camera2Source implements CameraSource {
        private ImageSize previewSize;
        private TextureView textureView;
        private CameraDevice cameraDevice;
        private CameraCaptureSession captureSession;
        private CaptureRequest.Builder requestBuilder;
        private CountDownLatch openLatch = new CountDownLatch(1);
        private ByteBuffer grayBuffer;
        private byte[] yuvBytes;
        private final Object lock = new Object();
        private StreamConfigurationMap configMap;
        private CameraManager cameraManager;
        private ImageSize surfaceSize;
        private ImageReader imageReader;
        private CameraCharacteristics characteristics;

        private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
            @Override
            public void onClosed(CameraDevice device) {
                Logger.d(CAMERA2_TAG, "onClosed(" + device + ")");
            }

            @Override
            public void onDisconnected(CameraDevice device) {
                Logger.d(CAMERA2_TAG, "onDisconnected(" + device + ")");
                // May come instead of onOpened, so the device given is closed and a waiting
                // openCamera() is let go.
                device.close();
                Camera2Source.this.cameraDevice = null;
                Camera2Source.this.openLatch.countDown();
            }

            @Override
            public void onError(CameraDevice device, int error) {
                Logger.d(CAMERA2_TAG, "onError(" + device + ", error " + error + ")");
                // Counting down lets a waiting openCamera() return false at once instead of after
                // 5 s.
                Camera2Source.this.openLatch.countDown();
                Camera2Source.this.cameraDevice = null;
                Logger.d(CAMERA2_TAG,
                        "onError(" + (error == 1 ? "ERROR_CAMERA_IN_USE"
                        : error == 2 ? "ERROR_MAX_CAMERAS_IN_USE"
                        : error == 3 ? "ERROR_CAMERA_DISABLED"
                        : error == 4 ? "ERROR_CAMERA_DEVICE" : error == 5 ? "ERROR_CAMERA_SERVICE" : "ERROR_UNKNOWN") + ")");
                device.close();
            }

            @Override
            public void onOpened(CameraDevice device) {
                Logger.d(CAMERA2_TAG, "onOpened(" + device + ")");
                // The device is stored before countDown() and before startPreviewIfRequested().
                // That call reaches openCamera() on this thread. openCamera() returns early only
                // because cameraDevice is already set; otherwise it would throw on cameraThread.
                Camera2Source.this.cameraDevice = device;
                Camera2Source.this.openLatch.countDown();
                BarcodeDecoder.this.startPreviewIfRequested();
            }
        };

        private final ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
            public void onImageAvailable(ImageReader arg0) {
                Logger.v(CAMERA2_TAG, "onImageAvailable(ImageReader)");
                try {
                    // Holding lock keeps stopCameraPreviewSynchronous() from closing the reader
                    // in the middle of a frame. Error is caught as well, so one failing frame is
                    // logged instead of propagating on the camera thread.
                    synchronized (BarcodeDecoder.Camera2Source.this.lock) {
                        Camera2Source.this.processPreviewImage(arg0);
                    }
                } catch (Exception var5) {
                    Log.e(CAMERA2_TAG, "Error in onPreviewFrame: ", var5);
                } catch (Error var7) {
                    Log.e(CAMERA2_TAG, "Error in onPreviewFrame: ", var7);
                }

            }
        };

        public Camera2Source(boolean withPreview) {
            // false builds a probe with no preview and no open camera, as isCamera2Supported()
            // uses it.
            if (withPreview) {
                this.setupPreview();
            }
        }

        /**
         * Picks the size with the smallest sum of width and height differences. Example: for
         * 1280×720, 1280×960 scores 240 and 1920×1080 scores 1000, so 1280×960 wins. Null or empty
         * input returns null.
         */
        private ImageSize findClosestSize(Size[] sizes, int width, int height) {
            Logger.d(CAMERA2_TAG, "getClosestPreviewSize(" + width + ", " + height + ")");
            if (sizes != null && sizes.length != 0) {
                double bestScore = Double.MAX_VALUE;
                Size closest = null;

                for (Size size : sizes) {
                    double score = (double) Math.abs(size.getHeight() - height) + (double) Math.abs(size.getWidth() - width);
                    if (score < bestScore) {
                        bestScore = score;
                        closest = size;
                    }
                }

                if (closest != null) {
                    Logger.v(CAMERA2_TAG, "getClosestPreviewSize returns size " + closest.getWidth() + " x " + closest.getHeight());
                    return new ImageSize(closest.getWidth(), closest.getHeight());
                }
            }
            return null;
        }

        /**
         * aspectRatio is height over width and is forced to be at most 1. The target keeps the
         * requested pixel count at that ratio: 1280×720 (921,600 px) at 0.75 gives height 831 and width
         * 1108, and then the closest size is searched.
         */
        private ImageSize findClosestPreviewSize(Size[] sizes, ImageSize requested, double aspectRatio) {
            Logger.d(CAMERA2_TAG, "getClosestPreviewSize(" + requested + ", " + aspectRatio + ")");
            if (sizes != null && sizes.length != 0 && requested != null) {
                if (aspectRatio > 1.0D) {
                    Log.e(CAMERA2_TAG, "getClosestPreviewSize: aspect ratio > 1!");
                    aspectRatio = 1.0D / aspectRatio;
                }

                // keep the pixel count of the requested size at the given aspect ratio
                double pixels = (double) (requested.width * requested.height);
                int height = (int) Math.sqrt(pixels * aspectRatio);
                int width = (int) ((double) height / aspectRatio);
                return this.findClosestSize(sizes, width, height);
            }
            return null;
        }

        @Override
        public void setZoom(boolean enabled, float zoomLevel) {

            // Disabling only clears the flag; the crop stays until the next session.
            if (!enabled) {
                BarcodeDecoder.this.zoomEnabled = enabled;
                return;
            }
            try {
                BarcodeDecoder.this.zoomEnabled = true;
                BarcodeDecoder.this.zoomLevel = zoomLevel;
                Rect rect = this.characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

                if (rect == null) {
                    return;
                }

                // The crop is the active array divided by the zoom level, centred. Level 2 on
                // 4000×3000 gives 2000×1500 at (1000, 750). Levels below 1 give a crop larger than
                // the array.
                int zoomWidth = (int) ((float) rect.right / zoomLevel);
                int zoomHeight = (int) ((float) rect.bottom / zoomLevel);
                int xStart = (rect.right - zoomWidth) / 2;
                int yStart = (rect.bottom - zoomHeight) / 2;
                Rect cropRegion = new Rect(xStart, yStart, zoomWidth + xStart, zoomHeight + yStart);
                this.requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
                // Needs a configured session. Before that the call fails and is logged, and
                // onConfigured applies zoom again.
                this.captureSession.setRepeatingRequest(this.requestBuilder.build(), null, BarcodeDecoder.this.cameraHandler);
            } catch (Exception e) {
                Log.e(CAMERA2_TAG, "Error in setting Camera Zoom: " + e);
            }

        }

        @Override
        public void stopDecoding() {
            Logger.d(CAMERA2_TAG, "stopDecoding()");
            BarcodeDecoder.this.frameRequest = 0;
            BarcodeDecoder.this.decoding = false;
            if (BarcodeDecoder.this.decodeHandler != null) {
                BarcodeDecoder.this.decodeHandler.removeCallbacksAndMessages(null);
            }

        }

        @Override
        public float getMaxZoom() {
            float maxZoom;
            try {
                maxZoom = this.characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM).floatValue();
            } catch (Exception e) {
                Log.e(CAMERA2_TAG, "Error in setting Camera Zoom: " + e);
                return -1.0F;
            }

            return maxZoom;
        }

        /**
         * Unlike Camera1, this always releases synchronously and reopens when the facing changes.
         * The decoding and preview flags are read before stopping because stopping clears them.
         */
        @Override
        public boolean setCameraType(CameraFacing cameraType) {
            if (!this.isCameraTypeAvailable(cameraType)) {
                return false;
            } else if (BarcodeDecoder.this.cameraFacing != cameraType) {
                boolean wasDecoding = BarcodeDecoder.this.decoding;
                boolean wasPreviewing = BarcodeDecoder.this.previewRequested || BarcodeDecoder.this.previewRunning;
                this.stopDecoding();
                this.stopCameraPreview(true);
                this.releaseCameraSynchronous();
                BarcodeDecoder.this.cameraFacing = cameraType;
                if (!this.openCamera()) {
                    return false;
                }
                if (wasPreviewing) {
                    this.startCameraPreview();
                }
                if (wasDecoding) {
                    this.startDecoding();
                }
                return true;
            } else {
                BarcodeDecoder.this.cameraFacing = cameraType;
                return true;
            }
        }

        /**
         * Returns {lower, upper} in compensation steps, or null.
         */
        public int[] getExposureCompensationRange() {

            try {
                Range range = this.characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
                return range == null ? null : new int[]{(Integer) range.getLower(), (Integer) range.getUpper()};
            } catch (Exception e) {
                Log.e(CAMERA2_TAG, "Error in getExposureCompensationRange(): " + e);
                return null;
            }
        }

        /**
         * previewSize is cleared only when the resolution changes, so configurePreviewSize()
         * recomputes it. A running preview keeps its size until it restarts.
         */
        @Override
        public void setDecoderResolution(Resolution resolution) {
            Logger.d(CAMERA2_TAG, "setDecoderResolution(" + resolution + ")");
            if (BarcodeDecoder.this.resolution != resolution) {
                this.previewSize = null;
            }

            BarcodeDecoder.this.resolution = resolution;
        }

        public float getExposureStep() {

            try {
                return this.characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP).floatValue();
            } catch (Exception e) {
                Log.e(CAMERA2_TAG, "Error in getExposureStep(): " + e);
                return 0.0F;
            }

        }

        @Override
        public boolean isZoomSupported() {
            try {
                return this.characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM).floatValue() > 0;
            } catch (Exception e) {
                Log.e(CAMERA2_TAG, "Error in seeing if Zoom is Supported: " + e);
                return false;
            }
        }

        /**
         * Returns {min, max} exposure time in nanoseconds, or null.
         */
        public long[] getFixedExposureTimeRange() {
            try {
                Range range = this.characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
                return range == null ? null : new long[]{(Long) range.getLower(), (Long) range.getUpper()};
            } catch (Exception e) {
                Log.e(CAMERA2_TAG, "Error in getFixedExposureTimeRange(): " + e);
                return null;
            }
        }

        @Override
        public void startDecoding() {
            Logger.d(CAMERA2_TAG, "startDecoding()");
            BarcodeDecoder.this.decoding = true;
            BarcodeDecoder.this.frameRequest = 1;

            if (BarcodeDecoder.this.decodeHandler == null) {
                BarcodeDecoder.this.startDecodeThread();
            }

        }

        @Override
        public View getCameraPreview() {
            if (this.textureView == null) {
                this.textureView = new Camera2Preview(BarcodeDecoder.this.context);
            }

            return this.textureView;
        }

        @Override
        public boolean hasTorch() {
            // The device must report a flash and the chosen camera must have one.
            return BarcodeDecoder.this.context.getPackageManager().hasSystemFeature("android.hardware.camera.flash") &&
                    this.characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE).booleanValue();
        }

        /**
         * Each call moves the preview one step forward. It opens the camera (with one retry),
         * computes the preview size if unknown and returns, waits for the surface texture, and
         * only then creates the capture session. Surface and open callbacks call it again through
         * startPreviewIfRequested().
         */
        @Override
        public void startCameraPreview() {
            synchronized (this) {
                String var2 = "startCameraPreview()";
                Logger.d(CAMERA2_TAG, var2);
                BarcodeDecoder.this.previewRequested = true;

                if (!this.openCamera()) {
                    var2 = "startCameraPreview(): could not open camera!";
                    Log.e(CAMERA2_TAG, var2);
                    if (!this.openCamera()) {
                        return;
                    }
                }

                if (this.textureView == null) {
                    var2 = "startCameraPreview(): mCameraPreview is null!";
                    Log.e(CAMERA2_TAG, var2);
                } else if (this.previewSize == null) {
                    var2 = "startCameraPreview(): camera preview size not yet known";
                    Logger.d(CAMERA2_TAG, var2);
                    this.configurePreviewSize();
                } else if (this.textureView.getSurfaceTexture() == null) {
                    var2 = "startCameraPreview(): surface texture not yet created";
                    Logger.d(CAMERA2_TAG, var2);
                } else if (BarcodeDecoder.this.previewRunning) {
                    var2 = "startCameraPreview(): preview already started!";
                    Logger.d(CAMERA2_TAG, var2);
                } else {
                    // Preview is marked running before the asynchronous session creation, so a
                    // second call does not build another session. Every failure path clears the
                    // flag again.
                    BarcodeDecoder.this.previewRunning = true;
                    try {
                        this.requestBuilder = this.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        SurfaceTexture var3 = this.textureView.getSurfaceTexture();
                        var2 = "texture.setDefaultBufferSize(" + this.previewSize.width + ", " + this.previewSize.height + ");";
                        Logger.d(CAMERA2_TAG, var2);
                        var3.setDefaultBufferSize(this.previewSize.width, this.previewSize.height);
                        Surface surface = new Surface(var3);
                        this.requestBuilder.addTarget(surface);
                        // The frame reader gets a YUV size at the preview's aspect ratio and pixel
                        // count, which may differ from the preview size.
                        double ratio = (double) this.previewSize.height * 1.0D / (double) this.previewSize.width;
                        Size[] sizes = this.configMap.getOutputSizes(ImageFormat.YUV_420_888);
                        ImageSize imageSize = this.findClosestPreviewSize(sizes, this.previewSize, ratio);
                        if (imageSize != null) {
                            BarcodeDecoder.this.previewSize = imageSize;
                            // maxImages is 1, so each image must be closed before the next can be
                            // acquired; processPreviewImage() closes it.
                            this.imageReader = ImageReader.newInstance(imageSize.width, imageSize.height, ImageFormat.YUV_420_888, 1);
                            this.imageReader.setOnImageAvailableListener(this.imageListener, BarcodeDecoder.this.cameraHandler);
                            this.requestBuilder.addTarget(this.imageReader.getSurface());
                            var2 = "surfacePreviewSize(" + this.previewSize.width + ", " + this.previewSize.height + ");";
                            Logger.d(CAMERA2_TAG, var2);
                            var2 = "imageReaderSize(" + imageSize.width + ", " + imageSize.height + ");";
                            Logger.d(CAMERA2_TAG, var2);
                            var2 = "startCameraPreview(): Creating capture session";
                            Logger.d(CAMERA2_TAG, var2);
                            this.cameraDevice.createCaptureSession(Arrays.asList(surface, this.imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                                @Override
                                public void onConfigured(CameraCaptureSession var1) {
                                    String var2 = "onConfigured(CameraCaptureSession)";
                                    Logger.d(CAMERA2_TAG, var2);
                                    // The device may have closed, or preview stopped, while the
                                    // session was configured; the session is then left unused.
                                    if (BarcodeDecoder.Camera2Source.this.cameraDevice == null) {
                                        var2 = "onConfigured(): exiting because mCameraDevice is null";
                                        Logger.d(CAMERA2_TAG, var2);
                                    } else if (!BarcodeDecoder.this.previewRunning) {
                                        var2 = "onConfigured(): exiting because preview is stopped";
                                        Logger.d(CAMERA2_TAG, var2);
                                    } else {
                                        BarcodeDecoder.Camera2Source.this.captureSession = var1;

                                        try {
                                            float var8 = BarcodeDecoder.Camera2Source.this.getMinFocusDistance();
                                            String var7 = "LENS_INFO_MINIMUM_FOCUS_DISTANCE " + var8;
                                            Logger.d(CAMERA2_TAG, var7);
                                            BarcodeDecoder.Camera2Source.this.logFocusCalibration();
                                            BarcodeDecoder.Camera2Source.this.logAfModes();
                                            BarcodeDecoder.Camera2Source.this.setCenterFocus();
                                            BarcodeDecoder.Camera2Source.this.setCenterMetering();
                                            BarcodeDecoder.Camera2Source.this.setVideoStabilization(true);
                                            FocusMode var9 = BarcodeDecoder.this.focusMode;
                                            BarcodeDecoder.Camera2Source.this.requestBuilder.set(CaptureRequest.FLASH_MODE, BarcodeDecoder.this.torchEnabled ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
                                            Camera2Source.this.setZoom(BarcodeDecoder.this.zoomEnabled, BarcodeDecoder.this.zoomLevel);
                                            Camera2Source.this.setWhiteBalance(BarcodeDecoder.this.whiteBalanceLocked, BarcodeDecoder.this.whiteBalanceMode);
                                            Log.i("Camera Running", "Camera2");
                                            if (BarcodeDecoder.this.manualExposure) {

                                                // The default is a third of min plus max:
                                                // 100,000..1,000,000,000 ns gives 333,366,666 ns.
                                                // The stored value is then clamped to the range.
                                                long defaultExposure = (getFixedExposureTimeRange()[0] + getFixedExposureTimeRange()[1]) / 3L;
                                                BarcodeDecoder.this.exposureTime = BarcodeDecoder.this.prefs.getLong("custom_exposure_val", defaultExposure);
                                                if (BarcodeDecoder.this.exposureTime <= getFixedExposureTimeRange()[0]) {
                                                    BarcodeDecoder.this.exposureTime = getFixedExposureTimeRange()[0];
                                                } else if (BarcodeDecoder.this.exposureTime >= getFixedExposureTimeRange()[1]) {
                                                    BarcodeDecoder.this.exposureTime = getFixedExposureTimeRange()[1];
                                                }
                                                Camera2Source.this.setFixedExposureTime();
                                            } else {
                                                BarcodeDecoder.this.exposureCompensation = BarcodeDecoder.this.prefs.getInt("custom_exposure_comp_val", 0);
                                                if (BarcodeDecoder.this.exposureCompensation <= getExposureCompensationRange()[0]) {
                                                    BarcodeDecoder.this.exposureCompensation = getExposureCompensationRange()[0];
                                                } else if (BarcodeDecoder.this.exposureCompensation >= getExposureCompensationRange()[1]) {
                                                    BarcodeDecoder.this.exposureCompensation = getExposureCompensationRange()[1];
                                                }
                                                Camera2Source.this.setExposureCompensation();
                                            }

                                            if (BarcodeDecoder.this.autoFocusRepeat) {
                                                // Focus is triggered explicitly,
                                                // and captureCallback watches AF states to trigger
                                                // it again.
                                                BarcodeDecoder.Camera2Source.this.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                                                BarcodeDecoder.Camera2Source.this.autoFocusRunnable.run();
                                                BarcodeDecoder.Camera2Source.this.captureSession.setRepeatingRequest(BarcodeDecoder.Camera2Source.this.requestBuilder.build(), BarcodeDecoder.Camera2Source.this.captureCallback, BarcodeDecoder.this.cameraHandler);
                                                BarcodeDecoder.Camera2Source.this.captureSession.capture(BarcodeDecoder.Camera2Source.this.requestBuilder.build(), BarcodeDecoder.Camera2Source.this.captureCallback, BarcodeDecoder.this.cameraHandler);
                                            } else {
                                                if (var9 == FocusMode.Focus_Fix) {
                                                    boolean var3 = BarcodeDecoder.Camera2Source.this.isFixedFocusSupported();
                                                    if (var3) {
                                                        // AF mode 0 is OFF, which LENS_FOCUS_DISTANCE needs
                                                        // to take effect.
                                                        BarcodeDecoder.Camera2Source.this.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                                                        var2 = "CONTROL_AF_MODE = CONTROL_AF_MODE_OFF";
                                                        Logger.d(CAMERA2_TAG, var2);
                                                        // focusDiopters goes through inchesToDiopters(), so
                                                        // it is read as a distance in inches: 10 gives about
                                                        // 3.94 diopters. The value is then capped at the
                                                        // minimum focus distance, the nearest the lens can
                                                        // focus.
                                                        float var5 = BarcodeDecoder.Camera2Source.this.inchesToDiopters(BarcodeDecoder.this.focusDiopters);
                                                        var5 = Math.min(var5, var8);
                                                        double var6 = BarcodeDecoder.Camera2Source.this.focusDistanceToInches(var5);
                                                        BarcodeDecoder.Camera2Source.this.requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, var5);
                                                        var2 = "LENS_FOCUS_DISTANCE = " + var5 + " diopters (" + var6 + " inches)";
                                                        Logger.d(CAMERA2_TAG, var2);
                                                    } else {
                                                        // Without a manual-focus lens, fixed focus falls
                                                        // back to auto.
                                                        var9 = FocusMode.Focus_Auto;
                                                    }
                                                }

                                                if (var9 == FocusMode.Focus_Auto) {
                                                    // 4 is CONTINUOUS_PICTURE and 3 is CONTINUOUS_VIDEO;
                                                    // with neither, the template default stays.
                                                    if (BarcodeDecoder.Camera2Source.this.isAfModeSupported(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
                                                        BarcodeDecoder.Camera2Source.this.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                                        var2 = "CONTROL_AF_MODE = CONTROL_AF_MODE_CONTINUOUS_PICTURE";
                                                        Logger.d(CAMERA2_TAG, var2);
                                                    } else if (BarcodeDecoder.Camera2Source.this.isAfModeSupported(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
                                                        BarcodeDecoder.Camera2Source.this.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                                                        var2 = "CONTROL_AF_MODE = CONTROL_AF_MODE_CONTINUOUS_VIDEO";
                                                        Logger.d(CAMERA2_TAG, var2);
                                                    }
                                                }

                                                // The repeating request has no callback; the single
                                                // capture with captureCallback reports the AF state
                                                // once.
                                                BarcodeDecoder.Camera2Source.this.captureSession.setRepeatingRequest(BarcodeDecoder.Camera2Source.this.requestBuilder.build(), null, BarcodeDecoder.this.cameraHandler);
                                                BarcodeDecoder.Camera2Source.this.captureSession.capture(BarcodeDecoder.Camera2Source.this.requestBuilder.build(), BarcodeDecoder.Camera2Source.this.captureCallback, BarcodeDecoder.this.cameraHandler);
                                            }
                                        } catch (CameraAccessException var11) {
                                            Log.e(CAMERA2_TAG, "Error in startCameraPreview:", var11);
                                            BarcodeDecoder.Camera2Source.this.captureSession.close();
                                            BarcodeDecoder.Camera2Source.this.captureSession = null;
                                            BarcodeDecoder.this.previewRunning = false;
                                        }

                                    }
                                }

                                @Override
                                public void onConfigureFailed(CameraCaptureSession var1) {
                                    String var2 = "onConfigureFailed(" + var1 + ")";
                                    Log.e(CAMERA2_TAG, var2);
                                    BarcodeDecoder.this.previewRunning = false;
                                }

                                @Override
                                public void onActive(CameraCaptureSession var1) {
                                    String var2 = "onActive(" + var1 + ")";
                                    Logger.d(CAMERA2_TAG, var2);
                                    super.onActive(var1);
                                }

                                @Override
                                public void onClosed(CameraCaptureSession var1) {
                                    String var2 = "onClosed(" + var1 + ")";
                                    Logger.d(CAMERA2_TAG, var2);
                                    super.onClosed(var1);
                                }

                                @Override
                                public void onReady(CameraCaptureSession var1) {
                                    String var2 = "onReady(" + var1 + ")";
                                    Logger.d(CAMERA2_TAG, var2);
                                    super.onReady(var1);
                                }
                            }, BarcodeDecoder.this.cameraHandler);
                        }
                    } catch (Exception var10) {
                        Log.e(CAMERA2_TAG, "Error in startCameraPreview:", var10);
                        BarcodeDecoder.this.previewRunning = false;
                    }
                }
            }
        }

        @Override
        public synchronized void releaseCamera(boolean synchronous) {
            Logger.d(CAMERA2_TAG, "releaseCamera(synchronous " + synchronous + ")");
            this.stopCameraPreview(BarcodeDecoder.this.stopSynchronously);
            Logger.d(CAMERA2_TAG, "releaseCamera(): mCameraIsStopping.block(1)");
            if (!BarcodeDecoder.this.cameraClosed.block(1L)) {
                Log.i(CAMERA2_TAG, "releaseCamera(): releaseCamera() already pending");
            } else {
                BarcodeDecoder.this.cameraClosed.close();
                if (BarcodeDecoder.this.stopSynchronously) {
                    this.releaseCameraSynchronous();
                } else {
                    Logger.d(CAMERA2_TAG, "releaseCamera(): runInBackground releaseCameraSynchronous()");
                    BarcodeDecoder.this.runInBackground(new Runnable() {
                        public void run() {
                            BarcodeDecoder.Camera2Source.this.releaseCameraSynchronous();
                        }
                    });
                }
            }
        }

        /**
         * True when the device reports both exposure time limits.
         */
        public boolean hasExposureRange() {
            return this.getFixedExposureTimeRange() != null && this.getFixedExposureTimeRange().length == 2;
        }

        @Override
        public int getDisplayOrientation() {
            WindowManager windowManager = (WindowManager) BarcodeDecoder.this.context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return 0;
            } else {
                int rotation = 0;
                switch (windowManager.getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0:
                        break;
                    case Surface.ROTATION_90:
                        rotation = 90;
                        break;
                    case Surface.ROTATION_180:
                        rotation = 180;
                        break;
                    case Surface.ROTATION_270:
                        rotation = 270;
                }

                int numSensorOrientation = this.characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION).intValue();
                Logger.d(CAMERA2_TAG, "Camera rotation " + numSensorOrientation);
                Logger.d(CAMERA2_TAG, "Display rotation " + rotation);
                // Camera2 reports LENS_FACING 0 for the front lens and 1 for the back lens, the
                // opposite of Camera1's CameraInfo.facing. The 0/1 tests here, in
                // isCameraTypeAvailable() and in openCamera() must not be copied from
                // Camera1Source. Example: a back lens with sensor 90 and display rotation 0 gives
                // (90 - 0 + 360) % 360 = 90.
                return (this.characteristics.get(CameraCharacteristics.LENS_FACING).intValue() == CameraCharacteristics.LENS_FACING_FRONT
                        ? 360 - (numSensorOrientation + rotation) % 360
                        : numSensorOrientation - rotation + 360) % 360;
            }
        }

        @Override
        public void setTorch(boolean on) {
            Logger.d(CAMERA2_TAG, "setTorch(" + on + ")");
            // Always stored, but pushed to the camera only while a session exists; otherwise
            // onConfigured applies it.
            BarcodeDecoder.this.torchEnabled = on;
            if (this.captureSession != null) {
                this.requestBuilder.set(CaptureRequest.FLASH_MODE, BarcodeDecoder.this.torchEnabled ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
                this.reapplyRepeatingRequest();
            }
        }

        @Override
        public String getFocusModeName() {
            // Reports the stored mode, not the one the camera uses.
            switch (BarcodeDecoder.this.focusMode) {
                case Focus_Auto:
                    return "auto";
                case Focus_Fix:
                    return "fixed";
                case Focus_Far:
                    return "far_auto";
                default:
                    return "unknown";
            }
        }

        @Override
        public boolean isFocusModeSupported(FocusMode mode) {
            // Fix needs a manual-focus lens. Auto needs continuous-picture, continuous-video or
            // plain auto (4, 3 or 1). Other modes are never reported.
            if (mode == FocusMode.Focus_Fix) {
                return this.isFixedFocusSupported();
            } else {
                boolean var2;
                if (mode == FocusMode.Focus_Auto) {
                    if (this.isAfModeSupported(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
                        var2 = true;
                    } else if (this.isAfModeSupported(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
                        var2 = true;
                    } else if (this.isAfModeSupported(CaptureRequest.CONTROL_AF_MODE_AUTO)) {
                        var2 = true;
                    } else {
                        var2 = false;
                    }

                    return var2;
                } else {
                    return false;
                }
            }
        }

        /**
         * Also stops decoding, unlike Camera1. The asynchronous path posts the stop to
         * cameraThread, and one model also releases the camera afterwards.
         */
        @Override
        public synchronized void stopCameraPreview(boolean synchronous) {
            Logger.d(CAMERA2_TAG, "stopCameraPreview(synchronous " + synchronous + ")");
            BarcodeDecoder.this.previewRequested = false;
            if (!BarcodeDecoder.this.previewRunning) {
                Logger.d(CAMERA2_TAG, "stopCameraPreview: mPreviewStarted is false, returning");
            } else {
                BarcodeDecoder.this.previewRunning = false;
                this.stopDecoding();
                if (synchronous) {
                    this.stopCameraPreviewSynchronous();
                    return;
                }

                Logger.d(CAMERA2_TAG, "stopCameraPreview: runInBackground stopCameraPreviewSynchronous");
                BarcodeDecoder.this.runInBackground(new Runnable() {
                    public void run() {
                        stopCameraPreviewSynchronous();
                    }
                });

                if (this.isNexus7()) {
                    this.releaseCamera(synchronous);
                }

            }
        }

        /**
         * Only records the mode; it takes effect when the next capture session is configured.
         */
        @Override
        public boolean setFocusMode(FocusMode mode) {
            boolean var2;
            if (this.isFocusModeSupported(mode)) {
                BarcodeDecoder.this.focusMode = mode;
                var2 = true;
            } else {
                var2 = false;
            }

            return var2;
        }

        @Override
        public boolean isCameraTypeAvailable(CameraFacing cameraType) {
            try {
                for (String var2 : this.cameraManager.getCameraIdList()) {
                    CameraCharacteristics var3 = this.cameraManager.getCameraCharacteristics(var2);
                    Integer var4 = var3.get(CameraCharacteristics.LENS_FACING);
                    if (var4 != null) {
                        if (cameraType == CameraFacing.FrontFacing && var4.intValue() == CameraCharacteristics.LENS_FACING_FRONT) {
                            return true;
                        }

                        if (cameraType == CameraFacing.BackFacing && var4.intValue() == CameraCharacteristics.LENS_FACING_BACK) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(CAMERA2_TAG, "Error in isCameraTypeAvailable(): " + e);
            }
            return false;

        }

        private void scheduleAutoFocus() {
            BarcodeDecoder.this.cameraHandler.postDelayed(this.autoFocusRunnable, BarcodeDecoder.this.autoFocusDelayMs);
        }

        /**
         * On failure the session is closed and preview marked stopped, so the next start rebuilds
         * it.
         */
        private void reapplyRepeatingRequest() {

            try {
                this.captureSession.setRepeatingRequest(this.requestBuilder.build(), null, BarcodeDecoder.this.cameraHandler);
            } catch (CameraAccessException var2) {
                Log.e(CAMERA2_TAG, "Error in modifyCaptureSession:", var2);
                this.captureSession.close();
                this.captureSession = null;
                BarcodeDecoder.this.previewRunning = false;
            }

        }

        /**
         * cameraClosed is opened whether or not a device was open, so a waiting openCamera() goes
         * on.
         */
        private synchronized void releaseCameraSynchronous() {
            String var1 = "releaseCameraSynchronous()";
            Logger.d(CAMERA2_TAG, var1);
            if (this.cameraDevice != null) {
                var1 = "releaseCameraSynchronous(): mCameraDevice.close() starting";
                Logger.d(CAMERA2_TAG, var1);
                this.cameraDevice.close();
                var1 = "releaseCameraSynchronous(): mCameraDevice.close() finished";
                Logger.d(CAMERA2_TAG, var1);
                this.cameraDevice = null;
                BarcodeDecoder.this.streamConfig = null;
            }

            var1 = "releaseCameraSynchronous: mCameraIsStopping.open()";
            Logger.d(CAMERA2_TAG, var1);
            BarcodeDecoder.this.cameraClosed.open();
        }

        /**
         * True when any camera is FULL level, or not LEGACY and with a focusable lens; see
         * isFocusDistanceSupported(). Access errors count as unavailable.
         */
        boolean isCamera2Available() {
            if (this.cameraManager == null) {
                this.cameraManager = (CameraManager) BarcodeDecoder.this.context.getSystemService(Context.CAMERA_SERVICE);
            }

            try {
                CameraManager manager = this.cameraManager;
                if (manager != null) {
                    for (String var2 : manager.getCameraIdList()) {
                        if (this.isFocusDistanceSupported(this.cameraManager.getCameraCharacteristics(var2))) {
                            return true;
                        }
                    }
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Creates the texture view, registers for its surface and opens the camera at once. The
         * constructor must therefore not run on cameraThread.
         */
        private void setupPreview() {
            this.getCameraPreview();
            this.textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                public void onSurfaceTextureAvailable(SurfaceTexture arg0, int arg1, int arg2) {
                    Log.e(CAMERA2_TAG, "onSurfaceTextureAvailable " + arg1 + " x " + arg2);
                    // Each step needs the one before it: surface size, then preview size, then
                    // transform, then the preview start.
                    surfaceSize = new ImageSize(arg1, arg2);
                    configurePreviewSize();
                    configureTransform(arg1, arg2);
                    startPreviewIfRequested();
                }

                public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
                    Log.e(CAMERA2_TAG, "onSurfaceTextureDestroyed");
                    // Sizes are cleared so the next surface recomputes them.
                    surfaceSize = null;
                    previewSize = null;
                    stopCameraPreview(BarcodeDecoder.this.stopSynchronously);
                    // true lets the view release the texture; nothing else does.
                    return true;
                }

                public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1, int arg2) {
                    Log.e(CAMERA2_TAG, "onSurfaceTextureSizeChanged " + arg1 + " x " + arg2);
                    configureTransform(arg1, arg2);
                }

                public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
                }
            });
            this.openCamera();
        }

        /**
         * Runs once per surface and camera configuration. It needs configMap from an open camera
         * and a known surface size, and it leaves an existing previewSize alone. The decoder size
         * is reshaped to the surface's oriented aspect ratio. With no match, previewWidth and
         * previewHeight take the decoder size.
         */
        private void configurePreviewSize() {
            if (this.configMap == null) {
                Log.e(CAMERA2_TAG, "tryConfigPreviewSize(): mCameraConfigs is null!");
            } else if (this.surfaceSize != null && this.previewSize == null) {
                ImageSize var1 = BarcodeDecoder.this.getDecoderVideoSize();
                ImageSize surfaceSize2 = Utilities.orientedSize(surfaceSize, BarcodeDecoder.this.cameraSource);

                double ratio = (double) surfaceSize2.height * 1.0D / (double) surfaceSize2.width;

                Size[] sizes = this.configMap.getOutputSizes(SurfaceTexture.class);
                this.previewSize = this.findClosestPreviewSize(sizes, var1, ratio);
                if (this.previewSize != null) {
                    BarcodeDecoder.this.previewHeight = this.previewSize.height;
                    BarcodeDecoder.this.previewWidth = this.previewSize.width;
                } else {
                    BarcodeDecoder.this.previewHeight = var1.height;
                    BarcodeDecoder.this.previewWidth = var1.width;
                }

                // Layout must be requested on the main thread; onMeasure then uses the new size.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        textureView.requestLayout();
                    }
                });

            }
        }

        @Override
        public ImageSize getPreviewSize() {
            return this.previewSize;
        }

        @Override
        public List getSupportedPreviewSizes() {

            // configMap is null before a camera opens; the exception is caught and an empty list
            // returned.
            ArrayList sizeList = new ArrayList();

            try {
                StreamConfigurationMap var2 = this.configMap;
                Size[] var3 = var2.getOutputSizes(SurfaceHolder.class);

                for (Size var6 : var3) {
                    sizeList.add(new ImageSize(var6.getWidth(), var6.getHeight()));
                }
            } catch (Exception var7) {
                Log.e(CAMERA2_TAG, "Could not retrieve the list of Camera2 preview sizes supported: " + var7);
            }
            return sizeList;
        }

        /**
         * Waits up to 5 s for a pending release, then opens the first camera whose facing matches
         * and waits up to 5 s for onOpened or onError. Returns true at once when a device is open.
         * Throws on cameraThread.
         */
        @Override
        public boolean openCamera() {

            String var1 = "openCamera()";
            Logger.d(CAMERA2_TAG, var1);
            if (!BarcodeDecoder.this.cameraClosed.block(5000L)) {
                var1 = "openCamera(): Timeout waiting for camera to close!";
                Log.e(CAMERA2_TAG, var1);
            }

            if (this.cameraDevice != null) {
                return true;
            } else if (Thread.currentThread() == BarcodeDecoder.this.cameraThread) {
                // The open result arrives through stateCallback on cameraThread. Waiting on
                // openLatch from that same thread would hold the callback back until the 5 s
                // timeout, so the call is refused here instead.
                throw new RuntimeException("openCamera() called on background thread!");
            } else {
                this.cameraManager = (CameraManager) BarcodeDecoder.this.context.getSystemService(Context.CAMERA_SERVICE);
                if (this.cameraManager == null) {
                    return false;
                } else {
                    try {
                        String[] var2 = this.cameraManager.getCameraIdList();

                        for (String var5 : var2) {
                            this.characteristics = this.cameraManager.getCameraCharacteristics(var5);
                            Integer var6 = this.characteristics.get(CameraCharacteristics.LENS_FACING);
                            if (var6 != null) {
                                if (BarcodeDecoder.this.cameraFacing == CameraFacing.FrontFacing && var6.intValue() != CameraCharacteristics.LENS_FACING_FRONT) {
                                    continue;
                                }

                                if (BarcodeDecoder.this.cameraFacing == CameraFacing.BackFacing && var6.intValue() != CameraCharacteristics.LENS_FACING_BACK) {
                                    continue;
                                }

                                int var7 = this.characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).intValue();
                                if (var7 == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                                    var1 = "INFO_SUPPORTED_HARDWARE_LEVEL is FULL";
                                    Logger.d(CAMERA2_TAG, var1);
                                } else if (var7 == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                                    var1 = "INFO_SUPPORTED_HARDWARE_LEVEL is LEGACY";
                                    Logger.d(CAMERA2_TAG, var1);
                                } else if (var7 == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED) {
                                    var1 = "INFO_SUPPORTED_HARDWARE_LEVEL is LIMITED";
                                    Logger.d(CAMERA2_TAG, var1);
                                }

                                // A fresh latch for each attempt, because a counted-down latch
                                // cannot be reset.
                                this.openLatch = new CountDownLatch(1);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (ContextCompat.checkSelfPermission(BarcodeDecoder.this.context, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                                        throw new SecurityException("Requires CAMERA permission to be granted.");
                                    }

                                    this.cameraManager.openCamera(var5, this.stateCallback, BarcodeDecoder.this.cameraHandler);
                                } else {
                                    this.cameraManager.openCamera(var5, this.stateCallback, BarcodeDecoder.this.cameraHandler);
                                }

                                this.configMap = this.characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                                BarcodeDecoder.this.streamConfig = this.configMap;
                                this.configurePreviewSize();
                                var1 = "Waiting for camera to open...";
                                Logger.d(CAMERA2_TAG, var1);
                                // A timeout and onError both leave cameraDevice null, so the
                                // method then returns false.
                                this.openLatch.await(5000L, TimeUnit.MILLISECONDS);
                                return this.cameraDevice != null;
                            }
                        }
                    } catch (Exception var8) {
                        var1 = "Error in openCamera: " + var8;
                        Log.e(CAMERA2_TAG, var1);
                    }

                    return false;
                }
            }
        }

        /**
         * True for only one model name.
         */
        private boolean isNexus7() {
            String model = Build.MODEL;
            if (model.equals("Nexus 7")) {
                return true;
            }
            model.equals("Nexus 5");
            return false;
        }

        private float getMinFocusDistance() {
            return this.readMinFocusDistance(this.characteristics);
        }

        private boolean isFixedFocusSupported() {
            return this.isFocusDistanceSupported(this.characteristics);
        }

        /**
         * Stops the repeating request, first aborting captures on devices that need it. The
         * session is closed even if stopping fails. Then the reader is closed under lock, so no
         * frame is being read.
         */
        private void stopCameraPreviewSynchronous() {
            String var1 = "stopCameraPreviewSynchronous()";
            Logger.d(CAMERA2_TAG, var1);
            BarcodeDecoder.this.previewRunning = false;
            if (this.captureSession != null) {
                try {

                    if (DeviceQuirks.needsAbortCaptures()) {
                        var1 = "mCaptureSession.abortCaptures()";
                        Logger.d(CAMERA2_TAG, var1);
                        this.captureSession.abortCaptures();
                    }

                    this.captureSession.stopRepeating();
                } catch (CameraAccessException var4) {
                    Log.e(CAMERA2_TAG, "Error in stopCameraPreviewSynchronous():", var4);
                }

                this.captureSession.close();
                this.captureSession = null;
            }

            synchronized (this.lock) {
                if (this.imageReader != null) {
                    this.imageReader.close();
                    var1 = "mImageReader.close() finished";
                    Logger.d(CAMERA2_TAG, var1);
                    this.imageReader = null;

                }
            }


        }

        private float readMinFocusDistance(CameraCharacteristics var1) {
            float var2 = 0.0F;
            try {
                var2 = var1.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE).floatValue();
            } catch (Exception var4) {
                Log.w(CAMERA2_TAG, "LENS_INFO_MINIMUM_FOCUS_DISTANCE not supported");
            }

            return var2;
        }

        /**
         * FULL always counts as supported and LEGACY never does. Other levels need a nonzero
         * minimum focus distance, since 0 means a fixed-focus lens. Missing keys count as
         * unsupported.
         */
        private boolean isFocusDistanceSupported(CameraCharacteristics var1) {
            boolean var2;
            try {
                int var3 = var1.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).intValue();
                if (var3 == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                    return true;
                }

                if (var3 == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    return false;
                }

                float var4 = this.readMinFocusDistance(var1);

                if (var4 > 0) {
                    var2 = true;
                } else {
                    var2 = false;
                }
            } catch (Exception var7) {
                Log.e(CAMERA2_TAG, "Error in isFocusDistanceSupported:", var7);
                String var8 = "Focus distance not supported";
                Logger.d(CAMERA2_TAG, var8);
                var2 = false;
            }

            return var2;
        }

        private boolean isAfModeSupported(int var1) {

            try {
                int[] var4 = this.characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);

                for (int var2 : var4) {
                    if (var1 == var2) {
                        String var6 = "AF mode " + this.afModeName(var2) + " is supported";
                        Logger.d(CAMERA2_TAG, var6);
                        return true;
                    }
                }
            } catch (Exception var7) {
                Log.w(CAMERA2_TAG, "CONTROL_AF_AVAILABLE_MODES not supported");
            }

            String var8 = "AF mode " + this.afModeName(var1) + " is not supported";
            Logger.d(CAMERA2_TAG, var8);
            return false;
        }

        /**
         * Enables at most one stabiliser: optical when the lens lists more than its off mode,
         * otherwise video stabilisation when available. false turns both off.
         */
        private void setVideoStabilization(boolean var1) {

            try {
                if (var1) {
                    int[] var2 = this.characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
                    if (var2.length > 1) {
                        this.requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
                        this.requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
                        return;
                    }

                    int[] var5 = this.characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
                    if (var5.length <= 1) {
                        return;
                    }

                    this.requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
                    this.requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON);
                    return;
                }

                this.requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
                this.requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
            } catch (Exception var4) {
                Log.e(CAMERA2_TAG, "Error in setBestVideoStabilization(" + var1 + "): " + var4);
            }

        }

        /**
         * A 500×500 AF rectangle at the active-array centre point, with weight 1. Skipped when the
         * device allows no AF regions.
         */
        private void setCenterFocus() {
            try {
                int var2 = 500;
                Rect rect = this.characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                Point var4 = new Point(rect.centerX(), rect.centerY());
                Size var5 = new Size(var2, var2);
                int var3 = this.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF).intValue();
                if (var3 > 0) {
                    MeteringRectangle var6 = new MeteringRectangle(var4, var5, 1);
                    this.requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{var6});
                }
            } catch (Exception var7) {
                Log.w(CAMERA2_TAG, "Error in setCenterFocus: " + var7);
            }

        }

        /**
         * Diopters are 1 over metres: 3.937 diopters is 0.254 m, which is 10 inches. Zero diopters
         * gives Infinity.
         */
        private double focusDistanceToInches(float diopters) {
            return 1.0D / (double) diopters / 0.0254D;
        }

        private void logFocusCalibration() {
            try {
                int var2 = this.characteristics.get(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION).intValue();
                String var1 = "LENS_INFO_FOCUS_DISTANCE_CALIBRATION " + var2;
                Logger.d(CAMERA2_TAG, var1);
                // 0 means uncalibrated, so focus distances are only relative.
                if (var2 == 0) {
                    String var3 = "Lens focus distance is uncalibrated!";
                    Log.w(CAMERA2_TAG, var3);
                }
            } catch (Exception var4) {
                String var5 = "LENS_INFO_FOCUS_DISTANCE_CALIBRATION not supported";
                Log.w(CAMERA2_TAG, var5);
            }

        }

        private void setCenterMetering() {
            try {
                Rect rect = this.characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                if (rect == null) {
                    return;
                }

                int var2 = 500;
                Point var4 = new Point(rect.centerX(), rect.centerY());
                Size var5 = new Size(var2, var2);
                int var3 = this.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE).intValue();
                if (var3 > 0) {
                    MeteringRectangle var6 = new MeteringRectangle(var4, var5, 1);

                    this.requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{var6});
                }
            } catch (Exception var7) {
                Log.w(CAMERA2_TAG, "Error in setCenterMetering(): " + var7);
            }

        }

        /**
         * Inverse of focusDistanceToInches(): 10 inches gives 1 / 0.254 ≈ 3.937.
         */
        private float inchesToDiopters(double inches) {
            return (float) (1.0D / (inches * 0.0254D));
        }

        /**
         * Only rotations 1 and 3 get a transform; 0 and 2 keep identity. The buffer rectangle uses
         * the preview's height and width swapped.
         */
        private void configureTransform(int viewWidth, int viewHeight) {
            Logger.d(CAMERA2_TAG, "configureTransform(" + viewWidth + ", " + viewHeight + ")");
            if (this.textureView != null && this.previewSize != null) {
                int rotation = Utilities.getDisplayRotation(BarcodeDecoder.this.context);
                Matrix matrix = new Matrix();
                RectF rectView = new RectF(0.0F, 0.0F, (float) viewWidth, (float) viewHeight);
                RectF bufferRect = new RectF(0.0F, 0.0F, (float) this.previewSize.height, (float) this.previewSize.width);
                float centerX = rectView.centerX();
                float centerY = rectView.centerY();
                // landscape rotations need the buffer rotated into the view
                if (1 == rotation || 3 == rotation) {
                    bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
                    matrix.setRectToRect(rectView, bufferRect, Matrix.ScaleToFit.FILL);
                    // Cover scale. Example: a 1920×1080 view with a 1280×720 preview gives
                    // max(1080/720, 1920/1280) = 1.5.
                    float scale = Math.max((float) viewHeight / (float) this.previewSize.height, (float) viewWidth / (float) this.previewSize.width);
                    matrix.postScale(scale, scale, centerX, centerY);
                    // Rotation 1 gives -90 degrees and 3 gives 90.
                    matrix.postRotate((float) (90 * (rotation - 2)), centerX, centerY);
                }

                this.textureView.setTransform(matrix);
            }
        }

        /**
         * Copies plane 0 and posts a decode. The image is closed before the decode runs, so its
         * buffer cannot be handed on; the decode uses the copy in grayBuffer instead.
         */
        private void processPreviewImage(ImageReader reader) {
            Logger.v(CAMERA2_TAG, "onPreviewFrame()");

            Image image;
            try {
                image = reader.acquireNextImage();
            } catch (Exception e) {
                Log.e(CAMERA2_TAG, "Could not acquire image: " + e);
                return;
            }
            // Frames that arrive while decoding is off are closed at once, to free the reader's
            // only image slot.
            if (!BarcodeDecoder.this.decoding) {
                image.close();
                Logger.v(CAMERA2_TAG, "onPreviewFrame dropping frame while decoding is disabled");
                return;
            }

            final int width = image.getWidth();
            final int height = image.getHeight();

            Logger.v(CAMERA2_TAG, "onPreviewFrame(" + width + " x " + height + ")");
            Image.Plane[] planes = image.getPlanes();
            final int rowStride = planes[0].getRowStride();
            // The whole plane buffer, row padding included, is copied, and the decoder gets
            // rowStride as stride. Example: 1280 wide with rowStride 1344 reads 1344 bytes per
            // row.
            int size = planes[0].getBuffer().capacity();
            if (this.yuvBytes == null || this.yuvBytes.length != size) {
                this.yuvBytes = new byte[size];
            }


            planes[0].getBuffer().get(this.yuvBytes, 0, size);
            if (this.grayBuffer == null || this.grayBuffer.capacity() != size) {
                this.grayBuffer = ByteBuffer.allocateDirect(size);
            }

            // grayBuffer is overwritten only when a decode may start, so a queued decode is not
            // disturbed.
            if (BarcodeDecoder.this.frameRequest == 1) {
                this.grayBuffer.rewind();
                this.grayBuffer.put(this.yuvBytes);
                this.grayBuffer.rewind();
            }

            image.close();
            if (!BarcodeDecoder.this.decoding) {
                Logger.v(CAMERA2_TAG, "onPreviewFrame dropping frame while decoding is disabled");
            } else {
                if (BarcodeDecoder.this.frameRequest == 1) {
                    BarcodeDecoder.this.frameRequest = 0;

                    // Same counter rule as in Camera1: it counts posted frames and only a read
                    // resets it.
                    if (BarcodeDecoder.this.periodicFocus) {
                        if (BarcodeDecoder.this.frameCounter >= 20) {
                            this.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                            this.autoFocusRunnable.run();
                            try {
                                this.captureSession.setRepeatingRequest(this.requestBuilder.build(), this.captureCallback, BarcodeDecoder.this.cameraHandler);
                                this.captureSession.capture(this.requestBuilder.build(), this.captureCallback, BarcodeDecoder.this.cameraHandler);
                            } catch (Exception e) {
                                Logger.v(CAMERA2_TAG, "onPreview Frame error in Autofocus reset by count");
                            }
                        }

                        BarcodeDecoder.this.frameCounter++;
                    }

                    BarcodeDecoder.this.decodeHandler.post(new Runnable() {
                        public void run() {
                            synchronized (BarcodeDecoder.this.decodeMutex) {
                                BarcodeDecoder.this.decodeFrame(BarcodeDecoder.Camera2Source.this.grayBuffer, width, height, rowStride);
                            }
                        }
                    });

                }
            }
        }

        private Runnable autoFocusRunnable = new Runnable() {
            public void run() {
                String var1 = "doAutoFocus.run()";
                Logger.d(CAMERA2_TAG, var1);
                if (Camera2Source.this.requestBuilder != null && BarcodeDecoder.this.previewRunning) {
                    try {
                        CaptureRequest.Builder var2 = Camera2Source.this.requestBuilder;
                        // focusTriggered blocks a second START while one is in flight.
                        // onAfStateUpdate() clears it when focus settles or goes inactive.
                        if (!BarcodeDecoder.this.focusTriggered) {
                            BarcodeDecoder.this.focusTriggered = true;
                            // 1 is AF_TRIGGER_START. The follow-up capture with 0 (IDLE) keeps the
                            // trigger from repeating.
                            var2.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                            var1 = "CONTROL_AF_TRIGGER = CONTROL_AF_TRIGGER_START";
                            Logger.d(CAMERA2_TAG, var1);
                            Camera2Source.this.captureSession.capture(var2.build(), null, BarcodeDecoder.this.cameraHandler);
                            var2.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                            Camera2Source.this.captureSession.capture(var2.build(), null, BarcodeDecoder.this.cameraHandler);
                        }

                        if (BarcodeDecoder.this.autoFocusRepeat) {
                            Camera2Source.this.scheduleAutoFocus();
                        }
                    } catch (Exception var3) {
                        var1 = "mCameraDevice.autoFocus(autoFocusCallback): " + var3;
                        Log.e(CAMERA2_TAG, var1);
                    }

                }
            }
        };
        CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureCompleted(CameraCaptureSession arg0, CaptureRequest arg1, TotalCaptureResult arg2) {
                Logger.d(CAMERA2_TAG, "onCaptureCompleted");
                super.onCaptureCompleted(arg0, arg1, arg2);
                Camera2Source.this.onAfStateUpdate(arg2);
            }

            @Override
            public void onCaptureFailed(CameraCaptureSession arg0, CaptureRequest arg1, CaptureFailure arg2) {
                Logger.d(CAMERA2_TAG, "onCaptureFailed");
                super.onCaptureFailed(arg0, arg1, arg2);
            }

            @Override
            public void onCaptureProgressed(CameraCaptureSession arg0, CaptureRequest arg1, CaptureResult arg2) {
                Logger.d(CAMERA2_TAG, "onCaptureProgressed");
                super.onCaptureProgressed(arg0, arg1, arg2);
                Camera2Source.this.onAfStateUpdate(arg2);
            }

            @Override
            public void onCaptureSequenceAborted(CameraCaptureSession arg0, int arg1) {
                Logger.d(CAMERA2_TAG, "onCaptureSequenceAborted");
                super.onCaptureSequenceAborted(arg0, arg1);
            }

            @Override
            public void onCaptureSequenceCompleted(CameraCaptureSession arg0, int arg1, long arg2) {
                Logger.d(CAMERA2_TAG, "onCaptureSequenceCompleted");
                super.onCaptureSequenceCompleted(arg0, arg1, arg2);
            }

            @Override
            public void onCaptureStarted(CameraCaptureSession arg0, CaptureRequest arg1, long arg2, long arg3) {
                Logger.d(CAMERA2_TAG, "onCaptureStarted");
                super.onCaptureStarted(arg0, arg1, arg2, arg3);
            }
        };
        int afState = -1;

        /**
         * A state is handled only when it changes, except INACTIVE (0), which is handled every
         * time. In AF mode AUTO an inactive state retriggers focus, which keeps repeating
         * autofocus cycling.
         */
        private void onAfStateUpdate(CaptureResult var1) {
            CaptureResult.Key<Integer> var2 = CaptureResult.CONTROL_AF_STATE;
            if (var1.get(var2) != null) {
                int var3 = var1.get(var2).intValue();
                if (var3 != this.afState || var3 == CaptureResult.CONTROL_AF_STATE_INACTIVE) {
                    this.afState = var3;
                    String var4;
                    if (var3 == CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN) {
                        var4 = "afState " + var3 + " active scan";
                    } else if (var3 == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED) {
                        BarcodeDecoder.this.focusTriggered = false;
                        var4 = "afState " + var3 + " focused locked";
                    } else if (var3 == CaptureResult.CONTROL_AF_STATE_INACTIVE) {
                        BarcodeDecoder.this.focusTriggered = false;
                        if (this.requestBuilder.get(CaptureRequest.CONTROL_AF_MODE).intValue() == CaptureRequest.CONTROL_AF_MODE_AUTO) {
                            this.autoFocusRunnable.run();
                        }

                        var4 = "afState " + var3 + " inactive";
                    } else if (var3 == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                        BarcodeDecoder.this.focusTriggered = false;
                        var4 = "afState " + var3 + " not focused locked";
                    } else if (var3 == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED) {
                        BarcodeDecoder.this.focusTriggered = false;
                        var4 = "afState " + var3 + " passive focused";
                    } else if (var3 == CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN) {
                        var4 = "afState " + var3 + " passive scan";
                    } else if (var3 == CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED) {
                        var4 = "afState " + var3 + " passive unfocused";
                    } else {
                        var4 = "afState " + var3 + " ?";
                    }

                    Log.d(CAMERA2_TAG, var4);
                }
            }

        }

        private void logAfModes() {
            try {
                int[] var5 = this.characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);

                for (int var1 : var5) {
                    String var3 = "AF available mode: " + this.afModeName(var1);
                    Logger.d(CAMERA2_TAG, var3);
                }
            } catch (Exception var4) {
                Log.w(CAMERA2_TAG, "CONTROL_AF_AVAILABLE_MODES not supported");
            }

        }

        String afModeName(int var1) {
            String var2;
            if (var1 == 0) {
                var2 = "CONTROL_AF_MODE_OFF";
            } else if (var1 == 1) {
                var2 = "CONTROL_AF_MODE_AUTO";
            } else if (var1 == 4) {
                var2 = "CONTROL_AF_MODE_CONTINUOUS_PICTURE";
            } else if (var1 == 3) {
                var2 = "CONTROL_AF_MODE_CONTINUOUS_VIDEO";
            } else if (var1 == 5) {
                var2 = "CONTROL_AF_MODE_EDOF";
            } else if (var1 == 2) {
                var2 = "CONTROL_AF_MODE_MACRO";
            } else {
                var2 = "UNKNOWN";
            }

            return var2;
        }

        public void setFixedExposureTime() {

            try {
                if (!this.hasExposureRange()) {
                    return;
                }
                // AE mode 0 is OFF, which SENSOR_EXPOSURE_TIME needs to take effect. The time is
                // in nanoseconds.
                this.requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                this.requestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, BarcodeDecoder.this.exposureTime);
                this.captureSession.setRepeatingRequest(this.requestBuilder.build(), null, BarcodeDecoder.this.cameraHandler);
            } catch (Exception e) {
                Log.e(CAMERA2_TAG, "Error in setFixedExposureTime(): " + e);
            }

        }

        public void setWhiteBalance(boolean locked, String mode) {
            try {
                if (!locked) {
                    BarcodeDecoder.this.whiteBalanceLocked = false;
                } else {
                    BarcodeDecoder.this.whiteBalanceLocked = true;
                    BarcodeDecoder.this.whiteBalanceMode = mode;
                    this.requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, this.parseAwbMode(mode));
                    this.captureSession.setRepeatingRequest(this.requestBuilder.build(), null, BarcodeDecoder.this.cameraHandler);
                    if (BarcodeDecoder.this.autoFocusRepeat) {
                        this.scheduleAutoFocus();
                    }
                }
            } catch (Exception e) {
                Log.e(CAMERA2_TAG, "Error in setting the White Balance: " + e);
            }

        }

        /**
         * Unknown names fall back to AUTO (1), and a null name throws.
         */
        int parseAwbMode(String var1) {
            int var2 = 1;
            if (var1.equals("CONTROL_AWB_MODE_OFF")) {
                var2 = 0;
            } else if (var1.equals("CONTROL_AWB_MODE_AUTO")) {
                var2 = 1;
            } else if (var1.equals("CONTROL_AWB_MODE_INCANDESCENT")) {
                var2 = 2;
            } else if (var1.equals("CONTROL_AWB_MODE_FLUORESCENT")) {
                var2 = 3;
            } else if (var1.equals("CONTROL_AWB_MODE_WARM_FLUORESCENT")) {
                var2 = 4;
            } else if (var1.equals("CONTROL_AWB_MODE_DAYLIGHT")) {
                var2 = 5;
            } else if (var1.equals("CONTROL_AWB_MODE_CLOUDY_DAYLIGHT")) {
                var2 = 6;
            } else if (var1.equals("CONTROL_AWB_MODE_TWILIGHT")) {
                var2 = 7;
            } else if (var1.equals("CONTROL_AWB_MODE_SHADE")) {
                var2 = 8;
            }

            return var2;
        }

        public void setExposureCompensation() {

            try {
                int var1 = this.characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getLower().intValue();
                int var2 = this.characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getUpper().intValue();
                float var3 = this.getExposureStep();
                // If both limits are 0, compensation is unsupported; nothing is set then, nor with
                // a step that is not positive.
                if (var2 != 0 || var1 != 0) {
                    if (var3 > 0.0F) {
                        // AE mode 1 is ON, which also undoes a fixed exposure set earlier.
                        this.requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                        this.requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, BarcodeDecoder.this.exposureCompensation);
                        this.captureSession.setRepeatingRequest(this.requestBuilder.build(), null, BarcodeDecoder.this.cameraHandler);
                    }
                }
            } catch (Exception var4) {
                Log.e(CAMERA2_TAG, "Error in setExposureCompensation(): " + var4);
            }

        }

        public class Camera2Preview extends TextureView {
            private Camera2Preview(Context context) {
                super(context);
                Logger.d(TAG + ".CameraPreview", "CameraPreview(Context)");
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                Logger.d(TAG + ".CameraPreview", "onMeasure()");
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int measuredWidth = this.getMeasuredWidth();
                int measuredHeight = this.getMeasuredHeight();
                Logger.d(TAG + ".CameraPreview", "onMeasure(): super-measured size: " + measuredWidth + " x " + measuredHeight);
                // Same cover-and-centre sizing as Camera1Preview.
                ImageSize imageSize = Utilities.orientedSize(Camera2Source.this.previewSize, BarcodeDecoder.this.cameraSource);
                if (imageSize != null) {
                    int imageWidth = imageSize.width;
                    int imageHeight = imageSize.height;
                    Logger.d(TAG + ".CameraPreview", "onMeasure(): camera image size: " + imageWidth + " x " + imageHeight);
                    int widthTimesImageHeight = measuredWidth * imageHeight;
                    int heightTimesImageWidth = measuredHeight * imageWidth;
                    int finalWidth;
                    int finalHeight;
                    if (widthTimesImageHeight < heightTimesImageWidth) {
                        finalWidth = heightTimesImageWidth / imageHeight;
                        finalHeight = measuredHeight;
                    } else {
                        finalHeight = widthTimesImageHeight / imageWidth;
                        finalWidth = measuredWidth;
                    }

                    this.setMeasuredDimension(finalWidth, finalHeight);
                    Logger.d(TAG + ".CameraPreview", "onMeasure: window final size: " + finalWidth + " x " + finalHeight);
                    float offsetX = (float) (measuredWidth - finalWidth) / 2.0F;
                    float offsetY = (float) (measuredHeight - finalHeight) / 2.0F;
                    Logger.d(TAG + ".CameraPreview", String.format(Locale.getDefault(), "onMeasure: offset %f %f", offsetX, offsetY));
                    this.setTranslationX(offsetX);
                    this.setTranslationY(offsetY);
                    // map the visible part of the view back into camera image coordinates
                    double scale = (double) imageHeight * 1.0D / (double) finalHeight;
                    // scale turns view pixels into image pixels. Image height 1280 over final
                    // height 1920 is about 0.667, so an offset of -60 view pixels becomes 40 image
                    // pixels.
                    Rect visibleRect = new Rect((int) (-offsetX * scale), (int) (-offsetY * scale), (int) (measuredWidth * scale), (int) (measuredHeight * scale));
                    Rect region = Utilities.orientedRect(visibleRect, BarcodeDecoder.this.cameraSource);
                    BarcodeDecoder.this.setDefaultRegionOfInterest(region.left, region.top, region.right, region.bottom);
                }
            }
        }
    }

    /**
     * Selects which license flow every license method follows; licenseType fixes the value.
     */
    private enum LicenseType {
        CD_License_Gemalto,
        CD_License_EDK,
        CD_License_Expiration,
        CD_License_Gemalto_UnEnv
    }

    public enum PerformanceType {
        CD_PerformanceType_Undefined,
        CD_PerformanceType_LOW_CONTRAST,
        CD_PerformanceType_MULTICODE,
        CD_PerformanceType_DPM,
        CD_PerformanceType_PARSE_DL,
        CD_PerformanceType_PARSE_GS1,
        CD_PerformanceType_PARSE_UDI,
        CD_PerformanceType_VERIFIER
    }

    public enum DpmMode {
        CD_DPM_Disabled,
        CD_DPM_DarkOnLight,
        CD_DPM_LightOnDark,
        CD_DPM_LaserChemEtch
    }

    /**
     * getSecurityLevel() indexes values() by position, so the order must not change.
     */
    public enum SecurityLevel {
        CD_DecoderSecurityLevel0,
        CD_DecoderSecurityLevel1,
        CD_DecoderSecurityLevel2,
        CD_DecoderSecurityLevel3,
        CD_DecoderSecurityLevel11,
        CD_DecoderSecurityLevel12,
        CD_DecoderSecurityLevel21
    }

    private enum VerificationMode {
        CD_Verification_None,
        CD_Verification_ISO15415,
        CD_Verification_AIMDPM
    }

    /**
     * The ordinals are not the stored option codes; mapDataParsingOption() holds that mapping.
     */
    public enum DataParsing {
        CD_DataParsing_Disabled,
        CD_DataParsing_DLParsing,
        CD_DataParsing_StrMatchReplace,
        CD_DataParsing_GS1Parsing,
        CD_DataParsing_ISOParsing,
        CD_DataParsing_UDIParsing,
        CD_DataParsing_JSONDLParsing
    }
}
