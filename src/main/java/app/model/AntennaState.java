/*
 * Pairs an antenna with whether it is enabled; both values are fixed when it is built and cannot
 * change.
 */
package app.model;

import app.antenna.Antenna;

/**
 * Whether one antenna is enabled.
 */
public class AntennaState {
    private final Antenna antenna;
    private final boolean enabled;

    public AntennaState(Antenna antenna, boolean enabled) {
        this.antenna = antenna;
        this.enabled = enabled;
    }

    public Antenna getAntenna() {
        return antenna;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
