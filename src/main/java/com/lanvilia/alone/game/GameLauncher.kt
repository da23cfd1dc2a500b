/*
 * Hosts the game engine inside an activity and answers the game script's requests to the native
 * side. initAntiAddiction runs first: it registers the anti-addiction callback, sets the screen
 * orientation and engine paths, prepares folders and renames save files on the IO scope, and then
 * builds the surface view on the main scope. When the surface view's init lambda runs, startEngine
 * installs the SALInterface bridge through setupInteraction, loads js/main.js and calls the
 * script's start function. Most script requests arrive as JSON in SAL_sendMessage, which branches
 * on "type" and stores the JSCallback in a field so that results arriving later reach the right
 * caller. The host activity passes its activity results and login results back through
 * onActivityResult and notifyLoginResult.
 */
package com.lanvilia.alone.game

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.opengl.GLSurfaceView
import android.text.TextUtils
import android.util.Log
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.TestActivity
import com.engine.openglesengine.base.GlobalData
import com.engine.openglesengine.base.JSCallback
import com.engine.openglesengine.main.MySurfaceView
import com.engine.openglesengine.tool.EngineEncryption
import com.engine.openglesengine.tool.FileUtil
import com.engine.sal.InteractionFactory
import com.engine.sal.SALInterface
import com.lanvilia.alone.AppConfig
import com.lanvilia.alone.BillingHelper
import com.lanvilia.alone.ChannelSdkHelper
import com.lanvilia.alone.MainActivity
import com.lanvilia.alone.RewardAdManager
import com.lanvilia.alone.SdkLoginHelper
import com.lanvilia.alone.analytics.Analytics
import com.lanvilia.alone.bean.AntiAddictionConfigWrapper
import com.lanvilia.alone.pay.ShopActivity
import com.lanvilia.alone.tracking.Tracker
import com.lanvilia.alone.util.AppUtil
import com.lanvilia.alone.util.DeviceIdHolder
import com.lanvilia.alone.util.FileHelper
import com.lanvilia.alone.util.LocalizedMessages
import com.lanvilia.alone.util.LogUploader
import com.lanvilia.alone.util.LogUtil
import com.lanvilia.alone.util.PathUtil
import com.lanvilia.alone.web.WebActivity
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.util.AntiAddictionCheckCallback
import com.velnelia.opalyer.antiaddictionkit.util.CgGsonUtil
import com.velnelia.opalyer.antiaddictionkit.util.ScreenUtils
import com.velnelia.opalyer.antiaddictionkit.v2.account.NetRequestManager

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Owns one engine session for the given activity. container receives the surface view and may be
 * null, in which case the view is never attached. The screenWidth and screenHeight arguments only
 * choose landscape or portrait orientation.
 */
class GameLauncher(
    private val activity: AppCompatActivity,
    private val container: FrameLayout?,
    private val screenWidth: Int,
    private val screenHeight: Int
) {
    /**
     * Stays null until the main-scope block in initAntiAddiction builds it; startEngine and the
     * language reload both read it.
     */
    private var surfaceView: MySurfaceView? = null

    //=========== 一系列回调对象 ===========
    private var adCallback: JSCallback? = null
    /**
     * Set on every SAL_sendMessage call, before the message is parsed, so it always holds the most
     * recent message callback.
     */
    private var messageCallback: JSCallback? = null
    /**
     * Holds the callback of the last login request; notifyLoginResult sends its status object
     * here.
     */
    private var statusCallback: JSCallback? = null
    private var mallCallback: JSCallback? = null
    /**
     * Read inside the asynchronous price lookup, so a result goes to whichever price request
     * stored its callback last.
     */
    private var priceCallback: JSCallback? = null
    /**
     * Receives {"state": "1"} or {"state": "0"} from the payment listener set in the
     * buyGoodsFromGoogle branch.
     */
    private var payCallback: JSCallback? = null
    /**
     * The privacy and agreement callbacks are answered in onActivityResult when their request
     * codes come back.
     */
    private var privacyCallback: JSCallback? = null
    private var agreementCallback: JSCallback? = null

    /**
     * Both scopes share this supervisor job, so a failing child does not cancel its siblings, and
     * cancelling the job would stop work on both dispatchers.
     */
    private var job = SupervisorJob()

    private val uiScope = CoroutineScope(job + Dispatchers.Main)
    private val ioScope = CoroutineScope(job + Dispatchers.IO)

    /**
     * These request codes go to WebActivity.start and are matched again in onActivityResult to
     * pick which callback to answer.
     */
    private val privacyRequestCode = 323
    private val agreementRequestCode = 324


    /**
     * 同步写文件，文件已存在时不写入
     */
    private fun writeFile(path: String, fileData: ByteArray, isEnCode: Boolean) {
        // When the file already exists nothing happens, so a second write to the same path is
        // dropped and the first content is kept. Missing parent directories are created first.
        val file = File(path)
        if (!file.exists()) {
            val dir = File(file.parent)
            if (!dir.exists()) {
                dir.mkdirs()
            }

            try {
                file.createNewFile()
                val fs = FileOutputStream(file)
                val dos = DataOutputStream(fs)
                // The encoding call gets the same array that is written on the next line, so any
                // change it makes happens in place before the bytes are written.
                if (isEnCode) EngineEncryption.getInstance().encodeData(fileData)
                dos.write(fileData)
                fs.close()
                dos.close()
            } catch (e: Exception) {
                // Failures are printed and swallowed, so callers get no sign that the write
                // failed.
                e.printStackTrace()
            }
        }
    }

    /*
     * 处理 type 为 mxum 的消息
     */
    private fun handleMxumMessage(msg: String): String {
        // Returns "success" only when the parsed map has type "mxum". Its "data" entry is then
        // sent to Tracker as attributes. Any other message gets the literal string below.
        val map = AppUtil.parseJsonToMap(msg)
        if (map != null && "mxum" == map["type"]) {
            // A "data" value that is not a HashMap makes this cast throw. Inside SAL_sendMessage
            // that exception reaches the outer catch and is returned as {"msg": <exception text>}.
            val data = map["data"] as HashMap<*, *>
            Tracker.sendAttributes(activity, data)
            return "success"
        }
        return "falid"
    }

    //================= 设置交互接口 ================
    private fun setupInteraction() {
        //==================== 设置广告回调 ====================
        RewardAdManager.callback = { _, data ->
            adCallback?.callback(data)
            // 重新设定全屏状态
            if (activity is MainActivity) {
                // Each ad result is forwarded to the callback stored by the latest SAL_showADVideo
                // call. Full screen is then applied again for MainActivity hosts, because the ad
                // may have changed the system UI.
                activity.applyFullScreen()
            }
        }

        //================== 设置js调用java接口 =============
        SALInterface.getInstance().setInteractionObj(object : InteractionFactory {

            //================== 退出方法 ==========
            override fun SAL_exit() {
                // The exit request can come from the engine's thread, so it is moved to the main
                // dispatcher before the app is closed.
                uiScope.launch {
                    AppUtil.exitApp(activity, true)
                }
            }

            override fun SAL_Login(callback: JSCallback?) {
                Log.d("SALGameStart", "调了SAL_Login")
            }

            override fun SAL_openMenu(callback: JSCallback?) {
                println("CG Box, open menu!")
            }

            //============== 分享方法 ============
            override fun SAL_share(title: String, desc: String, callback: JSCallback?) {
                println("CG Box, share!")
            }

            //============== 充值方法 ================
            override fun SAL_recharge() {
                println("CG Box, recharge!")
            }

            override fun SAL_collect(path: String, jsCallback: JSCallback) {

            }

            //============= 错误捕获方法 ===============
            override fun errorCatch(data: String?) {
                // A null payload is ignored. Otherwise the text is logged and also saved as a log
                // file under GlobalData.resPath.
                if (data != null) {
                    LogUtil.error("SAL", data)

                    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val time = dateFormat.format(Date())
                    // The name is "error" plus a timestamp to the second plus ".log". Because
                    // writeFile skips existing files, a second error in the same second is not
                    // saved.
                    val errPath = GlobalData.resPath + "error" + time + ".log"
                    val fileData = data.toByteArray()
                    writeFile(errPath, fileData, false)
                }
            }

            override fun SAL_callInput(data: JSONObject?, callback: JSCallback?) {

            }

            override fun SAL_getSign(sign: String?): String {
                return ""
            }

            //============== 支付接口 ===============
            override fun SAL_payMoney(index: Int, param: JSONObject, callback: JSCallback?) {

            }

            //================ 显示网页方法 ==================
            override fun SAL_openWebView(url: String?, callback: JSCallback?) {

            }

            //============== 拉取广告 ==================
            override fun SAL_showADVideo(adId: String?, callback: JSCallback?): String? {
                // The callback is stored before parsing, so the ad result reaches it through
                // RewardAdManager.callback even if parsing fails.
                adCallback = callback
                return try {
                    // adId carries JSON, not a plain id. A missing key falls back to its own
                    // default: wIndex "", adType "2", offlineTrend "1". For {"wIndex":"5"} the ad
                    // opens with type "2" and trend "1", and "5" is returned.
                    val jsonObject = JSONObject(adId)
                    val wIndex = runCatching { jsonObject.getString("wIndex") }.getOrDefault("")
                    val adType = runCatching { jsonObject.getString("adType") }.getOrDefault("2")
                    val offlineTrend = runCatching { jsonObject.getString("offlineTrend") }.getOrDefault("1")
                    RewardAdManager.openAd(activity, adType, wIndex, offlineTrend)
                    wIndex
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Reached when adId is not valid JSON, including null. The ad still opens with
                    // the fallback type and an empty index, and the method returns whatever openAd
                    // returns.
                    RewardAdManager.openAd(activity, adType = "2", wIndex = "")
                }
            }

            //===================== 本地信息获取 ======================
            override fun SAL_getGameInfo(): JSONObject {
                return JSONObject()
            }

            //================ 玩家信息获取 ===============
            override fun SAL_getUserData(): JSONObject {
                // The returned object has a single key: {"platform":"ANDROID"}.
                var jsonObject: JSONObject? = null

                try {
                    jsonObject = JSONObject()
                    jsonObject.put("platform", "ANDROID")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return jsonObject!!
            }

            //============== 消息传递方法 ，目前是主要方法 =============
            override fun SAL_sendMessage(message: String, callback: JSCallback?) {
                // Any exception thrown in a branch is caught at the end and sent to the callback
                // as {"msg": <exception text>}, so the script still receives a reply.
                try {
                    messageCallback = callback

                    // An empty message gets no reply. A message that cannot be parsed into a map
                    // also returns without calling the callback.
                    if (!TextUtils.isEmpty(message)) {
                        val map = AppUtil.parseJsonToMap(message) ?: return
                        when (map["type"]) {
                            "reloadbylanguage" -> {
                                // The language is saved, the engine view is stopped, TestActivity
                                // is started and this activity is finished, so the game reloads in
                                // a fresh activity. A missing "data" value stores an empty
                                // language.
                                val value = AppUtil.findValue<String>("data", map)
                                LocalizedMessages.setLanguage(value ?: "")
                                // 停止 surfaceView
                                surfaceView?.stop()
                                // 重新启动 TestActivity
                                val reloadIntent = Intent(activity, TestActivity::class.java)
                                activity.startActivity(reloadIntent)
                                activity.finish()
                            }

                            // 调用商城功能
                            "callPlatformMall" -> {
                                // ShopActivity receives messageCallback, which equals this call's
                                // callback because it was stored at the start of SAL_sendMessage.
                                mallCallback = callback
                                ShopActivity.start(activity, messageCallback)
                            }

                            "getPlatformInformation" -> {
                                // Both information requests reply with a fixed number under a key
                                // named after the request type.
                                val jsonObject = JSONObject()
                                jsonObject.put("getPlatformInformation", 306)
                                callback?.callback(jsonObject)
                            }

                            "getTerminalInformation" -> {
                                val jsonObject = JSONObject()
                                jsonObject.put("getTerminalInformation", 1)
                                callback?.callback(jsonObject)
                            }

                            /**
                             * 作用：获取默认的设备id和新设备id
                             * */
                            "getDeviceAndUser" -> {
                                // Builds one reply holding the resolved device id, the analytics
                                // device id and a fixed app version. If reading the analytics id
                                // throws, a fixed fallback text is sent in its place.
                                val jsonObject = JSONObject()
                                jsonObject.put("result", true)

                                jsonObject.put(
                                    "newEquipmentId",
                                    DeviceIdHolder.resolveDeviceId(activity)
                                )
                                //deviceId --- 友盟设备id
                                jsonObject.put(
                                    "deviceId",
                                    runCatching { Analytics.fetchUmengDeviceId(activity) }.getOrElse { "友盟设备ID获取失败" }
                                )
                                jsonObject.put("appVer", "2.5.20221129")

                                // When a user id is already saved, the reply is sent right away.
                                // Otherwise a random user is fetched for this device and logged in
                                // first, and the reply is sent from inside the login callback.
                                var uid = SdkLoginHelper.getSavedUserIdMx(activity)
                                if (TextUtils.isEmpty(uid)) {
                                    val lastDeviceId = DeviceIdHolder.resolveDeviceId(activity)
                                    NetRequestManager.getLaunchRandomUser(
                                        activity,
                                        lastDeviceId
                                    ) {
                                        // The login step runs only when the random-user request
                                        // reports true; the reply is sent from its completion
                                        // callback.
                                        if (it) {
                                            val username =
                                                SdkLoginHelper.getSavedUserName(activity)
                                            val pwd =
                                                SdkLoginHelper.getSavedPassword(activity)
                                            NetRequestManager.launchLogin(
                                                activity,
                                                username,
                                                pwd
                                            ) {
                                                // The id is read again after login, because the
                                                // login call is what saves it.
                                                uid =
                                                    SdkLoginHelper.getSavedUserIdMx(
                                                        activity
                                                    )
                                                jsonObject.put("userId", uid)
                                                callback?.callback(jsonObject)
                                            }
                                        }
                                    }
                                } else {
                                    // The path taken when a saved user id already exists.
                                    jsonObject.put("userId", uid)
                                    callback?.callback(jsonObject)
                                }
                            }
                            "callLogin" -> {
                                // Both login branches store the callback, and their SDK result
                                // goes through notifyLoginResult, which replies {"status":
                                // <result>}.
                                statusCallback = callback
                                Log.d("SALGameStart", "调了callLogin: $message")
                                SdkLoginHelper.login(activity, message) {
                                    notifyLoginResult(it)
                                }
                            }

                            "callLoginOnlyInterface" -> {
                                statusCallback = callback
                                Log.d("SALGameStart", "调了callLoginOnlyInterface: $message")
                                // The second login route passes the raw message to a different
                                // SdkLoginHelper entry point; the result is reported the same way.
                                SdkLoginHelper.loginWithXiaomi(activity, message) {
                                    Log.d("DiffOfLogin", "登录结果回来了")
                                    notifyLoginResult(it)
                                }
                            }

                            // 打开“用户协议”
                            "callOpenUserAgreement" -> {
                                // When the host is not a MainActivity, the activity argument is
                                // null. The callback is only answered from onActivityResult when
                                // agreementRequestCode comes back.
                                agreementCallback = callback
                                WebActivity.start(
                                    activity as? MainActivity,
                                    agreementRequestCode,
                                    "https://service.example/#/Service",
                                    "用户协议"
                                )
                            }

                            // 打开“隐私政策”
                            "callOpenPrivacyPolicy" -> {
                                // The policy page address depends on AppConfig.IS_CG_GAME, and
                                // differs only in its source parameter.
                                privacyCallback = callback
                                WebActivity.start(
                                    activity as? MainActivity,
                                    privacyRequestCode,
                                    if (AppConfig.IS_CG_GAME) {
                                        "https://privacy.example/#/Privacy?source=bj&platform=xiaomi"
                                    } else {
                                        "https://privacy.example/#/Privacy?source=dlb&platform=xiaomi"
                                    },
                                    "隐私政策"
                                )
                            }

                            "callRegisterOnlyInterface" -> {
                                // The whole message is parsed into the wrapper, and its wIndex is
                                // passed to the anti-addiction instance before a random account is
                                // requested. The reply holds the request status together with the
                                // saved user name and password.
                                val antiConfigWrapper =
                                    CgGsonUtil.fromJson(
                                        message,
                                        AntiAddictionConfigWrapper::class.java
                                    )
                                val wrapperData = antiConfigWrapper.data
                                CgAntiAddiction.getInstance().setSourceGindex(wrapperData.getwIndex())
                                val lastDeviceId = DeviceIdHolder.resolveDeviceId(activity)
                                NetRequestManager.getRandomUser(activity, lastDeviceId) {
                                    val jsonObject = JSONObject()
                                    val username =
                                        SdkLoginHelper.getSavedUserName(activity)
                                    val pwd = SdkLoginHelper.getSavedPassword(activity)
                                    jsonObject.put("status", it)
                                    jsonObject.put("userName", username)
                                    jsonObject.put("password", pwd)
                                    callback?.callback(jsonObject)
                                }
                            }

                            //========== 埋点 =============
                            "googleBuryingPoint" -> {
                                // Sends a tracking event to the channel SDK: a missing point code
                                // becomes an empty name, and missing params stay null. The
                                // callback always receives an empty object afterwards.
                                val pointCode = AppUtil.findValue("point_code", map) as String?
                                val pointParams =
                                    AppUtil.findValue("point_params", map) as HashMap<String, Any>?
                                ChannelSdkHelper.onEvent(
                                    activity,
                                    pointCode ?: "",
                                    pointParams
                                )
                                callback?.callback(JSONObject())
                            }

                            // 添加成就
                            "achievementUnlocked" -> {
                                // Failures are swallowed by runCatching, so nothing is returned to
                                // the script then. A missing achievement becomes the text "null"
                                // through the string concatenation.
                                runCatching {
                                    val achievement =
                                        AppUtil.findValue("achievement", map) as String?
                                    ChannelSdkHelper.setLock(achievement + "")
                                    callback?.callback(JSONObject())
                                }
                            }

                            // 根据商品ID获取价格
                            "getPriceByGoodsID" -> {
                                // An empty or null SKU list shows a toast and replies
                                // {"price":"-1"}. A non-empty list that has no matching skuId
                                // sends no reply.
                                priceCallback = callback
                                val goodId = AppUtil.findValue("goodId", map) as String?
                                BillingHelper.requestSkuDetails(activity) {
                                    if (it.isNullOrEmpty()) {
                                        Toast.makeText(
                                            activity,
                                            LocalizedMessages.getMessage("KEY_OF_GOOD_LIST_NULL"),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        priceCallback?.callback(JSONObject().apply {
                                            put("price", "-1")
                                        })
                                    } else {
                                        // The first SKU whose skuId equals goodId wins, and its
                                        // price string is sent as {"price": ...}.
                                        it.find { it.skuId == goodId }
                                            ?.let { skuDetail ->
                                                val jsonObject = JSONObject()
                                                jsonObject.put("price", skuDetail.price)
                                                priceCallback?.callback(jsonObject)
                                            }
                                    }
                                }
                            }

                            // 通过 Google 支付购买商品
                            "buyGoodsFromGoogle" -> {
                                // The payment listener is set before the SKU lookup, so the
                                // purchase started below reports to it. Each result shows msg in a
                                // toast and replies state "1" on success or "0" otherwise.
                                payCallback = callback
                                val goodId = AppUtil.findValue("goodId", map) as String?
                                BillingHelper.setPaymentListener { success, msg ->
                                    try {
                                        // The listener can be called off the main thread, so the
                                        // toast and the callback are posted to the UI thread.
                                        activity.runOnUiThread {
                                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                                            payCallback?.callback(JSONObject().apply {
                                                put("state", if (success) "1" else "0")
                                            })
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                // When the SKU list is empty or has no matching goodId, no
                                // purchase starts and the script gets no reply.
                                BillingHelper.requestSkuDetails(activity) { skuDetailList ->
                                    if (skuDetailList.isNullOrEmpty()) return@requestSkuDetails

                                    val skuDetail = skuDetailList.find { it.skuId == goodId }
                                    if (skuDetail == null) return@requestSkuDetails

                                    BillingHelper.purchaseSku(activity, skuDetail)
                                }
                            }

                            // 打开网址
                            "callJumpUrl" -> {
                                // An empty url opens a fixed page only when target names that one
                                // site; any other target opens nothing. A given url is opened
                                // through ACTION_VIEW.
                                val url = AppUtil.findValue("url", map) as String?
                                val intent = Intent()
                                intent.action = Intent.ACTION_VIEW

                                if (url.isNullOrEmpty()) {
                                    // 没有网址时按目标值打开
                                    val target = AppUtil.findValue("target", map) as String?
                                    if (target == "facebook") {
                                        // 打开facebook
                                        intent.data =
                                            Uri.parse("https://www.facebook.com/examplegame/")
                                        activity.startActivity(intent)
                                    }
                                } else {
                                    // startActivity throws when no app can handle the intent; the
                                    // outer catch then sends the exception text as the reply.
                                    intent.data = Uri.parse(url)
                                    activity.startActivity(intent)
                                }
                            }

                            // 语言传递
                            "language" -> {
                                Log.d("", "")
                                // Only stores the language, with no reload and no reply; an absent
                                // value stores "".
                                val value = AppUtil.findValue<String>("data", map)
                                LocalizedMessages.setLanguage(value ?: "")
                            }

                            "getLanguage" -> {
                                //获取当前语言
                                val currentLanguage = Locale.getDefault().toString()
                                //返回值为 zh-CN、zh-EN、zh-TW、ko 中的其中一个
                                var language = when (currentLanguage) {
                                    "zh_CN_#Hans", Locale.SIMPLIFIED_CHINESE.toString() -> "zh-CN"
                                    "zh_TW", "zh_TW_#Hant", "zh_HK", "zh_HK_#Hant", Locale.TRADITIONAL_CHINESE.toString() -> "zh-TW"
                                    // Locale strings are matched exactly, so "en_US" does not
                                    // equal Locale.ENGLISH ("en") and falls to else. Both give
                                    // "zh-EN". "zh_HK" maps to "zh-TW", and "ko_KR" or "ko" map to
                                    // "ko".
                                    Locale.ENGLISH.toString() -> "zh-EN"
                                    Locale.KOREA.toString(), Locale.KOREAN.toString() -> "ko"
                                    else -> "zh-EN"
                                }
                                Log.d("getLanguage", "当前语言: $language")

                                val jsonObject = JSONObject()
                                jsonObject.put("localLanguage", language)
                                callback?.callback(jsonObject)
                            }

                            "sendSalLog" -> {
                                // Non-empty detailLog text is passed to LogUploader. No reply is
                                // sent either way.
                                val msg = AppUtil.findValue("detailLog", map) as String?
                                Log.d("sendMessage", "salLogMsg: $msg")
                                if (!msg.isNullOrEmpty()) {
                                    LogUploader.writeLog(activity, msg)
                                }
                            }

                            else -> {
                                // 其他情况看是否是 mxum 事件
                                val result = handleMxumMessage(message)
                                // Unknown types reply {"msg": "success"} when handleMxumMessage
                                // accepts the message as type mxum, and its fallback string
                                // otherwise.
                                val jsonObject = JSONObject(mapOf("msg" to result))
                                callback?.callback(jsonObject)
                            }
                        }

                    }
                } catch (e: Exception) {
                    val jsonObject = JSONObject().put("msg", e.toString())
                    callback?.callback(jsonObject)
                }
            }

        })
    }

    /**
     * 启动引擎
     */
    private fun startEngine() {
        // The loading event is sent before the bridge is installed, and the success event after
        // the start script has been executed.
        ChannelSdkHelper.onEvent(
            activity,
            "act_login_loading",
            null
        )

        // The bridge must be installed before any script runs, so that the script's first native
        // calls find an interaction object.
        setupInteraction()

        // 加载 js/main.js 文件内容并执行
        val mJS: String = readAssetText("js/main.js")
        // Needs surfaceView to be assigned already; it is called from the view's own init lambda.
        // If the asset cannot be read, an empty string is executed.
        surfaceView!!.executeJS(mJS)

        // The CG build passes size values to the anti-addiction instance and calls startEngine
        // with the buildGameInfo literal. Other builds call startRun with GlobalData's screen
        // size, not the constructor values. For example, 1080 by 1920 gives "startRun(1080,
        // 1920)".
        val jsScript = if (AppConfig.IS_CG_GAME) {
            val width = 0.0f
            val scaleW = ScreenUtils.getScreenWidth(activity) / width
            val scaleH = ScreenUtils.getScreenHeight(activity) / width

            val gameW = (Math.min(scaleW, scaleH) * 0.0f).toInt()
            val gameH = gameW
            Log.d("SAL_LOG", "$gameW / $gameH")

            CgAntiAddiction.getInstance()
                .setGameWidth(gameW)
                .setGameHeight(gameH)


            "startEngine(${buildGameInfo(gameW * 0, gameH * 0)}, null, '')"
        } else {
            "startRun(${GlobalData.screenWidth}, ${GlobalData.screenHeight})"
        }
        // The chosen script is logged before it runs, so the exact start call appears in the log.
        Log.d("SAL_LOG", jsScript)
        surfaceView!!.executeJS(jsScript)

        ChannelSdkHelper.onEvent(
            activity,
            "act_login_succeed",
            null
        )
    }

    /**
     * 构造游戏传递数据
     * */
    private fun buildGameInfo(canvasWidth: Int, canvasHeight: Int): String {
        // Builds a JavaScript object literal, not strict JSON: keys are unquoted and strings use
        // single quotes. For 0 and 0 the size part reads "canvasWidth: 0,canvasHeight: 0" between
        // the fixed fields.
        val sBuffer = StringBuffer()
        sBuffer
            .append("{")
            .append("index: '803531',")
            .append("q: '32',")
            .append("aGuid: '',")
            .append("aVer: 34")
            .append(",")
            .append("canvasWidth: $canvasWidth")
            .append(",")
            .append("canvasHeight: $canvasHeight")
            .append(",")
            .append("clientVersion: '2.5.20221129'")
            .append(",")
            .append("clientType: 3")
            .append(",")
            .append("testPath: false")
            .append("}")
        return sBuffer.toString()
    }

    /**
     * Reads an asset line by line and adds "\n" after each line, so non-empty text always ends
     * with a newline. Any failure returns an empty string.
     */
    private fun readAssetText(filePath: String): String {
        var reader: InputStreamReader? = null
        var buff: BufferedReader? = null
        return try {
            reader = InputStreamReader(activity.resources.assets.open(filePath))
            buff = BufferedReader(reader)

            val sBuffer = StringBuffer()

            while (true) {
                val line = buff.readLine() ?: break
                sBuffer.append(line).append("\n")
            }

            buff.close()
            reader.close()
            sBuffer.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    //==================== 处理监听回调的方法 ====================
    fun onPause() {
        // Both lifecycle hooks only log; the engine view is not paused or resumed here.
        LogUtil.debug("SALGameStart", "onPause")
    }

    fun onResume() {
        LogUtil.debug("SALGameStart", "onResume")
    }

    /**
     * 防沉迷设置回调接口，并初始化引擎
     * */
    fun initAntiAddiction() {
        // continuePlay reports login status "1" through notifyLoginResult and records a start-game
        // progress event. exit closes the app.
        CgAntiAddiction.getInstance().setCallback(object : AntiAddictionCheckCallback {
            override fun continuePlay() {
                // 继续游戏
                notifyLoginResult("1")

                Analytics.recordEvent(
                    activity,
                    "game_progress_event",
                    hashMapOf(
                        "type" to "2",
                        "progress_name" to "start_game_event",
                    ),
                )
            }

            override fun exit() {
                // 退出游戏
                AppUtil.exitApp(activity, true)
            }
        })

        // Sensor orientation keeps the chosen axis but lets the device flip it. A width greater
        // than the height picks landscape, and equal sizes pick portrait.
        activity.requestedOrientation =
            if (screenWidth > screenHeight) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

        // Engine resources and saves live under the OBB directory. The globals must be set before
        // the directories are created below and before the surface view starts the engine.
        val basePath = activity.obbDir.absolutePath
        GlobalData.resPath = "$basePath/"
        GlobalData.savePath = "$basePath/res/SaveLoad_1/"
        GlobalData.enableTouchSequence = true
        // The save thread is turned on only for builds that are not CG builds.
        if (!AppConfig.IS_CG_GAME) {
            GlobalData.enableSaveThread = true
        }

        GlobalData.commonFromAssets = true

        // Folder creation and save renaming run on the IO dispatcher. The view is built only after
        // they finish, so the engine starts with renamed saves in place.
        ioScope.launch {
            // 创建目录
            FileHelper.createDir(GlobalData.resPath)
            FileHelper.createDir(GlobalData.commonResPath)
            FileHelper.createDir(GlobalData.savePath)
            // 重命名存档文件
            val savePath = PathUtil.getSavePath(activity) + "/SaveLoad_1/"
            // Files starting with "save_" or "auto_save_" get the suffix "_en" unless they already
            // end with it. For example "save_3" becomes "save_3_en", while "auto_save_1_en" and
            // "options" stay unchanged.
            val saveDir = File(savePath)
            if (saveDir.exists()) {
                for (name in saveDir.list()) {
                    val path = savePath + name
                    if ((name.startsWith("save_") || name.startsWith("auto_save_")) && !name.endsWith(
                            "_en"
                        )
                    ) {
                        FileHelper.renameTo(path, "${path}_en")
                    }
                }
            }

            // Views must be created on the main thread, so the surface view is built inside a
            // main-scope launch nested in the IO job.
            uiScope.launch {
                try {
                    // The lambda initialises the file map and then starts the engine. startEngine
                    // uses surfaceView, so it relies on this field being assigned by the time the
                    // lambda runs.
                    surfaceView = MySurfaceView(activity) {
                        FileUtil.getInstance().initMap()
                        startEngine()
                    }
                    // Continuous rendering draws frames all the time, not only when asked. Focus
                    // is requested so that the view receives touch and key input.
                    surfaceView!!.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY)
                    surfaceView!!.isFocusable = true
                    surfaceView!!.requestFocus()
                    container?.addView(surfaceView)
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.error("SALGameStart", e.message!!)
                }
            }

        }
    }

    /**
     * Sends {"status": fromType} to the last login callback. Only the value "1" also calls
     * SdkLoginHelper.onActivityPaused.
     */
    fun notifyLoginResult(fromType: String) {
        val jsonObject = JSONObject()
        jsonObject.put("status", fromType)
        statusCallback?.callback(jsonObject)
        if ("1" == fromType) {
            SdkLoginHelper.onActivityPaused(activity)
        }
    }

    /**
     * Only the two web-page request codes are handled. Their callbacks get an empty object
     * whatever resultCode or data say, and other codes are ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == agreementRequestCode) {
            agreementCallback?.callback(JSONObject())
        } else if (requestCode == privacyRequestCode) {
            privacyCallback?.callback(JSONObject())
        }
    }
}
