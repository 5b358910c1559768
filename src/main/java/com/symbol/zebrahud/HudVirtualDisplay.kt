package com.symbol.zebrahud

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.view.View
import java.io.ByteArrayOutputStream

/**
 * The glasses' screen on the phone: a private virtual display of the HUD's size gives the context
 * HUD views are inflated with and their margins read from, and views are drawn at that size into
 * the JPEG frames sent to the glasses.
 */
internal object HudVirtualDisplay {
    const val WIDTH = 640
    const val HEIGHT = 400
    private const val DPI = 160
    private const val JPEG_QUALITY = 90

    private var virtualDisplay: VirtualDisplay? = null
    private var displayContext: Context? = null
    private var connectionMode: Int? = null
    private var displayMode: Int? = null

    fun getDisplayContext(activity: Activity): Context {
        val app = activity.applicationContext
        val context = displayContext
        // One display per application; a new application (process) gets its own.
        if (null != context && context.applicationContext === app) return context
        virtualDisplay?.release()
        val dm = app.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val vd = dm.createVirtualDisplay("hud", WIDTH, HEIGHT, DPI, null, 0)
        virtualDisplay = vd
        val created = app.createDisplayContext(vd.display)
        displayContext = created
        return created
    }

    /**
     * Lays the view out at the HUD's size and draws it; the JPEG bytes, empty if it could not be
     * encoded.
     */
    fun createJpegFromView(view: View): ByteArray {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, WIDTH, HEIGHT)
        val bmp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        val out = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
        bmp.recycle()
        return out.toByteArray()
    }

    /**
     * Records the glasses' connection and display modes (DeviceSettings); true only when either
     * changed since the last report.
     */
    fun notifyHudConnection(activity: Activity, connectionMode: Int, displayMode: Int): Boolean {
        if (connectionMode == this.connectionMode && displayMode == this.displayMode) return false
        this.connectionMode = connectionMode
        this.displayMode = displayMode
        return true
    }
}
