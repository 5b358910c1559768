/*
 * Checks that Detector finds the four corners of a lone black square in a BitMatrix, and throws
 * NotFoundException when there is no black, when black fills the image up to its border, or when
 * construction is given a seed outside the image.
 */
package pelbero.detect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;

public class DetectorTest {

    @Test
    public void detectFindsTheCornersOfTheBlackSquare() throws Exception {
        BitMatrix matrix = new BitMatrix(100, 100);
        // Black covers x and y from 30 to 69; the expected corners sit one pixel inside, at 31 and
        // 68, in the order top-left, bottom-left, top-right, bottom-right as (x, y).
        matrix.setRegion(30, 30, 40, 40);
        ResultPoint[] corners = new Detector(matrix).detect();
        float[] expected = {31, 31, 31, 68, 68, 31, 68, 68};
        float[] actual = new float[8];
        for (int i = 0; i < 4; i++) {
            actual[2 * i] = corners[i].getX();
            actual[2 * i + 1] = corners[i].getY();
        }
        assertArrayEquals(expected, actual, 0.01f);
    }

    @Test
    public void detectFailsWithoutBlackOrWhenTheRegionTouchesTheBorder() throws Exception {
        BitMatrix empty = new BitMatrix(100, 100);
        assertThrows(NotFoundException.class, () -> new Detector(empty).detect());
        BitMatrix black = new BitMatrix(100, 100);
        black.setRegion(0, 0, 100, 100);
        assertThrows(NotFoundException.class, () -> new Detector(black).detect());
    }

    @Test
    public void aSeedOutsideTheImageFailsAtConstruction() {
        assertThrows(NotFoundException.class, () -> new Detector(new BitMatrix(8, 8)));
        assertThrows(NotFoundException.class, () -> new Detector(new BitMatrix(100, 100), 10, 3, 50));
    }
}
