package com.symbol.zebrahud

/**
 * Cast destination read from hudcast.json in the home directory: every new frame is posted to url,
 * with uid sent in the UID header when set.
 */
internal data class HudCastConfig(
    val url: String? = null,
    val uid: String? = null
)
