/*
 * Checks that BlockingResult.get keeps a waiter blocked through an interrupt until a value is set,
 * and that a second set does not replace the first.
 */
package pelbero.future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class BlockingResultTest {

    @Test
    public void theFirstSetWinsAndGetBlocksUntilThenThroughInterrupts() throws Exception {
        BlockingResult result = new BlockingResult();
        AtomicReference<Object> got = new AtomicReference<>();
        Thread waiter = new Thread(() -> got.set(result.get()));
        waiter.start();
        Thread.sleep(100);
        // After the interrupt the waiter must still be alive and nothing set, so get keeps waiting
        // rather than returning on interrupt.
        waiter.interrupt();
        Thread.sleep(100);
        assertTrue(waiter.isAlive());
        assertFalse(result.isSet());

        result.set("first");
        // This second set is expected to be ignored.
        result.set("second");
        waiter.join(2000);
        assertTrue(result.isSet());
        assertEquals("first", got.get());
        assertEquals("first", result.get());
    }
}
