/*
 * Robolectric tests use BarcodeDecoder without a camera, handing frames in through decodeRaw or
 * decodeFrame, and also check Utilities' licence-status and symbology mappings. noCamera() fetches
 * the shared decoder with a Frames.Recorder for results and licence events, and close() ends
 * whatever shared instance is still open after each test. Settings are checked three ways: through
 * the decoder's getters, through SettingsStore, and through property values read back from the
 * static nativeLib.
 */
package pelbero.decoder;

import static com.google.zxing.BarcodeFormat.AZTEC;
import static com.google.zxing.BarcodeFormat.QR_CODE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelbero.decoder.Frames.LICENSE;
import static pelbero.decoder.Frames.frame;

import android.app.Application;
import android.os.Vibrator;

import com.codecorp.NativeLib;
import com.codecorp.util.Utilities;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import pelbero.license.LicenseStatus;
import pelbero.support.DecodeResult;
import pelbero.support.SettingsStore;
import pelbero.symbology.SymbologyType;

import java.io.File;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BarcodeDecoderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Frames.Recorder recorder = new Frames.Recorder();

    @After
    public void close() {
        // The instance may already be null when a test closed it itself.
        BarcodeDecoder open = ReflectionHelpers.getStaticField(BarcodeDecoder.class, "instance");
        if (open != null)
            open.closeSharedObject();
    }

    private BarcodeDecoder noCamera() {
        BarcodeDecoder decoder = BarcodeDecoder.getInstance(app, "nocamera");
        decoder.setCallback(recorder);
        decoder.setLicenseCallback(recorder);
        return decoder;
    }

    /**
     * Reads a decoder property by id from the static nativeLib with CRD_Get, so tests can see what
     * a setter pushed into the library.
     */
    private static int property(int id) {
        NativeLib lib = ReflectionHelpers.getStaticField(BarcodeDecoder.class, "nativeLib");
        return lib.CRD_Get(1, id, 0);
    }

    @Test
    public void lifecycleKeepsOneDecoderUntilClosed() {
        // While open, getInstance returns the same object whatever API is asked for and keeps the
        // first name as given; after closeSharedObject any call throws IllegalStateException.
        BarcodeDecoder decoder = BarcodeDecoder.getInstance(app, "NoCamera");
        assertSame(decoder, BarcodeDecoder.getInstance(app, "camera1"));
        assertEquals("NoCamera", decoder.getCameraApi());
        assertEquals("2.4.0", decoder.getLibraryVersion());
        assertEquals("ZXing 3.5.4", decoder.getDecoderVersion());
        decoder.closeSharedObject();
        assertThrows(IllegalStateException.class, () -> decoder.enableBeepOnScan(true));
        // "auto" comes out as camera1 here, and after closing, a new instance takes "camera2" as
        // asked.
        BarcodeDecoder automatic = BarcodeDecoder.getInstance(app, "auto");
        assertNotSame(decoder, automatic);
        assertEquals("camera1", automatic.getCameraApi());
        automatic.closeSharedObject();
        assertEquals("camera2", BarcodeDecoder.getInstance(app, "camera2").getCameraApi());
    }

    @Test
    public void licenceActivationIsRefusedAndDecodesStayRefused() throws Exception {
        BarcodeDecoder decoder = noCamera();
        // A blank key is refused; the three activation and file calls give two LicenseInvalid
        // events, and an unlicensed ordinary code decodes to null.
        assertTrue(decoder.setLicenseKey("key"));
        assertFalse(decoder.setLicenseKey(" "));
        decoder.activateLicense("code");
        decoder.activateLicense(" ");
        decoder.loadLicenseFile("file");
        assertEquals(Arrays.asList("license LicenseStatus_LicenseInvalid", "license LicenseStatus_LicenseInvalid"), recorder.events);
        assertFalse(decoder.isLicensed());
        assertFalse(decoder.isLicenseLimited());
        assertNull(decoder.decodeRaw(frame(200, 200, 0, QR_CODE, "hello", 20, 20, 160), 200, 200));
        // Status codes map as checked here: 0 and 65 to valid, 2 to limited and LICENSE_REFUSED to
        // invalid.
        assertEquals(LicenseStatus.LicenseStatus_LicenseValid, Utilities.toLicenseStatus(0));
        assertEquals(LicenseStatus.LicenseStatus_LicenseValid, Utilities.toLicenseStatus(65));
        assertEquals(LicenseStatus.LicenseStatus_LicenseLimited, Utilities.toLicenseStatus(2));
        assertEquals(LicenseStatus.LicenseStatus_LicenseInvalid, Utilities.toLicenseStatus(NativeLib.LICENSE_REFUSED));
    }

    @Test
    public void handedInFramesGiveLicenceBarcodesAndRefuseOthers() throws Exception {
        BarcodeDecoder decoder = noCamera();
        byte[] ordinary = frame(200, 200, 0, QR_CODE, "hello", 20, 20, 160);
        byte[] license = frame(200, 200, 0, QR_CODE, LICENSE, 20, 20, 160);
        // Without a licence only a licence code is read, with its text, name "QR Code" and UTF-8
        // bytes.
        assertNull(decoder.decodeRaw(ordinary, 200, 200));
        DecodeResult result = decoder.decodeRaw(license, 200, 200);
        assertEquals(LICENSE, result.text);
        assertEquals("QR Code", result.symbologyName);
        assertArrayEquals(LICENSE.getBytes(StandardCharsets.UTF_8), result.data);

        // Through decodeFrame the ordinary code gives "stopped true", and both licence payloads
        // are delivered, including one with a space after the colon, which ends up in the licence
        // file.
        decoder.decodeFrame(ByteBuffer.wrap(ordinary), 200, 200, 200);
        decoder.decodeFrame(ByteBuffer.wrap(license), 200, 200, 200);
        String spaced = "{\"CDSDKLIC\": \"abc\"}";
        decoder.decodeFrame(ByteBuffer.wrap(frame(200, 200, 0, QR_CODE, spaced, 20, 20, 160)), 200, 200, 200);
        assertEquals(Arrays.asList("stopped true", "license LicenseStatus_LicenseInvalid", "single " + LICENSE + " QRCode",
                "single " + spaced + " QRCode"), recorder.events);
        assertEquals(spaced, new String(Files.readAllBytes(new File(Utilities.getLicenseFilePath()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void framesAreReadWithTheirStride() throws Exception {
        BarcodeDecoder decoder = noCamera();
        // 150 wide, rows 160 apart; the last row ends at the width, as in a camera plane.
        byte[] padded = frame(160, 150, 0, QR_CODE, LICENSE, 5, 5, 140);
        // Cut to 160 * 149 + 150 = 23990 bytes, the buffer has no padding after its last row, yet
        // stride 160 still finds the code; with stride 150 every row is misread and decoding stops
        // empty.
        decoder.decodeFrame(ByteBuffer.wrap(Arrays.copyOf(padded, 160 * 149 + 150)), 150, 150, 160);
        decoder.decodeFrame(ByteBuffer.wrap(padded), 150, 150, 150);
        assertEquals(Arrays.asList("license LicenseStatus_LicenseInvalid", "single " + LICENSE + " QRCode", "stopped true"),
                recorder.events);
    }

    @Test
    public void symbologiesMapThroughOneTable() throws Exception {
        // Bit 0 of the mask gives Codabar and bit 9 gives QRCode, so 1 | 1 << 9 = 513 lists both.
        assertEquals(SymbologyType.QRCode, Utilities.symbology(10));
        assertEquals(SymbologyType.None, Utilities.symbology(0));
        assertEquals(SymbologyType.Aztec, Utilities.extendedSymbology(1));
        assertEquals(SymbologyType.None, Utilities.extendedSymbology(0));
        assertEquals(Arrays.asList(SymbologyType.Codabar, SymbologyType.QRCode), Utilities.getSymbologies(app, 1 | 1 << 9, false));
        assertEquals(Arrays.asList(SymbologyType.Aztec), Utilities.getExtendedSymbologies(app, 1, false));
        DecodeResult aztec = noCamera().decodeRaw(frame(200, 200, 0, AZTEC, LICENSE, 20, 20, 160), 200, 200);
        assertEquals("Aztec", aztec.symbologyName);
        // With the extended table switched off the Aztec code is not read.
        BarcodeDecoder.setIntProperty(42, 0);
        assertNull(noCamera().decodeRaw(frame(200, 200, 0, AZTEC, LICENSE, 20, 20, 160), 200, 200));
    }

    @Test
    public void settingsRoundTripThroughTheStoreAndTheDecoder() throws Exception {
        BarcodeDecoder decoder = noCamera();
        byte[] inverted = frame(200, 200, 0, QR_CODE, LICENSE, 20, 20, 160);
        // Inverting every byte turns the code light on dark, which is read only after the DPM mode
        // is set; the mode is kept in SettingsStore under CDSDK_PERF_DPM.
        for (int i = 0; i < inverted.length; i++)
            inverted[i] = (byte) ~inverted[i];
        assertNull(decoder.decodeRaw(inverted, 200, 200));
        decoder.setDpmMode(BarcodeDecoder.DpmMode.CD_DPM_LightOnDark);
        assertEquals(BarcodeDecoder.DpmMode.CD_DPM_LightOnDark, decoder.getDpmMode());
        assertEquals("CD_DPM_LightOnDark", SettingsStore.getString(app, "CDSDK_PERF_DPM", ""));
        assertEquals(LICENSE, decoder.decodeRaw(inverted, 200, 200).text);
        assertTrue((boolean) ReflectionHelpers.callInstanceMethod(decoder, "hasSettingsFile",
                ReflectionHelpers.ClassParameter.from(android.content.Context.class, app)));

        // A two-character string turns formatting on, storing 1 and property 810 = 1; a single
        // character empties the stored string and turns it off; 501 characters throw
        // BufferOverflowException.
        decoder.setDataFormatting("ab");
        assertEquals(1, SettingsStore.getInt(app, "CDSDK_PERF_DataFormatting_Enable", -1));
        assertEquals(1, property(810));
        decoder.setDataFormatting("a");
        assertEquals("", SettingsStore.getString(app, "CDSDK_PERF_DataFormatting_String", null));
        assertEquals(0, property(810));
        char[] tooLong = new char[501];
        Arrays.fill(tooLong, 'x');
        assertThrows(BufferOverflowException.class, () -> decoder.setDataFormatting(new String(tooLong)));
        // GS1 parsing stores 5 as the validation option, keeps its string, and sets property 811
        // to 5.
        decoder.setDataParsing(BarcodeDecoder.DataParsing.CD_DataParsing_GS1Parsing, "x");
        assertEquals(5, SettingsStore.getInt(app, "cdsdk_format_output_option_validation", -1));
        assertEquals("x", SettingsStore.getString(app, "CDSDK_PERF_GS1Parsing_String", null));
        assertEquals(5, property(811));

        for (BarcodeDecoder.SecurityLevel level : BarcodeDecoder.SecurityLevel.values()) {
            decoder.setSecurityLevel(level);
            assertEquals(level, decoder.getSecurityLevel());
        }
        // After cycling through every level, the last one set leaves property 311 at 21 once a
        // decode has run.
        decoder.decodeRaw(inverted, 200, 200);
        assertEquals(21, property(311));
        decoder.setDecoderFlag(true);
        assertEquals(1, property(355));

        // Two codes side by side, the second text with an extra space: 25 attempts set property
        // 310 to 2000 and give no result, while 0 attempts set 100 and read the licence code.
        byte[] two = frame(400, 200, 0, QR_CODE, LICENSE, 10, 10, 180, QR_CODE, LICENSE + " ", 210, 10, 180);
        decoder.setDpmMode(BarcodeDecoder.DpmMode.CD_DPM_Disabled);
        decoder.setDecodeAttempts(25);
        assertNull(decoder.decodeRaw(two, 400, 200));
        assertEquals(2000, property(310));
        decoder.setDecodeAttempts(0);
        assertEquals(LICENSE, decoder.decodeRaw(two, 400, 200).text);
        assertEquals(100, property(310));
    }

    @Test
    public void deliveredResultsBeepAndVibrate() throws Exception {
        BarcodeDecoder decoder = noCamera();
        byte[] license = frame(200, 200, 0, QR_CODE, LICENSE, 20, 20, 160);
        // An ordinary code gives no result and no tone; a licence result plays one tone and, once
        // vibration is on, vibrates for 300 ms.
        decoder.decodeRaw(frame(200, 200, 0, QR_CODE, "hello", 20, 20, 160), 200, 200);
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
        decoder.enableVibrateOnScan(true);
        decoder.decodeRaw(license, 200, 200);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getMilliseconds());
        // With beep off a further result plays no new tone.
        decoder.enableBeepOnScan(false);
        decoder.decodeRaw(license, 200, 200);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }
}
