package com.symbol.zebrahud

/**
 * Device brands Hud works on: Hud.init matches each entry as a case-sensitive substring of
 * Build.BRAND.
 */
internal val ALLOWED_BRANDS = listOf("Acme")

object ZebraHud {
    /**
     * Receives the samples the glasses report while the IMU runs (Hud.startImu).
     */
    interface ImuListener {
        fun onImuData(imu: ImuData)
    }

    /**
     * NORMAL shows the frames sent to the glasses; SCREEN_MIRRORING has the glasses mirror the
     * screen instead.
     */
    enum class OperationMode {
        NORMAL,
        SCREEN_MIRRORING
    }
}
