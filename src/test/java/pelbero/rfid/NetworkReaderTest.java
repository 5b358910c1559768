/*
 * Tests NetworkReader over TCP against a LoopbackReader that holds three tags whose EPCs and TIDs
 * end in 1, 2 and 3, each with 16 zero bytes of user memory. Each test connects in setup and frees
 * both ends afterwards; the state listener's calls are checked only after the main looper is
 * idled. The tests cover connection states and the inventory thread's lifetime, filtered inventory
 * in three read modes, tag memory read, write, lock and kill, settings round trips with power
 * clamping, lock-code building, and the null, false or -1 answers when the link is gone or silent.
 */
package pelbero.rfid;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pelbero.connection.ConnectionState.CONNECTED;
import static pelbero.connection.ConnectionState.DISCONNECTED;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.antenna.Antenna;
import app.model.AntennaPower;
import app.model.ReaderInfo;
import pelbero.connection.ConnectionState;
import uhfreader.model.Gen2Config;

@RunWith(RobolectricTestRunner.class)
public class NetworkReaderTest {
    private static final String PWD = "00000000";
    private final List<ConnectionState> states = new ArrayList<>();
    private LoopbackReader device;
    private NetworkReader reader;

    @Before
    public void connect() throws Exception {
        // The reader connects to whatever port getPort reports.
        device = new LoopbackReader(0);
        for (int n = 1; n <= 3; n++)
            device.putTag("E2000000000000000000000" + n, "E2800000000000000000000" + n, "00".repeat(16));
        reader = new NetworkReader("127.0.0.1", device.getPort());
        reader.setStateListener((state, extra) -> states.add(state));
        assertTrue(reader.init(RuntimeEnvironment.getApplication()));
    }

    @After
    public void close() throws Exception {
        reader.free();
        device.close();
    }

    @Test
    public void initReportsConnectedAndFreeDisconnectsAndEndsInventoryThread() throws Exception {
        // The listener is expected to show DISCONNECTED then CONNECTED only once the main looper
        // has run.
        shadowOf(getMainLooper()).idle();
        assertEquals(CONNECTED, reader.getConnectionStatus());
        assertEquals(asList(DISCONNECTED, CONNECTED), states);
        reader.setInventoryCallback(info -> { });
        // Threads alive before startInventory are noted so the new InventoryThread can be told
        // apart from any left over from earlier tests.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        assertTrue(reader.startInventory());
        Thread thread = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof RfidReaderBase.InventoryThread && !before.contains(t)).findFirst().get();
        // free must end the inventory thread; the join gives it up to two seconds.
        assertTrue(reader.free());
        thread.join(2000);
        assertFalse(thread.isAlive());
        shadowOf(getMainLooper()).idle();
        assertEquals(DISCONNECTED, reader.getConnectionStatus());
        assertEquals(DISCONNECTED, states.get(states.size() - 1));
    }

    @Test
    public void inventoryReportsFilteredTagsInTheModeSetOnItsThreadUntilStopped() throws Exception {
        BlockingQueue<ReaderInfo> tags = new LinkedBlockingQueue<>();
        reader.setInventoryCallback(info -> {
            // Only callbacks on the inventory thread are kept, so the test also checks which
            // thread delivers tags.
            if (Thread.currentThread() instanceof RfidReaderBase.InventoryThread)
                tags.add(info);
        });
        // The filter compares 8 bits at bit 120 of bank 1 with 02; in a Gen2 EPC bank that is the
        // last byte of a 96-bit EPC, so only tag 2 passes.
        assertTrue(reader.setFilter(1, 120, 8, "02"));
        assertTrue(reader.setEPCAndTIDUserMode(1, 1));
        assertTrue(reader.startInventory());
        assertTrue(reader.isInventoryRunning());
        ReaderInfo tag = next(tags, t -> true);
        assertEquals("E20000000000000000000002", tag.getEpc());
        assertEquals("E28000000000000000000002", tag.getTid());
        // User data comes back as one 16-bit word, four hex digits.
        assertEquals("0000", tag.getUser());
        assertTrue(reader.setEPCMode());
        // Tags read before a mode change may still be queued, so next skips them until one fits
        // the new mode: no TID in EPC mode, a TID but no user data in EPC and TID mode.
        assertEquals("", next(tags, t -> t.getTid().isEmpty()).getUser());
        assertTrue(reader.setEPCAndTIDMode());
        assertEquals("", next(tags, t -> !t.getTid().isEmpty()).getUser());
        assertTrue(reader.stopInventory());
        assertFalse(reader.isInventoryRunning());
        // Tags already in flight may still arrive after stop; the loop drains them, ends once a
        // 500 ms poll comes back empty, and fails on the 51st late tag.
        for (int late = 0; tags.poll(500, TimeUnit.MILLISECONDS) != null; late++)
            assertTrue(late < 50);
    }

    /**
     * Waits up to two seconds for each tag, fails if none comes, and skips tags the predicate
     * rejects.
     */
    private static ReaderInfo next(BlockingQueue<ReaderInfo> tags, Predicate<ReaderInfo> wanted) throws Exception {
        ReaderInfo tag;
        do {
            tag = tags.poll(2, TimeUnit.SECONDS);
            assertNotNull(tag);
        } while (!wanted.test(tag));
        return tag;
    }

    @Test
    public void tagMemoryIsReadWrittenLockedAndKilled() {
        // Bank 1 from word 2 for 6 words is the 96-bit EPC after Gen2's CRC and PC words; with no
        // filter the test expects tag 1 to answer.
        assertEquals("E20000000000000000000001", reader.readTagData(PWD, 1, 2, 6));
        // The same filter as in the inventory test, with 03, selects tag 3.
        assertEquals("E20000000000000000000003", reader.readDataFromBank(PWD, 1, 120, 8, "03", 1, 2, 6));
        assertTrue(reader.writeTagData(PWD, 3, 0, 2, "CAFEBABE"));
        assertEquals("CAFEBABE", reader.readTagData(PWD, 3, 0, 2));
        // In the Gen2 reserved bank, words 2 and 3 hold the access password, set here to 12345678;
        // the block write then uses it to set words 0 and 1, the kill password, to 87654321.
        assertTrue(reader.writeDataToBank(PWD, 1, 0, 0, "", 0, 2, 2, "12345678"));
        assertTrue(reader.blockWriteData("12345678", 0, 0, 2, "87654321", 1, 0, 0, ""));
        // Locking with the default password and this code is expected to fail, while locking with
        // the access password and the code lockTags builds is expected to succeed.
        assertFalse(reader.lockMemBank(PWD, 1, 0, 0, "", "000C02"));
        assertTrue(reader.lockMem("12345678", reader.lockTags(new ArrayList<>(asList(4)), 32)));
        // After the lock, writing user memory needs the access password, and the default PWD is
        // refused.
        assertFalse(reader.writeTagData(PWD, 3, 0, 1, "0000"));
        assertTrue(reader.writeTagData("12345678", 3, 0, 1, "0000"));
        // A wrong kill password fails; the right one kills tag 1, after which tag 2 answers the
        // same read.
        assertFalse(reader.killTagWithAccess("00000001", 1, 0, 0, ""));
        assertTrue(reader.killTag("87654321"));
        assertEquals("E20000000000000000000002", reader.readTagData(PWD, 1, 2, 6));
    }

    @Test
    public void settingsRoundTripAndPowerIsClampedTo1To30() {
        assertTrue(reader.setFrequencyMode(3));
        assertEquals(3, reader.getFrequencyMode());
        Gen2Config gen2 = new Gen2Config();
        gen2.setResult(1);
        gen2.setLength(2);
        gen2.setTarget(3);
        gen2.setAction(4);
        gen2.setT(5);
        gen2.setQ(6);
        gen2.setStartQ(7);
        gen2.setMinQ(8);
        gen2.setMaxQ(9);
        gen2.setDr(10);
        gen2.setCoding(11);
        gen2.setPilot(12);
        gen2.setSel(13);
        gen2.setSession(14);
        assertTrue(reader.setGen2(gen2));
        // describe lists all 14 fields, so one assertion checks that every value set comes back.
        assertEquals(describe(gen2), describe(reader.getGen2()));
        // Power outside 1 to 30 is clamped, so 35 reads back as 30 and 0 as 1; ANT4, never set, is
        // expected to report 30.
        assertTrue(reader.setPower(Antenna.ANT1, 35));
        assertTrue(reader.setPower(Antenna.ANT2, 0));
        assertTrue(reader.setPower(Antenna.ANT3, 17));
        StringBuilder powers = new StringBuilder();
        for (Object power : reader.getAntennaPower())
            powers.append(((AntennaPower) power).getAntenna()).append(' ').append(((AntennaPower) power).getPower()).append(' ');
        assertEquals("ANT1 30 ANT2 1 ANT3 17 ANT4 30 ", powers.toString());
    }

    private static String describe(Gen2Config c) {
        return asList(c.getResult(), c.getLength(), c.getTarget(), c.getAction(), c.getT(), c.getQ(), c.getStartQ(),
                c.getMinQ(), c.getMaxQ(), c.getDr(), c.getCoding(), c.getPilot(), c.getSel(), c.getSession()).toString();
    }

    @Test
    public void lockTagsBuildsTheLockCodeOrRefusesItsArguments() {
        ArrayList ids = new ArrayList<>(asList(0, 2));
        assertEquals("0CC220", reader.lockTags(ids, 32));
        assertEquals("0CC000", reader.lockTags(ids, 16));
        assertEquals("0CC110", reader.lockTags(ids, 48));
        assertEquals("0CC330", reader.lockTags(ids, 64));
        // A null or empty id list and a negative value give null, while 5 throws, so callers face
        // two kinds of refusal.
        assertNull(reader.lockTags(null, 32));
        assertNull(reader.lockTags(new ArrayList(), 32));
        assertNull(reader.lockTags(ids, -1));
        assertThrows(IllegalArgumentException.class, () -> reader.lockTags(ids, 5));
    }

    @Test
    public void noReplyGivesNullFalseOrMinusOne() throws Exception {
        // After free, getters give -1 or null and setters give false, since no reply can come.
        reader.free();
        assertEquals(-1, reader.getFrequencyMode());
        assertFalse(reader.setPower(Antenna.ANT1, 10));
        assertNull(reader.getGen2());
        assertNull(reader.getAntennaPower());
        // This server socket never accepts or answers: the connect still completes through its
        // backlog of 1, so init succeeds, but the read gets no reply and returns null.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            NetworkReader mute = new NetworkReader("127.0.0.1", silent.getLocalPort());
            assertTrue(mute.init(RuntimeEnvironment.getApplication()));
            assertNull(mute.readTagData(PWD, 1, 2, 6));
            mute.free();
        }
    }
}
