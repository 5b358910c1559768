/*
 * Holds an antenna and its power, set and read through the accessors; power starts at 0 and the
 * antenna at null.
 */
package app.model;

import app.antenna.Antenna;

/**
 * The power one antenna sends with, in dBm.
 */
public class AntennaPower {
    private Antenna antenna;
    private int power;

    public Antenna getAntenna() {
        return antenna;
    }

    public void setAntenna(Antenna antenna) {
        this.antenna = antenna;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }
}
