package app.reader;

import java.util.List;

/**
 * What every UHF RFID reader offers, built-in or on the network.
 */
public interface RfidReader {

    boolean free();

    List getAntennaPower();
}
