package com.symbol.zebrahud

/**
 * One IMU sample of the glasses as they report it (HC_IMU_DATA): the time in milliseconds, the
 * accelerometer and the gyroscope, each x, y, z.
 */
class ImuData(
    val timestamp: Long = 0,
    val accel: FloatArray? = null,
    val gyro: FloatArray? = null
)
