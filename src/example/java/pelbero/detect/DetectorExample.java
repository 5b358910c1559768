/*
 * Draws a filled black square into a 100 by 100 BitMatrix and prints each corner point that
 * Detector.detect returns. It then runs detect on a blank matrix and prints the class name of the
 * NotFoundException if one is thrown.
 */
package pelbero.detect;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;

/** Example: finds the corners of a black square drawn into a 100 x 100 image. */
public class DetectorExample {

    @Test
    public void run() throws Exception {
        BitMatrix matrix = new BitMatrix(100, 100);
        // setRegion takes left, top, width and height, so pixels 30 to 69 are set on both axes.
        matrix.setRegion(30, 30, 40, 40);
        System.out.println("black square at 30..69");
        for (ResultPoint point : new Detector(matrix).detect())
            System.out.println("corner " + point);
        try {
            new Detector(new BitMatrix(100, 100)).detect();
        } catch (com.google.zxing.NotFoundException e) {
            System.out.println("empty image: " + e.getClass().getSimpleName());
        }
    }
}
