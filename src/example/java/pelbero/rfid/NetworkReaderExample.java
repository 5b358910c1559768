/*
 * Puts three tags into a LoopbackReader and drives a NetworkReader at it under Robolectric,
 * printing each call's result. The run covers connecting, an inventory whose reports go into a
 * queue, reads and writes of banks, setting access and kill passwords, locking, killing, and
 * reader settings, then free. Idling the main looper after init and after free runs the work
 * posted there before the connection status is read. Try-with-resources closes the loopback device
 * when the run ends.
 */
package pelbero.rfid;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.antenna.Antenna;
import app.model.AntennaPower;
import app.model.ReaderInfo;
import uhfreader.model.Gen2Config;

/** Example: a network reader driven against the loopback reader on 127.0.0.1 at a free port. */
@RunWith(RobolectricTestRunner.class)
public class NetworkReaderExample {

    @Test
    public void run() throws Exception {
        // Port 0 is passed in, and the port actually used is read back with getPort.
        try (LoopbackReader device = new LoopbackReader(0)) {
            for (int n = 1; n <= 3; n++) {
                // n is padded to three digits, so n = 3 gives the 24-hex-digit EPC
                // 30396062C3A0000000000003. The TID ends in the bare n, and user memory is 16 zero
                // bytes.
                String epc = "30396062C3A0000000000" + String.format("%03d", n);
                device.putTag(epc, "E2801105200070000000000" + n, "00".repeat(16));
                System.out.println("putTag: EPC " + epc);
            }
            NetworkReader reader = new NetworkReader("127.0.0.1", device.getPort());
            reader.setStateListener((state, extra) -> System.out.println("state listener: " + state));
            System.out.println("init: " + reader.init(RuntimeEnvironment.getApplication()));
            shadowOf(getMainLooper()).idle();
            System.out.println("getConnectionStatus: " + reader.getConnectionStatus());

            LinkedBlockingQueue<ReaderInfo> tags = new LinkedBlockingQueue<>();
            // Each reported tag is added to the queue. poll waits up to 2 seconds for each of
            // three reports and gives null if none comes.
            reader.setInventoryCallback(tags::add);
            System.out.println("setEPCAndTIDUserMode(0, 2): " + reader.setEPCAndTIDUserMode(0, 2));
            System.out.println("startInventory: " + reader.startInventory());
            for (int i = 0; i < 3; i++)
                System.out.println("onTagRead: " + tags.poll(2, TimeUnit.SECONDS));
            System.out.println("isInventoryRunning: " + reader.isInventoryRunning());
            System.out.println("stopInventory: " + reader.stopInventory());
            System.out.println("isInventoryRunning: " + reader.isInventoryRunning());

            System.out.println("setFilter(1, 120, 8, \"02\"): " + reader.setFilter(1, 120, 8, "02"));
            System.out.println("readTagData EPC: " + reader.readTagData("00000000", 1, 2, 6));
            System.out.println("readDataFromBank EPC of tag ..03: "
                    + reader.readDataFromBank("00000000", 1, 120, 8, "03", 1, 2, 6));
            System.out.println("writeTagData user: " + reader.writeTagData("00000000", 3, 0, 2, "CAFEBABE"));
            System.out.println("readTagData user: " + reader.readTagData("00000000", 3, 0, 2));
            System.out.println("writeDataToBank access password: "
                    + reader.writeDataToBank("00000000", 1, 0, 0, "", 0, 2, 2, "12345678"));
            System.out.println("blockWriteData kill password: "
                    + reader.blockWriteData("12345678", 0, 0, 2, "87654321", 1, 0, 0, ""));
            // The code returned here feeds both lockMem and lockMemBank below.
            String lockCode = reader.lockTags(new ArrayList<>(Arrays.asList(3, 4)), 32);
            System.out.println("lockTags([TID, user], lock): " + lockCode);
            System.out.println("lockMem: " + reader.lockMem("12345678", lockCode));
            // This password differs from 12345678, the value written just above as the access
            // password.
            System.out.println("lockMemBank (bad password): "
                    + reader.lockMemBank("00000001", 1, 0, 0, "", lockCode));
            // The same one-word user write is tried with the zero password and then with 12345678,
            // after the lock.
            System.out.println("writeTagData user, no password: " + reader.writeTagData("00000000", 3, 0, 1, "0000"));
            System.out.println("writeTagData user, password: " + reader.writeTagData("12345678", 3, 0, 1, "0000"));
            // 87654321 is the value block-written earlier as the kill password; the EPC read
            // afterwards shows what the kill left.
            System.out.println("killTag: " + reader.killTag("87654321"));
            System.out.println("killTagWithAccess (tag ..03, bad password): "
                    + reader.killTagWithAccess("00000001", 1, 120, 8, "03"));
            System.out.println("readTagData EPC after kill: " + reader.readTagData("00000000", 1, 2, 6));

            System.out.println("setEPCMode: " + reader.setEPCMode());
            System.out.println("setEPCAndTIDMode: " + reader.setEPCAndTIDMode());
            System.out.println("setFrequencyMode(3): " + reader.setFrequencyMode(3));
            System.out.println("getFrequencyMode: " + reader.getFrequencyMode());
            // Q 4, session 1 and target 1 are set and then read back through getGen2 for
            // comparison.
            Gen2Config gen2 = new Gen2Config();
            gen2.setQ(4);
            gen2.setSession(1);
            gen2.setTarget(1);
            System.out.println("setGen2(Q 4, session 1, target 1): " + reader.setGen2(gen2));
            Gen2Config got = reader.getGen2();
            System.out.println("getGen2: Q " + got.getQ() + ", session " + got.getSession() + ", target " + got.getTarget());
            System.out.println("setPower(ANT1, 35): " + reader.setPower(Antenna.ANT1, 35));
            System.out.println("setPower(ANT2, 0): " + reader.setPower(Antenna.ANT2, 0));
            // The raw elements are cast to AntennaPower, as in the other reader example.
            for (Object o : reader.getAntennaPower())
                System.out.println("getAntennaPower: " + ((AntennaPower) o).getAntenna() + " " + ((AntennaPower) o).getPower());

            System.out.println("free: " + reader.free());
            // Without this idle, work posted to the main looper by free would not have run before
            // the status is printed.
            shadowOf(getMainLooper()).idle();
            System.out.println("getConnectionStatus: " + reader.getConnectionStatus());
        }
    }
}
