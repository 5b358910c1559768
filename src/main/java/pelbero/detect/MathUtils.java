/*
 * Static float geometry and rounding helpers; Detector uses distance and roundToInt to sample
 * diagonal segments.
 */
package pelbero.detect;

public abstract class MathUtils {

    public static float distance(float aX, float aY, float bX, float bY) {
        float xDiff = aX - bX;
        float yDiff = aY - bY;
        return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    }

    public static float distanceInt(int aX, int aY, int bX, int bY) {
        int xDiff = aX - bX;
        int yDiff = aY - bY;
        return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    }

    public static int sum(int[] array) {
        int count = 0;
        for (int a : array) {
            count += a;
        }
        return count;
    }

    public static int roundToInt(float x) {
        // Rounds half away from zero by adding or subtracting 0.5 before truncating: 2.5 gives 3
        // and -2.5 gives -3.
        return (int) (x + (x < 0.0f ? -0.5f : 0.5f));
    }

}
