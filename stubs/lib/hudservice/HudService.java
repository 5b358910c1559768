// Stand-in for the glasses' USB service app: the bound service (action in the manifest) keeps
// what it is set and answers from that state through the registered callbacks. The glasses' side
// is driven through Glasses: attach (with the USB broadcasts), cameraFrame and imuSample.
package lib.hudservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class HudService extends Service {
    private final Glasses glasses = new Glasses(this);

    @Override
    public IBinder onBind(Intent intent) {
        return glasses;
    }

    public static class Glasses extends UsbService.Stub {
        private interface Report {
            void to(UsbCallback callback) throws RemoteException;
        }

        private final Context context;
        private final Gson gson = new Gson();
        private final List<UsbCallback> callbacks = new CopyOnWriteArrayList<>();
        private final List<byte[]> frames = new ArrayList<>();
        /** What the glasses tell about themselves. */
        public final DeviceInfo info = new DeviceInfo();
        private boolean attached = true, displayOn = true, cameraOn, capturing, micOn, imuRunning;
        private int mode, level = 3, clears;

        public Glasses(Context context) {
            this.context = context;
        }

        /** Glasses plugged in or pulled out. */
        public void attach(boolean attached) {
            this.attached = attached;
            context.sendBroadcast(new Intent(attached ? "com.six15.usbservice.USB_CONNECTED"
                    : "com.six15.usbservice.USB_DISCONNECTED"));
        }

        /** A picture of the glasses' camera, reported while capturing. */
        public void cameraFrame(Bitmap bitmap) {
            if (capturing) report(c -> c.onImage(new ImageFrame(bitmap)));
        }

        /** A sample of the glasses' IMU, reported while it runs. */
        public void imuSample(long timestamp, float[] accel, float[] gyro) {
            if (!imuRunning) return;
            Map<String, Object> sample = new LinkedHashMap<>();
            sample.put("timestamp", timestamp);
            sample.put("accel", accel);
            sample.put("gyro", gyro);
            String json = gson.toJson(sample) + "\n";
            report(c -> c.onImuData(HUD_CommandBYTE.HC_IMU_DATA.value, json));
        }

        /** Frames received, oldest first. */
        public List<byte[]> frames() {
            return frames;
        }

        public int clears() {
            return clears;
        }

        public int callbackCount() {
            return callbacks.size();
        }

        private void report(Report report) {
            for (UsbCallback c : callbacks) {
                try {
                    report.to(c);
                } catch (RemoteException e) {
                    callbacks.remove(c);
                }
            }
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public boolean isHudConnected() {
            return attached;
        }

        @Override
        public void registerCallback(UsbCallback callback) {
            if (!callbacks.contains(callback)) callbacks.add(callback);
        }

        @Override
        public void unregisterCallback(UsbCallback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCallbackRegistered(UsbCallback callback) {
            return callbacks.contains(callback);
        }

        @Override
        public void setOperationMode(int mode, boolean save) {
            this.mode = mode;
        }

        @Override
        public int queryOperationMode() {
            return mode;
        }

        @Override
        public void setBrightness(byte level) {
            if (level < 0 || level > 3) throw new IllegalArgumentException("brightness level " + level);
            this.level = level;
        }

        @Override
        public int requestBrightness() {
            DisplayInfo di = new DisplayInfo();
            di.brightness = level;
            String json = gson.toJson(di);
            report(c -> c.onDisplay(HUD_CommandBYTE.HC_DISP_BRT.value, json));
            return level;
        }

        @Override
        public void requestStatus() {
            String infoJson = gson.toJson(info);
            report(c -> c.onInfo(HUD_CommandBYTE.HC_DEV_INFO.value, infoJson));
            DeviceSettings settings = new DeviceSettings();
            settings.connectionMode = attached ? 1 : 0;
            settings.displayMode = mode;
            String settingsJson = gson.toJson(settings);
            report(c -> c.onSettings(HUD_CommandBYTE.HC_DEV_SETTINGS.value, settingsJson));
        }

        @Override
        public void setDisplayOn(boolean on) {
            displayOn = on;
            JsonObject o = new JsonObject();
            o.addProperty("displayOn", displayOn);
            report(c -> c.onDisplay(HUD_CommandBYTE.HC_DISP_ON.value, o.toString()));
        }

        @Override
        public void clearDisplay() {
            clears++;
        }

        @Override
        public void sendJpeg(JpegFrame frame) {
            frames.add(frame.getData());
        }

        @Override
        public void setCameraOn(boolean on) {
            cameraOn = on;
            capturing &= on;
        }

        @Override
        public boolean isCameraOn() {
            return cameraOn;
        }

        @Override
        public void startCameraCapture() {
            capturing = cameraOn;
        }

        @Override
        public void stopCameraCapture() {
            capturing = false;
        }

        @Override
        public void setMicOn(boolean on) {
            micOn = on;
        }

        @Override
        public boolean isMicOn() {
            return micOn;
        }

        @Override
        public void startImu() {
            imuRunning = true;
        }

        @Override
        public void stopImu() {
            imuRunning = false;
        }

        @Override
        public int queryImuStatus() {
            return imuRunning ? 1 : 0;
        }
    }
}
