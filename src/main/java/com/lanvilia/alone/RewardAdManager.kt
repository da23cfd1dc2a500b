/*
 * Loads and shows rewarded video ads through the Xiaomi mediation SDK and reports the outcome
 * through the shared callback. init must run first: it creates the progress dialog and starts the
 * SDK with a ConfigInitListener. Each openAd call builds a fresh MMAdRewardVideo and
 * RewardLoadListener and shares two flags with them. The loaded flag stops the delayed progress
 * dialog from appearing. The rewarded flag is set during playback and reported when the ad closes.
 */
package com.lanvilia.alone

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.lanvilia.alone.ads.AdOpener
import com.velnelia.opalyer.antiaddictionkit.dialog.ProgressBarDialog
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper
import com.xiaomi.ad.mediation.MMAdConfig
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo
import kotlin.jvm.internal.Ref.BooleanRef
import org.json.JSONObject

object RewardAdManager : AdOpener{
    internal val tag = "DiffOfAdvert"
    /**
     * Stays null until init runs, so the dialog calls here and in RewardLoadListener do nothing
     * before then.
     */
    internal var progressDialog :ProgressBarDialog? = null
    /**
     * Must be set before openAd, or every outcome is dropped. The first argument is false on a
     * load failure and true when the ad closes; the "result" field in the JSON says whether a
     * reward was earned.
     */
    var callback :((Boolean, JSONObject) ->Unit)? = null

    fun attachContext(context: Context){
    }

    /**
     * 初始化
     */
    fun init(activity: AppCompatActivity){
        progressDialog = ProgressBarDialog(activity)
        MiMoNewSdk.init(
            activity, "YOUR_MIMO_APP_ID", "少年宋慈",
            MIMOAdSdkConfig.Builder()
                .setDebug(false)
                .setStaging(false)
                .build(),
            ConfigInitListener()
        );
    }

    private fun loadRewardAd(activity: Activity) {
        // Both flags are new on each call, so one request's state never leaks into the next.
        val rewarded = BooleanRef()
        val loaded = BooleanRef()
        // Show the progress dialog only if the ad has not finished loading within 600 ms
        ThreadSwitchHelper.getInstance().doOnUiThread({
            if(!loaded.element){
                progressDialog?.showProgress()
            }
        }, 600)
        val adListener =
            RewardLoadListener(loaded , activity, rewarded)
        // 构造广告Config
        val config = MMAdConfig()
        config.supportDeeplink = true
        config.imageHeight = 1920
        config.imageWidth = 1080
        config.viewWidth = 1080
        config.viewHeight = 1920
        config.rewardCount = 5
        config.rewardName = ""
        config.userId = SdkLoginHelper.getSavedUserId(activity)
        config.setRewardVideoActivity(activity)

        // 加载激励视频广告
        val mMAdRewardVideo = MMAdRewardVideo(activity, "YOUR_REWARD_VIDEO_AD_ID")

        mMAdRewardVideo.onCreate()
        mMAdRewardVideo.load(config, adListener)
    }

    /**
     * adType and offlineTrend are ignored and wIndex comes back unchanged; the ad outcome
     * arrives later through callback.
     */
    override fun openAd(activity: Activity, adType:String, wIndex:String, offlineTrend:String): String {
        loadRewardAd(activity)
        return wIndex
    }
}
