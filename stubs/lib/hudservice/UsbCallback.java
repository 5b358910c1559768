// Stand-in for the callback interface of the glasses' USB service app (an AIDL interface there):
// what the service reports back to a client, in-process only.
package lib.hudservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface UsbCallback extends IInterface {
    // type is a HUD_CommandBYTE value, json its payload.
    void onData(byte type, String jsonString) throws RemoteException;

    void onInfo(byte type, String jsonString) throws RemoteException;

    void onPing(byte type, String jsonString) throws RemoteException;

    void onCamera(byte type, String jsonString) throws RemoteException;

    void onAudio(byte type, String jsonString) throws RemoteException;

    void onDisplay(byte type, String jsonString) throws RemoteException;

    void onSettings(byte type, String jsonString) throws RemoteException;

    void onImuData(byte type, String jsonString) throws RemoteException;

    void onJpeg(JpegFrame data) throws RemoteException;

    void onImage(ImageFrame data) throws RemoteException;

    abstract class Stub extends Binder implements UsbCallback {
        private static final String DESCRIPTOR = "lib.hudservice.UsbCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
