/*
 * Runs a BuiltInUhfReader under Robolectric against a DeviceAPI that first has a module fitted and
 * an antenna mask set. It prints the result of each call: readServiceEnabled, start, the
 * connection and reader info, startUp, antenna states, two power settings, the read-back powers,
 * the LED driver's class, and free.
 */
package pelbero.rfid;

import com.rscja.team.qcom.deviceapi.DeviceAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.antenna.Antenna;
import app.model.AntennaPower;
import app.model.AntennaState;

/** Example: start the built-in reader on a fitted module, work its antennas and LEDs, free it. */
@RunWith(RobolectricTestRunner.class)
public class BuiltInReaderExample {

    @Test
    public void run() {
        // The module is fitted with ReaderConfig's module type and UART before the reader is
        // created.
        DeviceAPI.a().fitModule(ReaderConfig.getModuleType(), ReaderConfig.getUart());
        // 0x0005 has bits 0 and 2 set.
        DeviceAPI.a().setAntennaMask(0x0005);
        BuiltInUhfReader reader = new BuiltInUhfReader();

        System.out.println("readServiceEnabled: \"" + reader.readServiceEnabled() + "\"");
        System.out.println("start: " + reader.start(RuntimeEnvironment.getApplication()));
        System.out.println("isConnected: " + reader.isConnected());
        System.out.println("getReaderInfo: " + (reader.getReaderInfo() == null ? "none" : "a ReaderInfo"));
        System.out.println("startUp: " + reader.startUp());

        StringBuilder states = new StringBuilder();
        // getAntennaStates returns a raw list, so each element is cast to AntennaState and
        // appended as antenna=enabled; trim drops the trailing space.
        for (Object state : reader.getAntennaStates())
            states.append(((AntennaState) state).getAntenna()).append('=')
                    .append(((AntennaState) state).isEnabled()).append(' ');
        System.out.println("getAntennaStates: " + states.toString().trim());

        System.out.println("setAntennaPower(ANT1, 30): " + reader.setAntennaPower(Antenna.ANT1, 30));
        System.out.println("setAntennaPower(ANT3, 25): " + reader.setAntennaPower(Antenna.ANT3, 25));
        StringBuilder powers = new StringBuilder();
        // The raw list from getAntennaPower is handled the same way, with each element cast to
        // AntennaPower and written as antenna:power.
        for (Object power : reader.getAntennaPower())
            powers.append(((AntennaPower) power).getAntenna()).append(':')
                    .append(((AntennaPower) power).getPower()).append(' ');
        System.out.println("getAntennaPower: " + powers.toString().trim());

        System.out.println("LED driver: " + reader.getLedDriver().getClass().getSimpleName());
        // Concatenation runs left to right, so free is called before isConnected is read.
        System.out.println("free: " + reader.free() + ", isConnected: " + reader.isConnected());
    }
}
