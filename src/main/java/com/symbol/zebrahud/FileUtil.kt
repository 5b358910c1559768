package com.symbol.zebrahud

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Files of the app's home directory: the app's external files directory, where the hud/ folder for
 * saved frames and hudcast.json are placed.
 */
internal object FileUtil {
    /**
     * The home directory ending in "/", or null when external storage is not available.
     */
    fun getHomeDirectory(c: Context): String? {
        val dir = c.getExternalFilesDir(null) ?: return null
        return dir.absolutePath + "/"
    }

    fun dirExists(c: Context, path: String): Boolean {
        return File(path).isDirectory
    }

    fun hasWritePermissions(c: Context): Boolean {
        val home = getHomeDirectory(c) ?: return false
        return File(home).canWrite()
    }

    fun formatDate(pattern: String, timestamp: Long): String {
        return SimpleDateFormat(pattern, Locale.US).format(Date(timestamp))
    }

    fun generateTimestampFilename(pattern: String, timestamp: Long): String? {
        return formatDate(pattern, timestamp)
    }
}
