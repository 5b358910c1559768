package com.milerel.kclientlibv50;

/**
 * A control's rectangle in form units for one layout slot. left/top place the view when it is
 * first added; x/y are its position for moves and relayouts. Both start equal.
 */
public class CellGeometry {
    int left, top, x, y, width, height;

    public CellGeometry() {
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getLeft() { return left; }

    public int getTop() { return top; }

    public int getX() { return x; }

    public int getY() { return y; }
}
