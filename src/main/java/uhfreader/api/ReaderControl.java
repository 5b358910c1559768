/*
 * Lists what a UHF reader client calls: init with a context, a connection listener and an
 * inventory callback, and starting and stopping inventory. The tag read, write, lock and kill
 * calls, the read mode, frequency and Gen2 settings and antenna power report success as a boolean
 * or return the value read.
 */
package uhfreader.api;

import android.content.Context;

import app.antenna.Antenna;
import pelbero.connection.ConnectionState;
import uhfreader.model.Gen2Config;

/**
 * Connection, inventory and settings of a UHF reader.
 */
public interface ReaderControl {

    boolean init(Context context);

    ConnectionState getConnectionStatus();

    /**
     * Per ConnectionListener, the listener hears of connection changes on the main thread.
     */
    void setStateListener(ConnectionListener listener);

    void setInventoryCallback(InventoryCallback callback);

    boolean startInventory();

    boolean stopInventory();

    boolean isInventoryRunning();

    String readTagData(String password, int bank, int ptr, int count);

    boolean writeTagData(String password, int bank, int ptr, int len, String data);

    boolean lockMem(String accessPassword, String lockCode);

    boolean killTag(String killPassword);

    boolean setEPCMode();

    boolean setEPCAndTIDMode();

    boolean setEPCAndTIDUserMode(int userAddr, int userLen);

    int getFrequencyMode();

    boolean setFrequencyMode(int mode);

    boolean setGen2(Gen2Config config);

    Gen2Config getGen2();

    boolean setPower(Antenna antenna, int power);
}
