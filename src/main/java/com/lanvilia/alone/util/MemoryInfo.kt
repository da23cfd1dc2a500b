/*
 * Reports system-wide memory as locale-formatted size strings; each getter runs a fresh
 * ActivityManager query, so calling both may mix two different snapshots.
 */
package com.lanvilia.alone.util

import android.app.ActivityManager
import android.content.Context
import android.text.format.Formatter

object MemoryInfo {
    private fun read(context: Context) = ActivityManager.MemoryInfo().also {
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
    }

    fun getAvailableMemory(context: Context): String = Formatter.formatFileSize(context, read(context).availMem)

    fun getTotalMemory(context: Context): String = Formatter.formatFileSize(context, read(context).totalMem)
}
