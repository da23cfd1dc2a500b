/*
 * Sets up the Xiaomi game-center SDK and drives login for MainActivity, keeping account values in
 * PreferenceStore. initSdk registers the app. agreeUserTerms creates the shared progress dialog
 * and reports consent. login wires a LoginAction into the entry view and loads its picture.
 * handleLoginResult stores the Mi uid and nickname, posts the session to the server and, on
 * success, stores the age and server uid. The getters read those values back and turn absent keys
 * into empty strings.
 */
package com.lanvilia.alone

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.lanvilia.alone.bean.AntiAddictionConfigWrapper
import com.lanvilia.alone.net.ApiClient
import com.lanvilia.alone.util.LocalizedMessages
import com.lanvilia.alone.util.PreferenceStore
import com.lanvilia.alone.util.AppUtil
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult
import com.velnelia.opalyer.antiaddictionkit.dialog.ProgressBarDialog
import com.velnelia.opalyer.antiaddictionkit.util.CgGsonUtil
import com.velnelia.opalyer.antiaddictionkit.util.NetCallback
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper
import com.velnelia.opalyer.antiaddictionkit.util.ToastUtil
import com.velnelia.opalyer.antiaddictionkit.v2.upload.DataReportManager
import com.xiaomi.gamecenter.sdk.MiCommplatform
import com.xiaomi.gamecenter.sdk.OnInitProcessListener
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo
import com.xiaomi.gamecenter.sdk.entry.MiAppType
import kotlin.jvm.internal.Ref
import java.io.File
import java.io.IOException

object SdkLoginHelper {

    /**
     * These preference keys are shared with LoginAction, which writes the name, age and server uid
     * under the internal ones. userIdKey is private and is reached only through saveUserId and
     * getSavedUserId.
     */
    private const val userIdKey = "MX_KEY_OF_USER_ID"
    internal const val userIdMxKey = "MX_KEY_OF_USER_ID_MX"
    internal const val userNameKey = "MX_KEY_OF_USER_NAME"
    internal const val userPwdKey = "MX_KEY_OF_USER_PWD"
    internal const val userAgeKey = "MX_KEY_OF_USER_AGE"

    /**
     * Shared by every login path through getProgressDialog. It is null until agreeUserTerms runs
     * and is replaced on each later call.
     */
    private var progressDialog: ProgressBarDialog? = null

    /**
     * Registers the app with the offline app type. The init listener only logs, without checking
     * code or the list, and onMiSplashEnd does nothing.
     */
    fun initSdk(application: Application) {
        val appInfo = MiAppInfo().apply {
            appId = "YOUR_MI_APP_ID"
            appKey = "YOUR_MI_APP_KEY"
            appType = MiAppType.offline
        }
        MiCommplatform.Init(application, appInfo, object : OnInitProcessListener {
            override fun finishInitProcess(list: List<String>?, code: Int) {
                Log.i("Demo", "Init success")
            }

            override fun onMiSplashEnd() {
            }
        })

    }

    /**
     * context must be a MainActivity, or the cast throws before any work is done. The entry is set
     * active with a LoginAction whose listener is wrapped, so in CG builds only success reaches
     * the caller.
     */
    fun login(
            context: Context,
            configJson: String,
            listener: ((String) -> Unit)?
    ) {
        val callbackWrapper = LoginCallbackWrapper(listener)
        (context as MainActivity).setEntryState(true, LoginAction(context, callbackWrapper))
        // CG builds show a bundled drawable on the UI thread. Other builds parse configJson
        // and cache the picture in the background, since that is file work.
        if (AppConfig.IS_CG_GAME) {
            ThreadSwitchHelper.getInstance().doOnUiThread {
                showEntryIcon(context)
            }
        } else {
            ThreadSwitchHelper.getInstance().doInBackGround {
                loadLoginPicture(configJson, context)
            }
        }
    }

    /**
     * Uses the bundled ic_entry drawable; configJson is not read on this path.
     */
    private fun showEntryIcon(context: Context) {
        (context as MainActivity).setEntryImage(R.drawable.ic_entry)
    }

    /**
     * configJson is JSON text, not a path. Only IOException is caught. The drawable is null
     * when the file cannot be decoded, and it is still handed on.
     */
    private fun loadLoginPicture(configJson: String, context: Context) {
        try {
            // 根据配置获取本地图片
            val assetsConfig: AntiAddictionConfigWrapper =
                    CgGsonUtil.fromJson(
                            configJson,
                            AntiAddictionConfigWrapper::class.java
                    )
            // Reads data.loginPicPath from the parsed config, and AppUtil.cachePicture turns it
            // into a path relative to the external files directory. For example, a returned
            // pics/login.png under a files directory /x/files becomes /x/files/pics/login.png.
            val logoPath = assetsConfig.data.loginPicPath
            val path = AppUtil.cachePicture(context, logoPath)
            var drawable = Drawable.createFromPath(
                    context.getExternalFilesDir(null)?.absolutePath + File.separator + path
            )

            // The drawable is built on the background thread and then handed to the UI thread for
            // setEntryDrawable.
            ThreadSwitchHelper.getInstance().doOnUiThread {
                showLoginPicture(context, drawable)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun showLoginPicture(context: Context, drawable: Drawable?) {
        (context as MainActivity).setEntryDrawable(drawable)
    }

    /**
     * Starts the same Mi login as LoginAction but passes listener unwrapped, so the failure code
     * "2" reaches it even in CG builds. configJson is not read.
     */
    fun loginWithXiaomi(context: Activity, configJson: String, listener: ((String) -> Unit)?) {
        MiCommplatform.getInstance().miLogin(context) { code, miAccountInfo ->
            handleLoginResult(context, listener, code, miAccountInfo)
        }
    }

    /**
     * Mirrors LoginAction.handleLoginResult step for step, including the 600 ms delayed dialog and
     * the "1"/"2" results, so a change to one should be made to both.
     */
    private fun handleLoginResult(activity: Activity, listener: ((String) -> Unit)?, code: Int, miAccountInfo: MiAccountInfo?) {
        // Code -18006 is left without a toast or callback; every other non-zero code sends "2".
        when (code) {
            0 -> { //登录成功
                val id = miAccountInfo!!.uid
                val sessionId = miAccountInfo.sessionId
                saveUserId(activity, id.toString())
                PreferenceStore.putString(activity, userNameKey, miAccountInfo.nikename)
                // Set by whichever server callback fires first. The delayed task checks it, so the
                // dialog appears only when the request is still running after 600 ms.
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

                ApiClient.post(
                        "apiuser/v1/independent/user/xiaomiLogin",
                        json,
                        object : TypeToken<BaseResult<LoginResult?>?>() {}.type,
                        object : NetCallback<BaseResult<LoginResult?>?>() {
                            override fun onStart() {}
                            override fun onNext(result: BaseResult<LoginResult?>?) {
                                isFinishProgress.element = true
                                // Success needs all of these: a non-null result, isOk true, a
                                // non-null message and message code 0. Anything else falls through
                                // to the failure toast with the server message text.
                                if (result != null && result.isOk) {
                                    if (result.message != null && result.message?.code == 0) {
                                        DataReportManager.reportData(activity, "login_success")
                                        // Age falls back to 0 and the server uid to an empty
                                        // string, as in LoginAction.
                                        PreferenceStore.putInt(activity, userAgeKey, result.data?.age ?: 0)
                                        PreferenceStore.putString(activity, userIdMxKey, result.data?.uid?.toString()
                                                ?: "")
                                        (activity as? MainActivity)?.setEntryVisibility(true)
                                        listener?.invoke("1")
                                        getProgressDialog()?.dismissProgress()
                                        return
                                    }
                                }
                                ToastUtil.toast(activity, LocalizedMessages.getMessage("KEY_OF_LOGIN_FAIL") + ": " + result?.message?.context)
                                listener?.invoke("2")
                                getProgressDialog()?.dismissProgress()
                            }

                            override fun onError(e: Exception?) {
                                isFinishProgress.element = true
                                e?.printStackTrace()
                                ToastUtil.toast(activity, LocalizedMessages.getMessage("KEY_OF_LOGIN_FAIL") + ": " + e?.message)
                                getProgressDialog()?.dismissProgress()
                                listener?.invoke("2")
                            }
                        })
            }
            -18006 ->  // 不处理
            { }
            -12 ->  //登录失败
            {
                ToastUtil.toast(activity, LocalizedMessages.getMessage("KEY_OF_LOGIN_FAIL"))
                listener?.invoke("2")
            }
            -102 ->  //登录失败
            {
                ToastUtil.toast(activity, LocalizedMessages.getMessage("KEY_OF_LOGIN_FAIL"))
                listener?.invoke("2")
            }
            else ->  //其他错误码均视为登录失败
            {
                ToastUtil.toast(activity, LocalizedMessages.getMessage("KEY_OF_LOGIN_FAIL"))
                listener?.invoke("2")
            }
        }
    }

    /**
     * Stores the Mi uid that getSavedUserId returns; LoginAction also calls this.
     */
    internal fun saveUserId(context: Context, id: String) {
        PreferenceStore.putString(context, userIdKey, id)
    }

    private fun showPendingProgress(isFinishProgress: Ref.BooleanRef) {
        if (!isFinishProgress.element) {
            getProgressDialog()?.showProgress()
        }
    }

    /**
     * activity is not used. The callback runs at once on the calling thread when it is not null.
     */
    fun invokeCallback(activity: Activity, callback: (() -> Unit)?) {
        callback?.invoke()
    }

    /**
     * Must run before login for the delayed progress dialog to appear, since getProgressDialog is
     * null until then. The dialog is created for this activity.
     */
    fun agreeUserTerms(activity: Activity) {
        progressDialog = ProgressBarDialog(activity)
        MiCommplatform.getInstance().onUserAgreed(activity)
    }

    /**
     * These getters pass a possibly null context to PreferenceStore and return an empty string
     * when the key holds nothing.
     */
    fun getSavedUserId(context: Context?): String {
        return PreferenceStore.getString(context, userIdKey) ?: ""
    }

    fun getSavedPassword(context: Context?): String {
        return PreferenceStore.getString(context, userPwdKey) ?: ""
    }

    fun getSavedUserIdMx(context: Context?): String {
        return PreferenceStore.getString(context, userIdMxKey) ?: ""
    }

    fun getSavedUserName(context: Context?): String {
        return PreferenceStore.getString(context, userNameKey) ?: ""
    }

    /**
     * These lifecycle and result hooks have empty bodies, so calling them has no effect.
     */
    fun onWindowFocusChanged(hasFocus: Boolean) {
    }

    fun onResume(activity: Activity) {
    }

    fun onStart(activity: Activity) {
    }

    fun onStop(activity: Activity) {
    }

    fun onActivityPaused(activity: Activity) {
    }

    fun onStatusChanged(agreed: Boolean) {
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun onDestroy(activity: Activity) {
    }

    /**
     * Nullable: callers use ?., so progress calls are skipped when agreeUserTerms has not run.
     */
    internal fun getProgressDialog(): ProgressBarDialog? {
        return progressDialog
    }
}
