/*
 * Wraps the Umeng analytics SDK. preInit registers the app key with the channel read from string
 * resources. init then finishes setup with logging off and process events and encryption on. The
 * remaining methods pass session pause and resume, custom events, process shutdown and the device
 * identifier straight through to UMConfigure and MobclickAgent.
 */
package com.lanvilia.alone

import android.content.Context
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import java.util.HashMap

object UmengHelper {

    fun init(context: Context) {
        UMConfigure.init(context, 1, "")
        UMConfigure.setLogEnabled(false)
        UMConfigure.setProcessEvent(true)
        UMConfigure.setEncryptEnabled(true)
    }

    fun preInit(context: Context) {
        val channel = context.getString(R.string.umeng_channel)
        UMConfigure.preInit(context, "YOUR_UMENG_APP_KEY", channel)
    }

    fun getUmid(context: Context): String {
        return UMConfigure.getUMIDString(context)
    }

    fun onKillProcess(context: Context) {
        MobclickAgent.onKillProcess(context)
    }

    fun onEvent(context: Context, key: String, attMap: HashMap<String, Any>) {
        MobclickAgent.onEventObject(context, key, attMap)
    }

    fun onPause(context: Context) {
        MobclickAgent.onPause(context)
    }

    fun onResume(context: Context) {
        MobclickAgent.onResume(context)
    }
}
