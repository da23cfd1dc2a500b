/*
 * Sets up process-wide state when the app starts. It publishes itself as appContext, installs
 * MultiDex, and initialises privacy, analytics preload and the channel SDK. It then configures
 * CgAntiAddiction and SdkLoginHelper. Anti-addiction page events come back through onPageEvent and
 * become analytics records.
 */
package com.lanvilia.alone

import android.app.Application
import android.content.Context
import android.content.pm.ActivityInfo
import android.util.Log
import androidx.multidex.MultiDex
import com.lanvilia.alone.analytics.Analytics
import com.lanvilia.alone.util.PrivacyManager
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction

class MxApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        appContext = this
        Log.d("MxA", "app重启了")
        MultiDex.install(this)
        PrivacyManager.getInstance().init(this)
        Analytics.preload(this)

        ChannelSdkHelper.onApplicationCreate(this)
        initAntiAddiction()
    }


    /**
     * Full-screen and orientation follow AppConfig: IS_CG_GAME forces landscape and otherwise the
     * screen is portrait, while either flag turns on full-screen. SdkLoginHelper.initSdk runs only
     * after this configuration.
     */
    private fun initAntiAddiction() {
        CgAntiAddiction.getInstance().setGameName("少年宋慈")
            .setFullScreen(AppConfig.IS_CG_GAME || AppConfig.IS_FULL_SCREEN)
            .setNeedAntiAddiction(AppConfig.NEED_ANTIADDICTION)
            .setChannelName("xiaomi")
            .setSourceGindex("YOUR_SOURCE_GINDEX")
            .setPageCallback { type, entry -> onPageEvent(this, type, entry) }
            .setScreenOrientation(if (AppConfig.IS_CG_GAME) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .setSourcePlatFrom(1)
            .setViewStyle(1)
        SdkLoginHelper.initSdk(this)
    }

    /**
     * Only page types "4" to "8" are recorded, each under its own progress_name. Types "4" and "8"
     * also send the entry function as mode, with null becoming an empty string. Any other type,
     * null included, records nothing.
     */
    private fun onPageEvent(app: MxApplication, pageType: String?, entryFunction: String?) {
        when(pageType) {
            "4" -> {
                Analytics.recordEvent(app, "game_progress_event", hashMapOf("type" to pageType, "progress_name" to "register_page_event", "mode" to (entryFunction ?: "")))
            }
            "5" -> {
                Analytics.recordEvent(app, "game_progress_event", hashMapOf("type" to pageType, "progress_name" to "register_success_event"))
            }
            "6" -> {
                Analytics.recordEvent(app, "game_progress_event", hashMapOf("type" to pageType, "progress_name" to "direct_login_page_event"))
            }
            "7" -> {
                Analytics.recordEvent(app, "game_progress_event", hashMapOf("type" to pageType, "progress_name" to "direct_login_success_event"))
            }
            "8" -> {
                Analytics.recordEvent(app, "game_progress_event", hashMapOf("type" to pageType, "progress_name" to "input_login_page_event", "mode" to (entryFunction ?: "")))
            }
        }
    }

    companion object {
        @JvmStatic
        var appContext: Context? = null
            private set
    }
}
