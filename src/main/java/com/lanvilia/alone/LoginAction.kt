/*
 * Runs the Xiaomi game-center login as a plain function value and turns the outcome into a
 * listener result: "1" for success, "2" for failure. invoke starts miLogin on the context, which
 * must be an Activity, and the SDK callback goes to handleLoginResult. On code 0 the Mi uid and
 * nickname are stored, then the session is posted to the server. Only a server reply with isOk
 * true and message code 0 counts as success. A shared BooleanRef lets the server callbacks
 * suppress a loading dialog that is scheduled to appear 600 ms later.
 */
package com.lanvilia.alone

import android.app.Activity
import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.lanvilia.alone.net.ApiClient
import com.lanvilia.alone.util.LocalizedMessages
import com.lanvilia.alone.util.PreferenceStore
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult
import com.velnelia.opalyer.antiaddictionkit.util.NetCallback
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper
import com.velnelia.opalyer.antiaddictionkit.util.ToastUtil
import com.velnelia.opalyer.antiaddictionkit.v2.upload.DataReportManager
import com.xiaomi.gamecenter.sdk.MiCommplatform
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo
import kotlin.jvm.internal.Ref

/**
 * Implements () -> Unit so it can be passed wherever a no-argument function is expected.
 * SdkLoginHelper.login hands it to setEntryState, with listener already wrapped in
 * LoginCallbackWrapper.
 */
internal class LoginAction(
        private val context: Context,
        private val listener: ((String) -> Unit)?
) : () -> Unit {

    override fun invoke() {
        // The cast throws ClassCastException if context is not an Activity; in that case no result
        // reaches listener.
        MiCommplatform.getInstance().miLogin(
                context as Activity,
                OnLoginProcessListener { code, miAccountInfo ->
                    handleLoginResult(
                            context,
                            listener,
                            code,
                            miAccountInfo
                    )
                }
        )
    }

    companion object {
        private fun handleLoginResult(context: Context, listener: ((String) -> Unit)?, code: Int, miAccountInfo: MiAccountInfo?) {
            // Code -18006 gives no toast and no listener call. The -12 and -102 branches and every
            // other non-zero code all toast the failure text and send "2", so those branches
            // behave the same.
            when (code) {
                0 -> { //登录成功
                    // The !! assumes the SDK supplies account info with code 0; a null here throws
                    // before anything is stored.
                    val id = miAccountInfo!!.uid
                    val sessionId = miAccountInfo.sessionId
                    // The Mi uid and nickname are saved before the server answers, so they stay
                    // stored even when the server later rejects the login.
                    SdkLoginHelper.saveUserId(context, id.toString())
                    PreferenceStore.putString(context, SdkLoginHelper.userNameKey, miAccountInfo.nikename)
                    // Stays false until onNext or onError sets it. If the reply comes at 400 ms,
                    // the flag is already true when the 600 ms task runs, so no dialog appears. If
                    // it comes at 900 ms, the dialog shows at 600 ms and is dismissed at 900 ms.
                    val isFinishProgress = Ref.BooleanRef()
                    //延迟显示loading，请求已结束则不显示
                    ThreadSwitchHelper.getInstance().doOnUiThread(Runnable { showPendingProgress(isFinishProgress) }, 600)

                    val params = JsonObject()
                    params.addProperty("session", sessionId)
                    params.addProperty("appId", "YOUR_MI_APP_ID")
                    params.addProperty("uid", id)
                    params.addProperty("gindex", "YOUR_GAME_INDEX")
                    params.addProperty("sourcePlatFrom", "1")
                    val json = params.toString()

                    // The TypeToken keeps the generic type BaseResult<LoginResult?> for parsing,
                    // which a plain class literal would lose.
                    ApiClient.post(
                            "apiuser/v1/independent/user/xiaomiLogin",
                            json,
                            object : TypeToken<BaseResult<LoginResult?>?>() {}.type,
                            object : NetCallback<BaseResult<LoginResult?>?>() {
                                override fun onStart() {}
                                // result may be null. The success branch returns early, so every
                                // other case falls through to the failure toast below.
                                override fun onNext(result: BaseResult<LoginResult?>?) {
                                    isFinishProgress.element = true
                                    if (result != null && result.isOk) {
                                        if (result.message != null && result.message?.code == 0) {
                                            DataReportManager.reportData(context, "login_success")
                                            // A missing data or age stores 0, and a missing uid
                                            // stores an empty string under userIdMxKey.
                                            PreferenceStore.putInt(context, SdkLoginHelper.userAgeKey, result.data?.age ?: 0)
                                            PreferenceStore.putString(context, SdkLoginHelper.userIdMxKey, result.data?.uid?.toString()
                                                    ?: "")
                                            (context as? MainActivity)?.setEntryVisibility(true)
                                            // setEntryVisibility(true) above runs only when
                                            // context is a MainActivity, because of the as? cast.
                                            // "1" is the only success signal sent.
                                            listener?.invoke("1")
                                            SdkLoginHelper.getProgressDialog()?.dismissProgress()
                                            return
                                        }
                                    }
                                    // message.context is the server's message text, not an Android
                                    // Context.
                                    ToastUtil.toast(context, LocalizedMessages.getMessage("KEY_OF_LOGIN_FAIL") + ": " + result?.message?.context)
                                    listener?.invoke("2")
                                    SdkLoginHelper.getProgressDialog()?.dismissProgress()
                                }

                                // Transport or parsing failures end here. Setting the flag stops
                                // the delayed dialog from showing if it has not yet appeared.
                                override fun onError(e: Exception?) {
                                    isFinishProgress.element = true
                                    e?.printStackTrace()
                                    ToastUtil.toast(context, LocalizedMessages.getMessage("KEY_OF_LOGIN_FAIL") + ": " + e?.message)
                                    SdkLoginHelper.getProgressDialog()?.dismissProgress()
                                    listener?.invoke("2")
                                }
                            })
                }
                -18006 ->  // 不处理
                { }
                -12 ->  //登录失败
                {
                    ToastUtil.toast(context, LocalizedMessages.getMessage("KEY_OF_LOGIN_FAIL"))
                    listener?.invoke("2")
                }
                -102 ->  //登录失败
                {
                    ToastUtil.toast(context, LocalizedMessages.getMessage("KEY_OF_LOGIN_FAIL"))
                    listener?.invoke("2")
                }
                else ->  //其他错误码均视为登录失败
                {
                    ToastUtil.toast(context, LocalizedMessages.getMessage("KEY_OF_LOGIN_FAIL"))
                    listener?.invoke("2")
                }
            }
        }

        /**
         * Runs on the UI thread after the delay. getProgressDialog returns null until
         * SdkLoginHelper.agreeUserTerms has run, and in that case nothing is shown.
         */
        private fun showPendingProgress(isFinishProgress: Ref.BooleanRef) {
            if (!isFinishProgress.element) {
                SdkLoginHelper.getProgressDialog()?.showProgress()
            }
        }
    }
}
