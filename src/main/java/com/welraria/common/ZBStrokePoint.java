/*
 * Holds one integer point of a stroke. x and y have getters and setters, while pressure is set
 * only through the three-argument constructor; the no-argument one leaves all three at zero.
 */
package com.welraria.common;

/**
 * One point of a stroke, in stroke units; the pressure is kept as given.
 */
public class ZBStrokePoint {
    private int x;
    private int y;
    private int pressure;

    public ZBStrokePoint() {
    }

    public ZBStrokePoint(int x, int y, int pressure) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
