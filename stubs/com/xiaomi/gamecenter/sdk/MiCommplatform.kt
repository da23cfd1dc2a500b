// Stand-in for the store's game-center SDK (a sign-in service that is not served here): it signs in
// from its own account record, kept on the device, and asks before the game exits. Not the real SDK.
package com.xiaomi.gamecenter.sdk

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo
import java.util.UUID
import kotlin.random.Random

class MiCommplatform private constructor(private val application: Application, val appInfo: MiAppInfo) {

    /** Code the next sign-in answers with: 0 signs in, any other code is a failure. Tests may set it. */
    var loginCode = 0

    /** The account record: made once per device and kept in the stand-in's own preferences. */
    private fun account(): MiAccountInfo {
        val prefs = application.getSharedPreferences("mi_game_center", Context.MODE_PRIVATE)
        if (!prefs.contains("uid")) {
            val uid = Random.nextLong(1_000_000_000L, 9_999_999_999L)
            prefs.edit().putLong("uid", uid).putString("nikename", "mi_$uid").apply()
        }
        // The sessionId is a new random UUID on each sign-in and comes from no server, unlike the
        // real SDK, whose session comes from the store's account service.
        return MiAccountInfo(prefs.getLong("uid", 0), UUID.randomUUID().toString(), prefs.getString("nikename", "")!!)
    }

    fun miLogin(activity: Activity, listener: OnLoginProcessListener) {
        val code = loginCode
        val info = if (code == 0) account() else null
        activity.runOnUiThread { listener.finishLoginProcess(code, info) }
    }

    /** Asks the player: leaving answers 10001, staying answers 10000. */
    fun miAppExit(activity: Activity, listener: OnExitListner) {
        AlertDialog.Builder(activity)
            .setMessage("确定要退出游戏吗？")
            .setPositiveButton("退出") { _, _ -> listener.onExit(10001) }
            .setNegativeButton("取消") { _, _ -> listener.onExit(10000) }
            .show()
    }

    /** The stand-in has nothing that waits for the player's consent. */
    fun onUserAgreed(activity: Activity) {
    }

    companion object {
        private var instance: MiCommplatform? = null

        @JvmStatic
        fun Init(application: Application, appInfo: MiAppInfo, listener: OnInitProcessListener) {
            instance = MiCommplatform(application, appInfo)
            listener.finishInitProcess(emptyList(), 0)
        }

        @JvmStatic
        fun getInstance(): MiCommplatform = instance ?: throw IllegalStateException("MiCommplatform.Init was not called")
    }
}
