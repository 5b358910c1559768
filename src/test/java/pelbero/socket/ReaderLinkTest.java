/*
 * Feeds ReaderLink byte chunks that split one frame across calls, merge several frames into one
 * call, and carry stray bytes and a corrupted frame, then checks the frames receiveResponse hands
 * back and their order.
 */
package pelbero.socket;

import static org.junit.Assert.*;
import static uhfreader.command.CommandFactory.CMD_GET_GEN2;
import static uhfreader.command.CommandFactory.CMD_TAG;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uhfreader.command.CommandFactory;

@RunWith(RobolectricTestRunner.class)
public class ReaderLinkTest {

    @Test
    public void framesAreJoinedAcrossSplitAndMergedChunksAndNoiseIsSkipped() throws Exception {
        ReaderLink link = new ReaderLink();
        byte[] first = CommandFactory.frame(CMD_TAG, new byte[] { 1, 2, (byte) 0xA5 });
        byte[] second = CommandFactory.frame(CMD_TAG, new byte[] { 4 });
        // Flipping the low bit of the last byte spoils this copy, which must be dropped while the
        // valid copy after it is still found.
        byte[] corrupt = second.clone();
        corrupt[corrupt.length - 1] ^= 1;
        ByteArrayOutputStream merged = new ByteArrayOutputStream();
        merged.write(first, 6, first.length - 6);
        merged.write(CommandFactory.frame(CMD_GET_GEN2, new byte[] { 0 }));
        merged.write(corrupt);
        merged.write(second);
        merged.write(first, 0, 2);
        // Stray bytes, one of them 0xA5 as also occurs inside the first payload, come before the
        // first frame; its first six bytes alone must not yet make a response.
        link.receive(new byte[] { 0, (byte) 0xA5 });
        link.receive(Arrays.copyOfRange(first, 0, 3));
        link.receive(Arrays.copyOfRange(first, 3, 6));
        assertNull(link.receiveResponse());
        // This chunk ends the first frame, then holds a GET_GEN2 frame, the corrupt and valid
        // second frames, and the first two bytes of another first frame, which the next call
        // completes.
        link.receive(merged.toByteArray());
        link.receive(Arrays.copyOfRange(first, 2, first.length));
        // Only the CMD_TAG frames are expected, in order; neither the GET_GEN2 frame nor the
        // corrupt one is among them.
        assertArrayEquals(new char[] { 1, 2, 0xA5 }, link.receiveResponse().data);
        assertArrayEquals(new char[] { 4 }, link.receiveResponse().data);
        assertArrayEquals(new char[] { 1, 2, 0xA5 }, link.receiveResponse().data);
        assertNull(link.receiveResponse());
    }
}
