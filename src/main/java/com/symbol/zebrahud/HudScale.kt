package com.symbol.zebrahud

/**
 * Share of the glasses' screen that HUD content fills, in percent. The margins that shrink it are
 * the hud_width and hud_height dimens of each step.
 */
internal enum class HudScale {
    HUD_SCALE_80,
    HUD_SCALE_85,
    HUD_SCALE_90,
    HUD_SCALE_95,
    HUD_SCALE_100
}
