/*
 * Runs BuiltInUhfReader under Robolectric with a configurable DeviceAPI and a GenericLedDriver
 * whose sixteen LED nodes are empty files in a temporary folder. Tests start the reader and then
 * check the service-disable broadcast, the antenna states and powers that follow the device's
 * antenna mask, and the LED files written on start, startUp and free. They also check which LED
 * driver the platform and model select, and that a failed init or open leaves the reader
 * disconnected. Setup configures the device before each test, so a test changes it only when it
 * needs a different mask or module.
 */
package pelbero.rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.rscja.team.qcom.deviceapi.DeviceAPI;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import app.antenna.Antenna;
import app.device.Platform;
import app.led.GenericLedDriver;
import app.led.LedDriver;
import app.led.RockchipLedDriverA;
import app.led.RockchipLedDriverB;
import app.model.AntennaPower;
import app.model.AntennaState;

@RunWith(RobolectricTestRunner.class)
public class BuiltInUhfReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();
    private final DeviceAPI device = DeviceAPI.a();
    private BuiltInUhfReader reader;

    /** A reader whose LED nodes led1..led16 are files in a temporary folder. */
    @Before
    public void setUp() throws Exception {
        // The module type and UART path match ReaderConfig here; the failure test changes one or
        // the other to make start or initReader fail.
        device.fitModule(ReaderConfig.getModuleType(), ReaderConfig.getUart());
        // 0x8005 sets bits 0, 2 and 15, which the tests expect as ANT1, ANT3 and ANT16 enabled and
        // as LEDs 1, 3 and 16 lit.
        device.setAntennaMask(0x8005);
        for (int i = 1; i <= 16; i++)
            tmp.newFile("led" + i);
        // Overriding ledNode points the driver at the temporary files, and overriding getLedDriver
        // makes the reader use this driver whatever the platform property says.
        LedDriver leds = new GenericLedDriver() {
            @Override
            protected File ledNode(int led) {
                return new File(tmp.getRoot(), "led" + led);
            }
        };
        reader = new BuiltInUhfReader() {
            @Override
            protected LedDriver getLedDriver() {
                return leds;
            }
        };
    }

    /**
     * Joins the sixteen LED files in order; a file never written stays empty and shows as '-', so
     * sixteen dashes mean no LED was touched.
     */
    private String leds() throws Exception {
        StringBuilder states = new StringBuilder();
        for (int i = 1; i <= 16; i++) {
            String state = new String(Files.readAllBytes(new File(tmp.getRoot(), "led" + i).toPath()));
            states.append(state.isEmpty() ? "-" : state);
        }
        return states.toString();
    }

    @Test
    public void startWithTheServiceOnDisablesItThenConnects() {
        // With the service flag at 1, start is expected to broadcast the disable action to that
        // package before it connects.
        ShadowSystemProperties.override("persist.sys.uhf.service.enable", "1");
        assertEquals("1", reader.readServiceEnabled());
        assertTrue(reader.start(context));
        Intent sent = shadowOf(context).getBroadcastIntents().get(0);
        assertEquals("com.cw.reader.TcpServiceDisable", sent.getAction());
        assertEquals("cn.cw.uhf.tcpserver", sent.getPackage());
        assertTrue(reader.isConnected());
        assertNotNull(reader.getReaderInfo());
    }

    @Test
    public void antennaStatesFollowTheMaskAndZeroPowerFallsBackToTheFirst() {
        assertTrue(reader.start(context));
        List<Antenna> enabled = new ArrayList<>();
        for (Object state : reader.getAntennaStates())
            if (((AntennaState) state).isEnabled())
                enabled.add(((AntennaState) state).getAntenna());
        // All 16 antennas are listed, and only those whose mask bits are set are enabled.
        assertEquals(List.of(Antenna.ANT1, Antenna.ANT3, Antenna.ANT16), enabled);
        assertEquals(16, reader.getAntennaStates().size());

        assertTrue(reader.setAntennaPower(Antenna.ANT1, 30));
        assertTrue(reader.setAntennaPower(Antenna.ANT3, 25));
        List<String> powers = new ArrayList<>();
        for (Object power : reader.getAntennaPower())
            powers.add(((AntennaPower) power).getAntenna() + ":" + ((AntennaPower) power).getPower());
        // ANT2's power was never set, yet the test expects it to report ANT1's 30.
        assertEquals(List.of("ANT1:30", "ANT2:30", "ANT3:25"), powers);
    }

    @Test
    public void ledsShowTheAntennasAndGoOffOnFree() throws Exception {
        assertTrue(reader.start(context));
        assertEquals("1010000000000001", leds());

        // Changing the mask and calling startUp leaves the LEDs as they were; only with the
        // platform set to rockchip does startUp return true and rewrite them, with LEDs 2 and 16
        // expected lit.
        device.setAntennaMask(0x0002);
        reader.startUp();
        assertEquals("1010000000000001", leds());
        ShadowSystemProperties.override("ro.board.platform", "rockchip");
        assertTrue(reader.startUp());
        assertEquals("0100000000000001", leds());

        // free is expected to disconnect and write 0 to every LED file.
        assertTrue(reader.free());
        assertFalse(reader.isConnected());
        assertEquals("0000000000000000", leds());
    }

    @Test
    public void theLedDriverFollowsPlatformAndModel() {
        // Without the rockchip platform the generic driver is used; with it, DRIVER_A_MODEL
        // selects driver A and any other model selects driver B.
        assertEquals(GenericLedDriver.class, new BuiltInUhfReader().getLedDriver().getClass());
        ShadowSystemProperties.override("ro.board.platform", "rockchip");
        ShadowBuild.setModel(Platform.DRIVER_A_MODEL);
        assertEquals(RockchipLedDriverA.class, new BuiltInUhfReader().getLedDriver().getClass());
        ShadowBuild.setModel("other");
        assertEquals(RockchipLedDriverB.class, new BuiltInUhfReader().getLedDriver().getClass());
    }

    @Test
    public void aFailedInitOrOpenLeavesTheReaderDisconnectedAndTheLedsAlone() throws Exception {
        // A module type one above the configured value makes start fail; a different UART path
        // then makes initReader fail, and in both cases no antenna states exist.
        device.fitModule(ReaderConfig.getModuleType() + 1, ReaderConfig.getUart());
        assertFalse(reader.start(context));
        assertNull(reader.getAntennaStates());

        device.fitModule(ReaderConfig.getModuleType(), "/dev/other");
        assertFalse(reader.initReader());
        assertNull(reader.getAntennaStates());

        assertFalse(reader.isConnected());
        assertNull(reader.getReaderInfo());
        // Neither failure may write any LED file.
        assertEquals("----------------", leds());
    }
}
