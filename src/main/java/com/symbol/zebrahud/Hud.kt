/*
 * Drives a head-up display attached over USB through a bound remote UsbService. It renders views,
 * bitmaps and text to JPEG bytes and sends them to the device, and it can also save each new frame
 * to disk and post it to an HTTP cast endpoint. Activity lifecycle calls track the current
 * activity weakly and, unless init was called explicitly, bind and unbind the service themselves.
 * Service callbacks, USB broadcasts and internal requests all become messages for MyHandler, which
 * runs them on the looper of the thread that created the instance, updates device state and
 * notifies the Listener. Brightness, display state, scale, device info and the shared service
 * reference live in the companion object, so every instance sees the same values.
 */
package com.symbol.zebrahud

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.RemoteException
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.exifinterface.media.ExifInterface

import com.google.gson.Gson
import com.symbol.zebrahudservice.R

import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import java.util.zip.CRC32

import kotlin.concurrent.thread

import lib.hudservice.DeviceInfo
import lib.hudservice.DeviceSettings
import lib.hudservice.DisplayInfo
import lib.hudservice.HUD_CommandBYTE
import lib.hudservice.ImageFrame
import lib.hudservice.JpegFrame
import lib.hudservice.UsbCallback
import lib.hudservice.UsbService

/**
 * Per-instance state covers the activity, listener and cast configuration, while device-wide state
 * sits in the companion object at the end.
 */
internal class Hud {
    /**
     * Held weakly so a stopped activity can be collected; every use goes through get() and copes
     * with null.
     */
    private var activeActivity: WeakReference<Activity?>? = null

    private var listener: Listener? = null
    private var listenerName = ""
    private var imuListener: ZebraHud.ImuListener? = null
    /**
     * Directory for saved frames, ending in "hud/"; it stays blank when that directory is not
     * found, and saveImage then skips the disk write.
     */
    private var dirSaveImage = ""
    /**
     * Replaced from hudcast.json in onResume whenever its url is still blank.
     */
    private var hudCastConfig: HudCastConfig = HudCastConfig()

    fun isHudConnected(): Boolean {
        // Returns false when no service is bound.
        return getUsbService()?.isHudConnected() ?: false
    }

    /**
     * Reflects the last HC_DISP_ON report from the device and defaults to true before any report.
     */
    fun isHudOn(): Boolean {
        return displayOn
    }

    fun setOperationMode(mode: ZebraHud.OperationMode) {
        if (isHudConnected()) {
            // The service takes 0 for NORMAL and 1 for SCREEN_MIRRORING; nothing is sent when no
            // HUD is connected.
            var m = 0
            when (mode) {
                ZebraHud.OperationMode.NORMAL -> m = 0
                ZebraHud.OperationMode.SCREEN_MIRRORING -> m = 1
            }
            getUsbService()?.setOperationMode(m, false)
        }
    }

    fun getOperationMode(): ZebraHud.OperationMode {
        val m = getUsbService()?.queryOperationMode() ?: 0
        // Any value other than 1 reads as NORMAL, including the 0 used when no service is bound.
        return if (m != 1) ZebraHud.OperationMode.NORMAL else ZebraHud.OperationMode.SCREEN_MIRRORING
    }

    fun setScale(percent: Int): Boolean {
        // Rounds the percentage up to the next supported step: 82 becomes 85, anything above 95
        // becomes 100, and anything at or below 80 becomes 80. The new scale is stored globally
        // even when nothing is refreshed.
        scale = if (percent <= 80) HudScale.HUD_SCALE_80 else if (percent <= 85) HudScale.HUD_SCALE_85 else if (percent <= 90) HudScale.HUD_SCALE_90 else if (percent <= 95) HudScale.HUD_SCALE_95 else HudScale.HUD_SCALE_100
        var hudRefreshed = false
        val activity = activeActivity?.get()
        if (null != activity) {
            // Re-pads and re-sends the most recent view so the new scale shows at once; the result
            // is true only when both an activity and that view still exist.
            var hudContext = HudVirtualDisplay.getDisplayContext(activity)
            //refreshes any hud view present on glasses
            val hv = activeView?.get()
            if (null != hv) {
                updateScale(hudContext, hv, scale)
                sendHudView(hv)
                hudRefreshed = true
            }
        }
        return hudRefreshed
    }

    fun getScale(): Int {
        // Inverse of the mapping in setScale.
        return when (scale) {
            HudScale.HUD_SCALE_80 -> 80
            HudScale.HUD_SCALE_85 -> 85
            HudScale.HUD_SCALE_90 -> 90
            HudScale.HUD_SCALE_95 -> 95
            HudScale.HUD_SCALE_100 -> 100
            else -> 100
        }
    }

    fun setBrightness(brightness: Int): Boolean {
        if (!isHudConnected()) return false
        // Quantises a percentage into four device levels: 30 maps to 1, 76 maps to 3, and zero or
        // negative input maps to 0.
        val level = if (brightness <= 25) 0 else if (brightness <= 50) 1 else if (brightness <= 75) 2 else 3
        updateBrightness(level)
        return true
    }

    fun getBrightness(): Int {
        // Converts the last level reported by the device back to a percentage; -1, meaning no
        // report yet, yields 0.
        return when (brightness.get()) {
            0 -> 25
            1 -> 50
            2 -> 75
            3 -> 100
            else -> 0
        }
    }

    /**
     * The queued QUERY_BRIGHTNESS message makes MyHandler call requestBrightness, and a later
     * HC_DISP_BRT message replaces the stored level.
     */
    private fun updateBrightness(brightness: Int) {
        val usbService = getUsbService()
        usbService?.setBrightness(brightness.toByte())
        //after setting brightness, query the actual stick brightness value
        handler.obtainMessage(Msg.QUERY_BRIGHTNESS.value).sendToTarget()
    }

    /**
     * Renders the view to JPEG and sends it. Keeping it in activeView lets setScale redraw it
     * later. Returns the bytes, or null when not allowed, when the view is null or when rendering
     * gives no bytes.
     */
    fun sendHudView(view: View?): ByteArray? {
        if (!allowed || null == view) return null
        activeView = WeakReference<View?>(view)
        //adapt brightness if needed
        if (!isHudOn()) {
            hudOn(true)
        }
        val bytes = HudVirtualDisplay.createJpegFromView(view)
        return sendByteArray(bytes)
    }

    fun sendBitmap(bmp: Bitmap?): ByteArray? {
        return hudScreenImage(this, bmp)
    }

    fun sendJim(header: String?, subheader: String?, title: String?, footer: String?): ByteArray? {
        if (!allowed) return null
        // Draws only when the header, title or footer has visible text. A subheader alone is not
        // enough, and blank input returns null without touching the display.
        if ((null != header && !header.isBlank())
            || (null != title && !title.isBlank())
            || (null != footer && !footer.isBlank())
        ) {
            if (!isHudOn()) {
                hudOn(true)
            }
            val activity = activeActivity?.get()
            // Drawing needs an activity, so nothing is sent after onStop has released the current
            // activity.
            if (null == activity) return null

            return hudDrawJim(activity, this, header, subheader, title, footer)
        }
        return null
    }

    fun showMessage(msg: String?, title: String?): ByteArray? {
        return hudScreenMessage(this, msg, title)
    }

    /**
     * Builds a frame view padded for the current scale and inflates the caller's layout into its
     * margin container. Returns the frame root rather than the inflated child, or null on any
     * failure.
     */
    fun createHudView(layoutId: Int): View? {
        if (!allowed) return null
        val activity = activeActivity?.get() ?: return null

        val hudContext = HudVirtualDisplay.getDisplayContext(activity)
        // Wraps the HUD display context in the application theme read in init, so the inflated
        // layout takes on the app's styling.
        val inflater = LayoutInflater.from(
            ContextThemeWrapper(
                hudContext,
                idTheme
            )
        )
        val hudBaseView = try {
            inflater.inflate(R.layout.hud_frame, null, false)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        // A frame without the margin container yields null, and the caller's layout is then never
        // inflated.
        val container: LinearLayout? = updateScale(hudContext, hudBaseView, scale)
        container?.let {
            return try {
                inflater.inflate(layoutId, container, true)
                hudBaseView
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        return null
    }

    /**
     * Resends bytes returned by an earlier send. They pass through postSendImage again, but
     * saveImage neither writes nor casts them when their CRC matches the last saved frame.
     */
    fun sendCachedImage(cache: ByteArray?) {
        if (allowed && null != cache) sendByteArray(cache)
    }

    fun cameraOn(on: Boolean) {
        if (isHudConnected())
            getUsbService()?.setCameraOn(on)
    }

    fun cameraStartCapture() {
        // Capture starts only after the camera has been turned on through cameraOn.
        if (isHudConnected() && isCameraOn())
            getUsbService()?.startCameraCapture()
    }

    fun cameraStopCapture() {
        if (isHudConnected())
            getUsbService()?.stopCameraCapture()
    }

    fun isCameraOn(): Boolean {
        return getUsbService()?.isCameraOn() ?: false
    }

    fun micOn(on: Boolean) {
        if (isHudConnected())
            getUsbService()?.setMicOn(on)
    }

    fun isMicOn(): Boolean {
        return getUsbService()?.isMicOn() ?: false
    }

    /**
     * The listener is kept only when a HUD is connected; otherwise the call is ignored and no IMU
     * data is delivered.
     */
    fun startImu(l: ZebraHud.ImuListener?) {
        if (isHudConnected() && null != l) {
            imuListener = l
            getUsbService()?.startImu()
        }
    }

    /**
     * Stops the device stream only when it reports running, but always drops the listener, so
     * later HC_IMU_DATA messages are parsed and then discarded.
     */
    fun stopImu() {
        if (getImuStatus())
            getUsbService()?.stopImu()
        imuListener = null
    }

    fun getImuStatus(): Boolean {
        if (isHudConnected()) {
            val status = getUsbService()?.queryImuStatus()
            return 0 != status
        }
        return false
    }

    /**
     * Copy of the device info fields, used only to give getDeviceInfo's JSON exactly these seven
     * keys.
     */
    data class HudDeviceInfo(
        val manufacturer: String?,
        val modelName: String?,
        val modelId: String?,
        val serialNumber: String?,
        val hardwareVersion: String?,
        val firmwareVersion: String?,
        val bootloaderVersion: String?
    )

    /**
     * Serialises the last HC_DEV_INFO report; before any report it reflects a default DeviceInfo.
     */
    fun getDeviceInfo(): String {
        val dev = HudDeviceInfo(
            deviceInfo.manufacturer, deviceInfo.modelName, deviceInfo.modelId, deviceInfo.serialNumber,
            deviceInfo.hardwareVersion, deviceInfo.firmwareVersion, deviceInfo.bootloaderVersion
        )
        return Gson().toJson(dev)
    }

    /**
     * Forgetting the active view stops setScale from redrawing content that was cleared.
     */
    fun clearHudDisplay() {
        activeView = null
        if (isHudConnected())
            getUsbService()?.clearDisplay()
    }

    fun hudOn(on: Boolean) {
        if (isHudConnected()) {
            getUsbService()?.setDisplayOn(on)
            if (on && -1 != brightness.get())
                // Turning the display on re-sends the stored level, once the device has reported
                // one, and then queries it again.
                updateBrightness(brightness.get())
        }
    }

    /**
     * Unregisters the callback before unbinding so the service stops calling into this instance,
     * then clears the service reference, either the global one or the per-instance one depending
     * on explicitInit.
     */
    fun deinit(c: Context) {
        val usbService = getUsbService()
        if (null != usbService) {
            try {
                usbService.unregisterCallback(callback)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
            c.unbindService(usbConnection)
            setUsbService(null)
        } else if (serviceBound) c.unbindService(usbConnection)
        // A binding whose service never connected, or was not ready, is released too.
        serviceBound = false

        // Drops every pending internal message so queued queries and listener notifications do not
        // run after teardown.
        Msg.values().forEach { msg ->
            handler.removeMessages(msg.value)
        }
        // Android throws if this receiver was never registered; init registers it only once the
        // brand check passed.
        if (allowed) c.unregisterReceiver(usbReceiver)
    }

    /**
     * Enables the class only on devices whose Build.BRAND contains one of ALLOWED_BRANDS; every
     * sending method checks allowed first. The flag lives in the companion object and is never
     * reset.
     */
    fun init(c: Context, explicit: Boolean) {
        for (av in ALLOWED_BRANDS) {
            if (Build.BRAND.contains(av))
                allowed = true
        }
        if (allowed) {
            // The application context outlives any single activity, so the package lookup does not
            // depend on which activity called.
            val context = c.applicationContext
            val pkgInfo = try {
                context.packageManager?.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // Falls back to 0 when the package info or its application info cannot be read.
            idTheme = pkgInfo?.applicationInfo?.theme ?: 0

            // Set up our broadcast receiver
            val filter = IntentFilter()
            filter.addAction("com.six15.usbservice.USB_CONNECTED")
            filter.addAction("com.six15.usbservice.USB_DISCONNECTED")
            filter.addAction("com.six15.usbservice.USB_PERMISSION_NOT_GRANTED")
            // These broadcasts reach usbReceiver, which maps them to hudQueryConnected or
            // hudDisconnected.
            c.registerReceiver(usbReceiver, filter)
            // Recorded before binding so that setUsbService, called from onServiceConnected,
            // stores the service in the right place.
            explicitInit = explicit
            val service = createExplicitFromImplicitIntent(c)
            // serviceBound lets deinit unbind even when onServiceConnected never adopted a ready
            // service.
            service?.let {
                // Now it is safe to bind the service as a concrete component name
                serviceBound = c.bindService(service, usbConnection, Context.BIND_AUTO_CREATE)
            }
        }
    }

    /**
     * Without an explicit init, each onStart binds the service and the matching onStop unbinds it,
     * so the connection follows the activity's visible lifetime.
     */
    fun onStart(c: Activity) {
        activeActivity = WeakReference<Activity?>(c)
        if (!explicitInit) {
            init(c, false)
        }
    }

    fun onStop(c: Activity, abortCast: Boolean) {
        // Falls back to the stopping activity when none is held, before the optional cast abort.
        if (null == activeActivity?.get()) activeActivity = WeakReference<Activity?>(c)

        if (abortCast) hudScreenAppInterrupted(this)

        // Released only when it is the activity being stopped, so a newer activity that has
        // already started stays current.
        if (activeActivity?.get() == c) activeActivity = null

        if (!explicitInit) {
            deinit(c)
        }
    }

    /**
     * Registers the listener, prepares the save directory and cast configuration, then posts a
     * connection notification so the listener learns the current state.
     */
    fun onResume(c: Activity, l: Listener) {
        if (null == activeActivity?.get()) activeActivity = WeakReference<Activity?>(c)
        listener = l
        listenerName = c.toString()
        var dirSave = FileUtil.getHomeDirectory(c)
        // Requires a non-null home directory; the !! throws otherwise.
        dirSaveImage = dirSave!! + "hud/"
        dirSaveImage = if (FileUtil.dirExists(c, dirSaveImage)) dirSaveImage else ""
        //load cast destination
        if (hudCastConfig.url.isNullOrBlank()) {
            // hudcast.json sits directly in the home directory. A missing or unparsable file gives
            // an empty configuration, which disables casting and lets the next onResume try again.
            val cfg = File(dirSave + "hudcast.json")
            val cg = if (cfg.exists()) {
                try {
                    Gson().fromJson<HudCastConfig>(
                        cfg.readText(), HudCastConfig::class.java
                    )
                } catch (e: Exception) {
                    HudCastConfig()
                }
            } else HudCastConfig()
            hudCastConfig = cg
        }
        // arg1 carries 1 or 0 for the HUD connection; MyHandler then combines it with the presence
        // of save or cast targets.
        handler.obtainMessage(
            Msg.NOTIFY_LISTENER.value,
            if (isHudConnected()) 1 else 0,
            0
        ).sendToTarget()
    }

    /**
     * Only a pause of the current activity detaches the listener and stops the IMU, so pausing an
     * older activity after a newer one has resumed leaves the newer one untouched.
     */
    fun onPause(c: Activity) {
        if (activeActivity?.get() == c) {
            listener = null
            listenerName = ""
            stopImu()
        }
    }

    /**
     * Coalesces requests: a query already in the queue is not posted twice.
     */
    fun hudQueryConnected() {
        if (!handler.hasMessages(Msg.QUERY_HUD_CONNECTED.value))
            handler.obtainMessage(Msg.QUERY_HUD_CONNECTED.value).sendToTarget();
    }

    /**
     * When a level was known, it is marked for re-applying, so the next connection query pushes
     * the stored level instead of asking the device for it.
     */
    fun hudDisconnected() {
        if (-1 != brightness.get()) brightnessReapply = true
        handler.obtainMessage(Msg.NOTIFY_LISTENER.value, 0, 0).sendToTarget();
    }

    /**
     * Returns whatever requestBrightness returns, or null when unbound; MyHandler ignores the
     * value.
     */
    private fun queryBrightness(): Int? {
        return getUsbService()?.requestBrightness()
    }

    //private functions
    private fun createExplicitFromImplicitIntent(c: Context): Intent? {
        // Retrieve all services that can match the given intent
        val intent = Intent("com.six15.hudservice.SERVICE")
        // Make sure the service exists
        val resolveInfo = c.packageManager?.queryIntentServices(intent, 0)
        // Binding needs an explicit component, so exactly one matching service is required. Zero
        // or several matches return null, and init then does not bind.
        if (null != resolveInfo) when (resolveInfo.size) {
            1 -> {
                // Get component info and create ComponentName
                val serviceInfo = resolveInfo[0].serviceInfo
                val packageName = serviceInfo.packageName
                val className = serviceInfo.name
                val component = ComponentName(packageName, className)

                // Create a new intent. Use the old one for extras and such reuse
                val explicitIntent = Intent(intent)

                // Set the component to be explicit
                explicitIntent.component = component
                return explicitIntent
            }

            0 -> return null
        }

        return null
    }

    /**
     * Used when init was not explicit; otherwise the companion's globalUsbService holds the
     * connection.
     */
    private val instanceUsbService: AtomicReference<UsbService> = AtomicReference<UsbService>()
    private var serviceBound = false

    private fun getUsbService(): UsbService? {
        // The shared global service takes precedence over the per-instance one whenever it is set.
        val globalService = globalUsbService.get(); if (null != globalService) return globalService
        return instanceUsbService.get()
    }

    // An explicit init shares the service connection across all instances
    private fun setUsbService(service: UsbService?) {
        if (explicitInit) {
            globalUsbService.set(service)
            return
        }
        instanceUsbService.set(service)
    }

    /**
     * Every sent frame goes to saveImage, which returns the CRC to compare against the next frame.
     */
    private fun postSendImage(bytes: ByteArray) {
        val timestamp = System.currentTimeMillis()
        crcLastSaveImage = saveImage(crcLastSaveImage, bytes, timestamp)
        // Posted rather than called directly so onImageUpdated runs on the handler's thread.
        if (null != listener) {
            handler.obtainMessage(Msg.HUDIMAGE_LISTENER.value, bytes).sendToTarget()
        }
    }

    /**
     * Only a service that reports isReady is adopted. Otherwise the binding stays open but
     * getUsbService keeps returning null. The callback is registered a second time if the service
     * reports it as not registered.
     */
    private val usbConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val usbService = UsbService.Stub.asInterface(service)
            try {
                if (null != usbService && usbService.isReady()) {
                    usbService.registerCallback(callback)
                    if (!usbService.isCallbackRegistered(callback)) {
                        usbService.registerCallback(callback)
                    }
                    setUsbService(usbService)
                    // Queries the connection at once so brightness and status are requested and
                    // the listener is informed.
                    hudQueryConnected()
                }
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }

        // Losing the service clears the reference and tells the listener it is disconnected.
        override fun onServiceDisconnected(name: ComponentName) {
            setUsbService(null)
            hudDisconnected()
        }
    }

    /**
     * AIDL callbacks arrive on binder threads, so each one only posts a message. The message code
     * is the command byte from the service, which MyHandler decodes with HUD_CommandBYTE.forValue.
     */
    val callback: UsbCallback =
        object : UsbCallback.Stub() {
            @Throws(RemoteException::class)
            override fun onData(type: Byte, jsonString: String) {
                handler.obtainMessage(type.toInt(), jsonString).sendToTarget()

            }

            @Throws(RemoteException::class)
            override fun onInfo(type: Byte, jsonString: String) {
                handler.obtainMessage(type.toInt(), jsonString).sendToTarget()
            }

            @Throws(RemoteException::class)
            override fun onPing(type: Byte, jsonString: String) {
                handler.obtainMessage(type.toInt(), jsonString).sendToTarget()
            }

            @Throws(RemoteException::class)
            override fun onCamera(type: Byte, jsonString: String) {
                handler.obtainMessage(type.toInt(), jsonString).sendToTarget()
            }

            @Throws(RemoteException::class)
            override fun onAudio(type: Byte, jsonString: String) {
                handler.obtainMessage(type.toInt(), jsonString).sendToTarget()
            }

            @Throws(RemoteException::class)
            override fun onDisplay(type: Byte, jsonString: String) {
                handler.obtainMessage(type.toInt(), jsonString).sendToTarget()
            }

            @Throws(RemoteException::class)
            override fun onSettings(type: Byte, jsonString: String) {
                handler.obtainMessage(type.toInt(), jsonString).sendToTarget()
            }

            @Throws(RemoteException::class)
            override fun onImuData(type: Byte, jsonString: String) {
                handler.obtainMessage(type.toInt(), jsonString).sendToTarget()
            }

            @Throws(RemoteException::class)
            override fun onJpeg(data: JpegFrame) {
                // Frames carry no type byte, so fixed command codes are posted for them.
                handler.obtainMessage(HUD_CommandBYTE.HC_JPEG.value.toInt(), data).sendToTarget()
            }

            @Throws(RemoteException::class)
            override fun onImage(data: ImageFrame) {
                handler.obtainMessage(HUD_CommandBYTE.HC_IMAGE.value.toInt(), data).sendToTarget()
            }
        }

    //handling of usb notifications
    private val usbReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // A connected broadcast triggers a coalesced state query; disconnection and refused
        // permission are both treated as disconnected.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (null == intent) return
            when (intent.action) {
                "com.six15.usbservice.USB_CONNECTED" -> hudQueryConnected()
                "com.six15.usbservice.USB_DISCONNECTED", "com.six15.usbservice.USB_PERMISSION_NOT_GRANTED" -> hudDisconnected()
            }
        }
    }

    /**
     * Dispatches service callbacks and internal requests of this instance
     */
    val handler: MyHandler = MyHandler(this)

    /**
     * Sends the frame only when a HUD is connected, but saving, casting and listener notification
     * happen either way. This matches NOTIFY_LISTENER reporting connected when save or cast
     * targets exist. Empty input returns null and does nothing.
     */
    private fun sendByteArray(bytes: ByteArray): ByteArray? {
        if (0 != bytes.size) {
            val timestamp = System.currentTimeMillis()
            if (isHudConnected()) {
                val jpg = JpegFrame();jpg.setData(bytes)
                try {
                    getUsbService()?.sendJpeg(jpg)
                } catch (e: RemoteException) {
                    // A failed remote send is only logged; the frame is still saved and returned.
                    e.printStackTrace()
                }
                timestampLastImageSent = timestamp
            }
            postSendImage(bytes)
            return bytes
        } else return null
    }

    /**
     * Returns the CRC to keep as the last saved frame. It is unchanged when the frame repeats or
     * no filename is produced, 0 when no activity is held, and the new CRC once writing and
     * casting have been attempted, even if they failed.
     */
    private fun saveImage(
        crcLastSaveImage: Long,
        bytes: ByteArray,
        timestamp: Long
    ): Long {
        val activity = activeActivity?.get() ?: return 0L
        val crc = CRC32()
        crc.update(bytes)
        // Identical consecutive frames are neither written nor cast again.
        if (crc.value == crcLastSaveImage) return crcLastSaveImage

        // Millisecond precision in the name keeps frames sent within the same second in separate
        // files.
        val fname = FileUtil.generateTimestampFilename("yyyyMMdd'T'HHmmss.SSS'.jpg'", timestamp)
        if (null != fname && !fname.isBlank()) {
            // Writing needs storage permission and an existing save directory; the cast below
            // depends on neither.
            if (FileUtil.hasWritePermissions(activity) && !dirSaveImage.isBlank()) {
                val fullPath = dirSaveImage + fname

                val fo = try {
                    FileOutputStream(fullPath, false)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                if (null != fo) {
                    try {
                        fo.write(bytes)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        fo.close()
                    }
                }
                // Stamps EXIF date and description into the written file. Failures, including a
                // file missing after a failed write, are only logged.
                try {
                    val exf = ExifInterface(fullPath)
                    val tsf = FileUtil.formatDate("yyyy:MM:dd HH:mm:ss", timestamp)
                    exf.setAttribute("DateTime", tsf)
                    exf.setAttribute("DateTimeOriginal", tsf)
                    exf.setAttribute("ImageDescription", "Acme HUD screen capture")
                    exf.saveAttributes()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Establish HTTP connection
            if (!hudCastConfig.url.isNullOrBlank()) {
                //do push to cast destination
                thread(start = true) {
                    var connection: HttpURLConnection? = null
                    var dos: DataOutputStream? = null
                    val lineEnd = "\r\n"
                    val twoHyphens = "--"
                    // The body is a boundary line, a Content-Disposition part named photo carrying
                    // the filename, a blank line, the JPEG bytes, then the closing boundary with
                    // trailing hyphens.
                    val boundary = "*****"

                    try {
                        // Each frame gets its own thread, so network I/O never blocks the caller;
                        // the url is read from the configuration when the thread runs.
                        val url = URL(hudCastConfig.url)

                        // Open a HTTP connection to the URL
                        connection = url.openConnection() as HttpURLConnection
                        connection.setReadTimeout(15000)
                        connection.setConnectTimeout(15000)
                        connection.setRequestProperty("Content-Type", "multipart/form-data")
                        connection.setUseCaches(false)
                        connection.setDoOutput(true)
                        connection.setRequestMethod("POST")
                        connection.setRequestProperty("Connection", "Keep-Alive")
                        connection.setRequestProperty("Cache-Control", "no-cache")
                        // Replaces the earlier Content-Type with one that names the boundary the
                        // body uses.
                        connection.setRequestProperty(
                            "Content-Type",
                            "multipart/form-data;boundary=$boundary"
                        )
                        connection.setRequestProperty("Description", "Acme HUD screen capture")
                        if (!hudCastConfig.uid.isNullOrBlank())
                            connection.setRequestProperty("UID", hudCastConfig.uid)
                        dos = DataOutputStream(connection.getOutputStream())
                        dos.writeBytes(twoHyphens + boundary + lineEnd)
                        dos.writeBytes("Content-Disposition: form-data; name=\"photo\"; filename=\"" + fname + "\"" + lineEnd + lineEnd)
                        dos.write(bytes)
                        dos.writeBytes(lineEnd)
                        dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd)
                        dos.flush()
                        dos.close()
                        // Read the response
                        val responseCode: Int = connection.getResponseCode()
                        // getResponseCode waits for the server; a response other than 200 is only
                        // logged.
                        if (responseCode != HttpURLConnection.HTTP_OK) {
                            Log.e(
                                "ZebraHud",
                                "Failure (" + connection.getResponseMessage() + ")"
                            )
                        }
                    } catch (e: Exception) {
                        // upload failures are ignored
                    } finally {
                        dos?.close()
                        connection?.disconnect()
                    }
                }
            }
            return crc.value
        }
        return crcLastSaveImage
    }

    /**
     * Applies the scale as equal left and right padding and equal top and bottom padding, taken
     * from dimension resources, on the frame's margin container. At 100 percent the padding is
     * zero. Returns the container, or null when the view lacks it.
     */
    private fun updateScale(context: Context, v: View, scale: HudScale): LinearLayout? {
        val container: LinearLayout? =
            v.findViewById<View?>(R.id.zebra_hud_margin) as LinearLayout?
        if (null == container) return null
        var hudScalePoints = 0
        var hudScalePointsHeight = 0
        when (scale) {
            HudScale.HUD_SCALE_80 -> {
                hudScalePoints = context.resources.getDimensionPixelSize(R.dimen.hud_width80_margin)
                hudScalePointsHeight =
                    context.resources.getDimensionPixelSize(R.dimen.hud_height80_margin)
            }

            HudScale.HUD_SCALE_85 -> {
                hudScalePoints = context.resources.getDimensionPixelSize(R.dimen.hud_width85_margin)
                hudScalePointsHeight =
                    context.resources.getDimensionPixelSize(R.dimen.hud_height85_margin)
            }

            HudScale.HUD_SCALE_90 -> {
                hudScalePoints = context.resources.getDimensionPixelSize(R.dimen.hud_width90_margin)
                hudScalePointsHeight =
                    context.resources.getDimensionPixelSize(R.dimen.hud_height90_margin)
            }

            HudScale.HUD_SCALE_95 -> {
                hudScalePoints = context.resources.getDimensionPixelSize(R.dimen.hud_width95_margin)
                hudScalePointsHeight =
                    context.resources.getDimensionPixelSize(R.dimen.hud_height95_margin)
            }

            HudScale.HUD_SCALE_100 -> {}
        }

        container.setPadding(
            hudScalePoints, hudScalePointsHeight,
            hudScalePoints, hudScalePointsHeight
        )

        return container
    }

    /**
     * Either target makes the listener see a connection even when no HUD is attached.
     */
    private fun isSaveImageOrHudCastEnabled(): Boolean {
        return !dirSaveImage.isBlank() || !hudCastConfig.url.isNullOrBlank()
    }

    /**
     * Internal codes start at 1 shl 12, which is 4096, above the 127 that a Byte command code can
     * reach through toInt, so they never collide with callback messages.
     */
    enum class Msg(val value: Int) {
        MYMESSAGE(1 shl 12),
        /**
         * Shares the value of MYMESSAGE, so 4096 is handled as a connection query.
         */
        QUERY_HUD_CONNECTED(MYMESSAGE.value),
        NOTIFY_LISTENER(MYMESSAGE.value + 1),
        HUDIMAGE_LISTENER(MYMESSAGE.value + 2),
        QUERY_BRIGHTNESS(MYMESSAGE.value + 3);
    }

    //Handle messages from UsbService
    class MyHandler(hud: Hud) : Handler() {
        /**
         * Holds the Hud weakly so queued messages do not keep it alive. Once it is collected,
         * lookups through parent yield null and those branches do nothing, though companion state
         * is still updated.
         */
        private val parent = WeakReference<Hud>(hud)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (null == msg) return


            // Internal codes are checked first; any other code is decoded as a device command.
            if (Msg.QUERY_HUD_CONNECTED.value == msg.what) {
                try {
                    val u: UsbService? = parent.get()?.getUsbService()
                    val hudConnected: Boolean = null != u && u.isHudConnected()
                    if (hudConnected) {
                        // After a reconnect with a known level, the stored level is pushed;
                        // otherwise the device is asked for its current one.
                        if (-1 != brightness.get() && brightnessReapply) parent.get()?.updateBrightness(brightness.get())
                        else parent.get()?.getUsbService()?.requestBrightness() //get current brightness state from the dongle
                        parent.get()?.getUsbService()?.requestStatus() //provoke dongle to send status data
                    }
                    // The outcome is re-posted as NOTIFY_LISTENER, so listener delivery has a
                    // single path.
                    obtainMessage(Msg.NOTIFY_LISTENER.value, if (hudConnected) 1 else 0, 0)
                        .sendToTarget()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (Msg.NOTIFY_LISTENER.value == msg.what) {
                val hudConnected = msg.arg1 > 0
                try {
                    val hasSaveTargets = parent.get()?.isSaveImageOrHudCastEnabled() ?: false
                    // Reports connected when a HUD is connected or when frames can still be saved
                    // or cast.
                    parent.get()?.listener?.onConnected(hudConnected || hasSaveTargets)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (Msg.HUDIMAGE_LISTENER.value == msg.what && null != msg.obj) {
                val bytes = msg.obj as ByteArray
                try {
                    parent.get()?.listener?.onImageUpdated(bytes)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (Msg.QUERY_BRIGHTNESS.value == msg.what) {
                try {
                    parent.get()?.queryBrightness()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Truncates the message code back to the command byte that the callback posted.
                val cmd = HUD_CommandBYTE.forValue(msg.what.toByte())
                when (cmd) {
                    HUD_CommandBYTE.HC_DEV_INFO -> {
                        val data = msg.obj as String
                        try {
                            // A parse failure keeps the previous device info.
                            deviceInfo = Gson().fromJson(
                                data,
                                DeviceInfo::class.java
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    HUD_CommandBYTE.HC_DEV_SETTINGS -> {
                        val data = msg.obj as String
                        try {
                            deviceSettings = Gson().fromJson(
                                data,
                                DeviceSettings::class.java
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Settings that fail to parse end handling here, so
                            // notifyHudConnection is not called.
                            return
                        }
                        try {
                            val _hud = parent.get()
                            val activity = _hud?.activeActivity?.get()
                            // A true result from notifyHudConnection triggers a coalesced
                            // connection query.
                            if (null != activity &&
                                HudVirtualDisplay.notifyHudConnection(
                                    activity,
                                    deviceSettings.connectionMode,
                                    deviceSettings.displayMode
                                )
                            ) {
                                _hud?.hudQueryConnected()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    HUD_CommandBYTE.HC_IMU_DATA -> {
                        val data = msg.obj as String
                        try {
                            // Trimmed before parsing; the parsed data is delivered only while an
                            // IMU listener is set.
                            val imu = Gson().fromJson(
                                data.trim(),
                                ImuData::class.java
                            )
                            parent.get()?.imuListener?.onImuData(imu)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    HUD_CommandBYTE.HC_DISP_BRT -> {
                        val data = msg.obj as String
                        try {
                            val di = Gson().fromJson(data, DisplayInfo::class.java)
                            // Replaces the stored level with the device's report; getBrightness,
                            // hudOn and reconnect handling read it.
                            brightness = AtomicInteger(di.brightness)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    HUD_CommandBYTE.HC_DISP_ON -> {
                        val data = msg.obj as String
                        try {
                            val on = Gson().fromJson(data, DispOn::class.java)
                            // isHudOn reads this, so sendHudView and sendJim turn the display back
                            // on after the device reports it off.
                            displayOn = on.displayOn
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    HUD_CommandBYTE.HC_IMAGE -> {
                        val _hud = parent.get()
                        val _listener = _hud?.listener
                        // Camera frames are converted to a bitmap only when a listener is
                        // registered.
                        if (null != _listener) {
                            val image = msg.obj as ImageFrame
                            val bmp = image.imageBitmap
                            _listener.onCameraCapture(bmp)
                        }
                    }

                    // Heartbeats and unknown commands are ignored.
                    HUD_CommandBYTE.HC_HEART_BEAT -> {}

                    else -> {}
                }
            }
        }
    }


    /**
     * All three calls are made from MyHandler, on the handler's thread.
     */
    interface Listener {
        fun onImageUpdated(image: ByteArray)

        fun onCameraCapture(image: Bitmap)

        /**
         * Also receives true when no HUD is attached but save or cast targets exist.
         */
        fun onConnected(connected: Boolean)
    }

    /**
     * Shared by all instances, so the last writer wins for each value.
     */
    companion object {
        /**
         * Set by the brand check in init and never cleared.
         */
        private var allowed = false
        /**
         * Weak so a view the app drops can be collected; while it lives, setScale redraws it.
         */
        private var activeView: WeakReference<View?>? = null
        private var explicitInit = false
        private var idTheme = 0
        private var brightnessReapply = false
        /**
         * CRC of the last saved frame; it stays 0 until the first save.
         */
        private var crcLastSaveImage: Long = 0
        private val globalUsbService: AtomicReference<UsbService> = AtomicReference<UsbService>()
        private var deviceInfo: DeviceInfo = DeviceInfo()
        /**
         * Stays -1 until the device reports a level; hudOn and reconnect handling skip re-applying
         * while it is -1.
         */
        private var brightness: AtomicInteger = AtomicInteger(-1)
        private var displayOn: Boolean = true
        private var deviceSettings: DeviceSettings = DeviceSettings()
        private var scale = HudScale.HUD_SCALE_100
        private var timestampLastImageSent = System.currentTimeMillis()
    }
}
