package pelbero.rfid;

import android.content.Context;

import com.rscja.team.qcom.deviceapi.DeviceAPI;

import app.model.ReaderInfo;

/**
 * A device that is started with a context and freed again. It keeps the context it was started
 * with and whether it is connected, and holds its reader info while it is connected.
 */
public abstract class PowerControlDevice {
    protected Context context;
    private boolean connected = false;
    private ReaderInfo readerInfo = null;

    public abstract boolean start(Context context);

    /** Starts the device again with the context it was last started with, unless it is connected. */
    public boolean startUp() {
        return isConnected() || start(context);
    }

    public boolean free() {
        setConnected(false);
        return true;
    }

    public boolean isConnected() {
        return connected;
    }

    protected void setConnected(boolean connected) {
        this.connected = connected;
        readerInfo = connected ? new ReaderInfo() : null;
    }

    /** The reader info while connected, else null. */
    public ReaderInfo getReaderInfo() {
        return readerInfo;
    }

    public DeviceAPI getDeviceAPI() {
        return DeviceAPI.a();
    }
}
