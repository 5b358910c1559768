// Stand-in for the bound interface of the glasses' USB service app (an AIDL interface there):
// the calls the HUD client makes, served in-process only.
package lib.hudservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface UsbService extends IInterface {
    boolean isReady() throws RemoteException;

    boolean isHudConnected() throws RemoteException;

    void registerCallback(UsbCallback callback) throws RemoteException;

    void unregisterCallback(UsbCallback callback) throws RemoteException;

    boolean isCallbackRegistered(UsbCallback callback) throws RemoteException;

    /** 0 normal, 1 screen mirroring. */
    void setOperationMode(int mode, boolean save) throws RemoteException;

    int queryOperationMode() throws RemoteException;

    /** Level 0..3. */
    void setBrightness(byte level) throws RemoteException;

    /** The level is also reported through UsbCallback.onDisplay (HC_DISP_BRT). */
    int requestBrightness() throws RemoteException;

    /** Reports HC_DEV_INFO and HC_DEV_SETTINGS. */
    void requestStatus() throws RemoteException;

    /** Echoed through UsbCallback.onDisplay (HC_DISP_ON). */
    void setDisplayOn(boolean on) throws RemoteException;

    void clearDisplay() throws RemoteException;

    void sendJpeg(JpegFrame frame) throws RemoteException;

    void setCameraOn(boolean on) throws RemoteException;

    boolean isCameraOn() throws RemoteException;

    /** Camera frames then arrive through UsbCallback.onImage. */
    void startCameraCapture() throws RemoteException;

    void stopCameraCapture() throws RemoteException;

    void setMicOn(boolean on) throws RemoteException;

    boolean isMicOn() throws RemoteException;

    /** Samples then arrive through UsbCallback.onImuData (HC_IMU_DATA). */
    void startImu() throws RemoteException;

    void stopImu() throws RemoteException;

    /** 0 stopped, 1 running. */
    int queryImuStatus() throws RemoteException;

    abstract class Stub extends Binder implements UsbService {
        private static final String DESCRIPTOR = "lib.hudservice.UsbService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind a binder of this process, else null. */
        public static UsbService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof UsbService ? (UsbService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
