// Stand-in for the analytics SDK's set-up (not served here): it keeps its settings and a device id it
// made, and sends nothing. Not the real SDK.
package com.umeng.commonsdk

import android.content.Context
import java.util.UUID

object UMConfigure {
    var appKey: String? = null
    var channel: String? = null
    var initialized = false
    var logEnabled = false
        private set
    var processEvent = false
        private set
    var encryptEnabled = false
        private set

    fun preInit(context: Context, appKey: String, channel: String) {
        this.appKey = appKey
        this.channel = channel
    }

    /**
     * Only sets the flag and ignores deviceType and pushSecret, while the real init starts the SDK
     * with them.
     */
    fun init(context: Context, deviceType: Int, pushSecret: String) {
        initialized = true
    }

    fun setLogEnabled(enabled: Boolean) {
        logEnabled = enabled
    }

    fun setProcessEvent(enabled: Boolean) {
        processEvent = enabled
    }

    fun setEncryptEnabled(enabled: Boolean) {
        encryptEnabled = enabled
    }

    /** The device id is made on first use and kept in the stand-in's own preferences. */
    fun getUMIDString(context: Context): String {
        val prefs = context.getSharedPreferences("umeng_stand_in", Context.MODE_PRIVATE)
        return prefs.getString("umid", null) ?: UUID.randomUUID().toString().replace("-", "").also {
            prefs.edit().putString("umid", it).apply()
        }
    }
}
