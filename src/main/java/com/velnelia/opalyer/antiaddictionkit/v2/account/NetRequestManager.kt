/*
 * Both entry points go through HttpUtil, so server replies arrive on the main thread, where
 * preferences are written and dialogs shown. A random-user fetch stores only the name and
 * password. A direct login stores those plus the uid, saves the whole user as JSON for
 * CgAntiAddiction.getUserId, and records the activity the kit's dialogs use. Pages 5 and 7 are
 * reported only after success, so a failed call leaves 4 or 6 without a follow-up.
 */
package com.velnelia.opalyer.antiaddictionkit.v2.account

import android.app.Activity
import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.lanvilia.alone.SdkLoginHelper
import com.lanvilia.alone.util.PreferenceStore
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult
import com.velnelia.opalyer.antiaddictionkit.dialog.PlayLimitTipDialog
import com.velnelia.opalyer.antiaddictionkit.dialog.RealNameTipDialog
import com.velnelia.opalyer.antiaddictionkit.util.ActivityManager
import com.velnelia.opalyer.antiaddictionkit.util.CgGsonUtil
import com.velnelia.opalyer.antiaddictionkit.util.DateUtil
import com.velnelia.opalyer.antiaddictionkit.util.HttpUtil
import com.velnelia.opalyer.antiaddictionkit.util.NetCallback
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil

/**
 * The kit's accounts on the game server: a random user for this device, and direct login with it.
 * Name, password and server uid are saved where SdkLoginHelper reads them.
 */
object NetRequestManager {

    /**
     * Built once; the TypeToken keeps the generic type, so Gson parses data as a LoginResult
     * instead of a map.
     */
    private val userType = object : TypeToken<BaseResult<LoginResult>>() {}.type

    /** The random user fetched silently at launch. */
    fun getLaunchRandomUser(context: Context, deviceId: String, callback: (Boolean) -> Unit) {
        // Same request as getRandomUser, but with no page reports.
        requestRandomUser(context, deviceId, callback)
    }

    /** Registration: pages 4 (with its mode) and 5 on success. */
    fun getRandomUser(context: Context, deviceId: String, callback: (Boolean) -> Unit) {
        val instance = CgAntiAddiction.getInstance()
        instance.reportPage("4", "random")
        requestRandomUser(context, deviceId) {
            if (it) instance.reportPage("5", null)
            callback(it)
        }
    }

    private fun requestRandomUser(context: Context, deviceId: String, callback: (Boolean) -> Unit) {
        // The deviceId goes into the query as given, without encoding.
        HttpUtil.get("apiuser/v1/independent/user/getRandomUser", HttpUtil.formatQueryData(mapOf("deviceId" to deviceId)), userType,
            object : NetCallback<BaseResult<LoginResult>>() {
                override fun onStart() {}

                override fun onNext(result: BaseResult<LoginResult>?) {
                    val user = result?.data
                    // A transport failure, a non-200 code and a missing data object all count as
                    // failure; message.code is not checked.
                    if (result == null || !result.isOk || user == null) {
                        callback(false)
                        return
                    }
                    // A null name or password removes that key rather than storing null.
                    PreferenceStore.putString(context, SdkLoginHelper.userNameKey, user.userName)
                    PreferenceStore.putString(context, SdkLoginHelper.userPwdKey, user.password)
                    callback(true)
                }

                override fun onError(exception: Exception?) {
                    callback(false)
                }
            })
    }

    /**
     * Direct login, pages 6 and 7 on success. Then the kit checks the user on this activity: no age
     * asks for real-name certification, a minor outside play time gets the limit tip, else play goes on.
     * The callback runs once the request has ended, whatever its outcome.
     */
    fun launchLogin(activity: Activity, userName: String, password: String, callback: () -> Unit) {
        val instance = CgAntiAddiction.getInstance()
        instance.reportPage("6", null)
        // JsonObject escapes the values, so quotes in a password do not break the body.
        val json = JsonObject()
        json.addProperty("userName", userName)
        json.addProperty("password", password)
        HttpUtil.post("apiuser/v1/independent/user/directLogin", json.toString(), userType,
            object : NetCallback<BaseResult<LoginResult>>() {
                override fun onStart() {}

                override fun onNext(result: BaseResult<LoginResult>?) {
                    val user = result?.data
                    if (result != null && result.isOk && user != null) {
                        // The values the caller typed are stored, not the server's, so the saved
                        // name matches what was sent.
                        PreferenceStore.putString(activity, SdkLoginHelper.userNameKey, userName)
                        PreferenceStore.putString(activity, SdkLoginHelper.userPwdKey, password)
                        PreferenceStore.putString(activity, SdkLoginHelper.userIdMxKey, user.uid)
                        // Saved before the checks, so getUserId already sees this user when
                        // dialogs or reports need it.
                        SharePreferenceUtil.updateUserInfo(activity, CgGsonUtil.toJson(user))
                        instance.reportPage("7", null)
                        // Set before any dialog is shown, so the kit's later screens find this
                        // activity.
                        instance.setActivity(activity)
                        // The checks run in order, so age 0 always goes to certification first; if
                        // LimitAge were 18, age 16 outside play time would get the limit tip, and
                        // age 20 would play on.
                        when {
                            user.age == 0 -> RealNameTipDialog(activity, true).build().show()
                            user.age < ActivityManager.LimitAge && !DateUtil.canPlay() -> PlayLimitTipDialog(activity).build().show()
                            else -> instance.callback.continuePlay()
                        }
                    }
                    // On success this runs after the dialog is shown or continuePlay returns.
                    callback()
                }

                override fun onError(exception: Exception?) {
                    callback()
                }
            })
    }
}
