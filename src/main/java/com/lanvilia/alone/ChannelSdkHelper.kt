/*
 * Offers channel hooks for login, exit, analytics events and lock state. Only exit does real work:
 * it asks the Xiaomi game center to confirm leaving and closes the app when the user agrees. The
 * other hooks do nothing or return fixed values.
 */
package com.lanvilia.alone

import android.app.Activity
import android.app.Application
import android.content.Context
import com.lanvilia.alone.util.AppUtil
import com.xiaomi.gamecenter.sdk.MiCommplatform
import java.util.HashMap

object ChannelSdkHelper {

    /**
     * Calls the callback at once with success and an empty message, without contacting any channel
     * service.
     */
    fun login(activity: Activity, callback: (Boolean, String) -> Unit) {
        callback.invoke(true, "")
    }

    fun exit(activity: Activity?) {
        if (activity == null) {
            return
        }
        MiCommplatform.getInstance().miAppExit(activity) { code ->
            // 10001: the user confirmed leaving the game
            if (code == 10001) {
                AppUtil.exitApp(activity, true)
            }
        }
    }

    fun onApplicationCreate(application: Application) {
    }

    fun onEvent(context: Context?, key: String, map: HashMap<String, Any>?) {
    }

    fun isSupported(): Boolean {
        return true
    }

    fun setLock(lock: String) {
    }
}
