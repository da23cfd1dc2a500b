// Stand-in for the store's ad mediation SDK reward videos (see MMAdConfig): load answers loaded on
// the main thread, and showing runs shown, reward, complete and closed. Not the real SDK.
package com.xiaomi.ad.mediation.rewardvideoad

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.xiaomi.ad.mediation.MMAdConfig
import com.xiaomi.ad.mediation.MMAdError

class MMAdRewardVideo(private val context: Context, val adId: String) {

    interface RewardVideoAdListener {
        fun onRewardVideoAdLoadError(mmAdError: MMAdError)
        fun onRewardVideoAdLoaded(mmRewardVideoAd: MMRewardVideoAd?)
    }

    fun onCreate() {
    }

    /**
     * Never calls onRewardVideoAdLoadError here, while the real SDK fetches the ad and reports
     * failed loads through it.
     */
    fun load(config: MMAdConfig, listener: RewardVideoAdListener) {
        Handler(Looper.getMainLooper()).post { listener.onRewardVideoAdLoaded(MMRewardVideoAd(MMAdReward(config.rewardName, config.rewardCount))) }
    }
}

class MMAdReward(val name: String, val count: Int)

class MMRewardVideoAd(private val reward: MMAdReward) {

    interface RewardVideoAdInteractionListener {
        fun onAdShown(mmRewardVideoAd: MMRewardVideoAd?)
        fun onAdClicked(mmRewardVideoAd: MMRewardVideoAd?)
        fun onAdReward(mmRewardVideoAd: MMRewardVideoAd?, mmAdReward: MMAdReward?)
        fun onAdVideoComplete(mmRewardVideoAd: MMRewardVideoAd?)
        fun onAdVideoSkipped(mmRewardVideoAd: MMRewardVideoAd?)
        fun onAdError(mmRewardVideoAd: MMRewardVideoAd?, mmAdError: MMAdError?)
        fun onAdClosed(mmRewardVideoAd: MMRewardVideoAd?)
    }

    private var listener: RewardVideoAdInteractionListener? = null

    fun setInteractionListener(listener: RewardVideoAdInteractionListener) {
        this.listener = listener
    }

    /**
     * Ignores the activity and plays nothing, while the real SDK shows the video in that activity.
     */
    fun showAd(activity: Activity) {
        listener?.run {
            onAdShown(this@MMRewardVideoAd)
            onAdReward(this@MMRewardVideoAd, reward)
            onAdVideoComplete(this@MMRewardVideoAd)
            onAdClosed(this@MMRewardVideoAd)
        }
    }
}
