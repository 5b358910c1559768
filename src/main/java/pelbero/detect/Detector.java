/*
 * Finds the four corners of a dark region in a binary image, starting from a small square that
 * must lie inside the image. detect grows that square edge by edge while black pixels touch its
 * border, then walks diagonals inward from each corner of the grown rectangle to the nearest black
 * pixel and shifts each hit by one pixel. Each failure is reported as NotFoundException.
 */
package pelbero.detect;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

public final class Detector {

    private final BitMatrix image;
    private final int height;
    private final int width;
    /**
     * Bounds of the starting square, fixed by the constructor; detect copies them into locals, so
     * each call starts from the same square.
     */
    private final int top;
    private final int bottom;
    private final int left;
    private final int right;

    public Detector(BitMatrix image) throws NotFoundException {
        // The default start is a 10-pixel square centred in the image: a 100x80 image gives left
        // 45, right 55, top 35, bottom 45.
        this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
    }

    public Detector(BitMatrix image, int initSize, int x, int y) throws NotFoundException {

        this.image = image;
        height = image.getHeight();
        width = image.getWidth();
       int halfSize = initSize / 2;
        left = x - halfSize;
        right = x + halfSize;
        top = y - halfSize;
        bottom = y + halfSize;

        // If any edge lies outside the image the square is rejected, so every later edge scan
        // begins on valid coordinates.
        if (top < 0 || left < 0 || bottom >= height || right >= width) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    public ResultPoint[] detect() throws NotFoundException {
        // Grow the rectangle edge by edge while black points lie on its border,
        // failing when it reaches the image boundary

        int left = this.left;
        int right = this.right;
        int top = this.top;
        int bottom = this.bottom;
        boolean sizeExceeded = false;
        // Starts true so the outer loop runs at least once; each pass resets it and sets it again
        // only if some edge moved over a black line.
        boolean aBlackPointFoundOnBorder = true;
        boolean atLeastOneBlackPointFoundOnBorder = false;

        // These per-side flags persist across passes: until a side has seen black, its edge keeps
        // moving outward over white lines; after that, a white line stops it.
        boolean atLeastOneBlackPointFoundOnRight = false;
        boolean atLeastOneBlackPointFoundOnBottom = false;
        boolean atLeastOneBlackPointFoundOnLeft = false;
        boolean atLeastOneBlackPointFoundOnTop = false;

        while (aBlackPointFoundOnBorder) {

            aBlackPointFoundOnBorder = false;

            // search along right edge
            boolean rightEdgeBlack = true; 
            // For example, with right at 55, columns 55 to 57 white and 58 black, right steps to
            // 58, moves to 59 because 58 had black, and stays at 59 if that column is white.
            while ((rightEdgeBlack || !atLeastOneBlackPointFoundOnRight) && right < width) {
                rightEdgeBlack = hasBlackAlongLine(top, bottom, right, false);
                if (rightEdgeBlack) {
                    right++;
                    aBlackPointFoundOnBorder = true;
                    atLeastOneBlackPointFoundOnRight = true; 
                } else if (!atLeastOneBlackPointFoundOnRight) { 
                    right++;
                }
            }

            // Once an edge reaches the image border, growth stops and detect fails.
            if (right >= width) {
                sizeExceeded = true;
                break;
            }

            // search along bottom edge
            boolean bottomEdgeBlack = true; 
            // Same rule as the right edge, scanning one row from left to right; the row span
            // already includes this pass's right-edge growth.
            while ((bottomEdgeBlack || !atLeastOneBlackPointFoundOnBottom) && bottom < height) {
                bottomEdgeBlack = hasBlackAlongLine(left, right, bottom, true);
                if (bottomEdgeBlack) {
                    bottom++;
                    aBlackPointFoundOnBorder = true;
                    atLeastOneBlackPointFoundOnBottom = true; 
                } else if (!atLeastOneBlackPointFoundOnBottom) { 
                    bottom++;
                }
            }

            if (bottom >= height) {
                sizeExceeded = true;
                break;
            }

            // Left edge
            boolean leftEdgeBlack = true; 
            // Left and top move toward zero, so their guard is >= 0 and their failure test is < 0.
            while ((leftEdgeBlack || !atLeastOneBlackPointFoundOnLeft) && left >= 0) {
                leftEdgeBlack = hasBlackAlongLine(top, bottom, left, false);
                if (leftEdgeBlack) {
                    left--;
                    aBlackPointFoundOnBorder = true;
                    atLeastOneBlackPointFoundOnLeft = true; 
                } else if (!atLeastOneBlackPointFoundOnLeft) { 
                    left--;
                }
            }

            if (left < 0) {
                sizeExceeded = true;
                break;
            }

            // Top edge
            boolean topEdgeBlack = true; 
            while ((topEdgeBlack || !atLeastOneBlackPointFoundOnTop) && top >= 0) {
                topEdgeBlack = hasBlackAlongLine(left, right, top, true);
                if (topEdgeBlack) {
                    top--;
                    aBlackPointFoundOnBorder = true;
                    atLeastOneBlackPointFoundOnTop = true; 
                } else if (!atLeastOneBlackPointFoundOnTop) {
                    top--;
                }
            }

            if (top < 0) {
                sizeExceeded = true;
                break;
            }

            // Edges go right, bottom, left, top in each pass, and another pass runs if any moved
            // over black, since a grown edge can expose black on the others.
            if (aBlackPointFoundOnBorder) {
                atLeastOneBlackPointFoundOnBorder = true;
            }
        }

        if (sizeExceeded || !atLeastOneBlackPointFoundOnBorder) {
            throw NotFoundException.getNotFoundInstance();
        }

        // The rectangle's width bounds the diagonal length tried at each corner.
        int maxSize = right - left;

        ResultPoint bottomLeft = null;
        // bottom-left corner
        for (int i = 1; i < maxSize; i++) {
            // Each try scans the diagonal cutting an i-by-i triangle off the corner, so smaller i
            // finds pixels nearer the corner first.
            bottomLeft = findBlackPointOnSegment(left, bottom - i, left + i, bottom);
            if (bottomLeft != null) {
                break;
            }
        }
        if (bottomLeft == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        ResultPoint topLeft = null;
        // top-left corner
        for (int i = 1; i < maxSize; i++) {
            topLeft = findBlackPointOnSegment(left, top + i, left + i, top);
            if (topLeft != null) {
                break;
            }
        }
        if (topLeft == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        ResultPoint topRight = null;
        // top-right corner
        for (int i = 1; i < maxSize; i++) {
            topRight = findBlackPointOnSegment(right, top + i, right - i, top);
            if (topRight != null) {
                break;
            }
        }
        if (topRight == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        ResultPoint bottomRight = null;
        // bottom-right corner
        for (int i = 1; i < maxSize; i++) {
            bottomRight = findBlackPointOnSegment(right, bottom - i, right - i, bottom);
            if (bottomRight != null) {
                break;
            }
        }
        if (bottomRight == null) {
            throw NotFoundException.getNotFoundInstance();
        }
       
        // Arguments go in as bottomRight, bottomLeft, topRight, topLeft; the array comes back as
        // topLeft, bottomLeft, topRight, bottomRight.
        return expandCorners(bottomRight, bottomLeft, topRight, topLeft);
    }
 
    private boolean hasBlackAlongLine(int start, int end, int other, boolean horizontal) {
        // Both ends are inclusive; other is the fixed row when horizontal and the fixed column
        // otherwise, and the first black pixel returns true.
        if (horizontal) {
            for (int x = start; x <= end; x++) {
                if (image.get(x, other)) {
                    return true;
                }
            }
        } else {
            for (int y = start; y <= end; y++) {
                if (image.get(other, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    private ResultPoint findBlackPointOnSegment(float aX, float aY, float bX, float bY) {

        // Samples one point per pixel of rounded length from a toward b, excluding b: for
        // a=(10,20), b=(13,23) the length 4.24 gives 4, steps are 0.75, and x rounds to 10, 11,
        // 12, 12.
        int dist = MathUtils.roundToInt(MathUtils.distance(aX, aY, bX, bY));

        float xStep = (bX - aX) / dist;
        float yStep = (bY - aY) / dist;

        for (int i = 0; i < dist; i++) {
            int x = MathUtils.roundToInt(aX + i * xStep);
            int y = MathUtils.roundToInt(aY + i * yStep);
            // A null result means the segment was all white, and the caller then tries a longer
            // diagonal.
            if (image.get(x, y)) {
                return new ResultPoint(x, y);
            }
        }
        return null;
    }

    /**
     * Moves each point by one pixel. The direction set depends on whether bottomRight lies in the
     * left half of the image.
     */
    private ResultPoint[] expandCorners(ResultPoint bottomRight, ResultPoint bottomLeft, ResultPoint topRight, ResultPoint topLeft) {
        float bottomRightX = bottomRight.getX();
        float bottomRightY = bottomRight.getY();
        float bottomLeftX = bottomLeft.getX();
        float bottomLeftY = bottomLeft.getY();
        float topRightX = topRight.getX();
        float topRightY = topRight.getY();
        float topLeftX = topLeft.getX();
        float topLeftY = topLeft.getY();
       // With width 100, a bottomRight x of 49.0 takes the first set of offsets and 50.0 the
       // second.
       if (bottomRightX < width / 2.0f) {
            return new ResultPoint[]{
                    new ResultPoint(topLeftX - 1, topLeftY + 1),
                    new ResultPoint(bottomLeftX + 1, bottomLeftY + 1),
                    new ResultPoint(topRightX - 1, topRightY - 1),
                    new ResultPoint(bottomRightX + 1, bottomRightY - 1),
            };
        } else {
            return new ResultPoint[]{
                    new ResultPoint(topLeftX + 1, topLeftY + 1),
                    new ResultPoint(bottomLeftX + 1, bottomLeftY - 1),
                    new ResultPoint(topRightX - 1, topRightY + 1),
                    new ResultPoint(bottomRightX - 1, bottomRightY - 1),
            };
        }
    }


}
