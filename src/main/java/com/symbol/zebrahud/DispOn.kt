package com.symbol.zebrahud

/**
 * Display power as the glasses report it (HC_DISP_ON).
 */
internal data class DispOn(
    val displayOn: Boolean = false
)
