/*
 * Starts a thread that prints what result.get() returns. The test thread meanwhile sets the result
 * twice and prints isSet before and after, then joins the waiter so its line comes out before the
 * final one.
 */
package pelbero.future;

import org.junit.Test;

/** Example: one thread waits for a result that another sets twice. */
public class BlockingResultExample {

    @Test
    public void run() throws Exception {
        BlockingResult result = new BlockingResult();
        Thread waiter = new Thread(() -> System.out.println("waiter got " + result.get()));
        waiter.start();
        System.out.println("isSet before: " + result.isSet());
        result.set("first");
        result.set("second");
        waiter.join();
        System.out.println("isSet after: " + result.isSet() + ", get: " + result.get());
    }
}
