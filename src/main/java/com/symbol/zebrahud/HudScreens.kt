package com.symbol.zebrahud

import android.app.Activity
import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView
import com.symbol.zebrahudservice.R

// Ready-made HUD screens. Each is inflated through Hud.createHudView, so it is null without a
// current activity or on a device whose brand is not allowed, and sent with Hud.sendHudView.

/**
 * The bitmap fitted to the HUD.
 */
internal fun hudScreenImage(hud: Hud, bmp: Bitmap?): ByteArray? {
    if (null == bmp) return null
    val view = hud.createHudView(R.layout.hud_screen_image) ?: return null
    view.findViewById<ImageView>(R.id.hud_image)?.setImageBitmap(bmp)
    return hud.sendHudView(view)
}

/**
 * A header, subheader, title and footer screen.
 */
internal fun hudDrawJim(
    activity: Activity, hud: Hud, header: String?, subheader: String?, title: String?, footer: String?
): ByteArray? {
    val view = hud.createHudView(R.layout.hud_screen_jim) ?: return null
    view.findViewById<TextView>(R.id.hud_header)?.text = header
    view.findViewById<TextView>(R.id.hud_subheader)?.text = subheader
    view.findViewById<TextView>(R.id.hud_title)?.text = title
    view.findViewById<TextView>(R.id.hud_footer)?.text = footer
    return hud.sendHudView(view)
}

/**
 * A title above a message.
 */
internal fun hudScreenMessage(hud: Hud, msg: String?, title: String?): ByteArray? {
    val view = hud.createHudView(R.layout.hud_screen_message) ?: return null
    view.findViewById<TextView>(R.id.hud_title)?.text = title
    view.findViewById<TextView>(R.id.hud_message)?.text = msg
    return hud.sendHudView(view)
}

/**
 * Tells the wearer that the application stopped.
 */
internal fun hudScreenAppInterrupted(hud: Hud): ByteArray? {
    val view = hud.createHudView(R.layout.hud_screen_interrupted) ?: return null
    return hud.sendHudView(view)
}
