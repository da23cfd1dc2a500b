/*
 * Handles the events of one rewarded video request started by RewardAdManager. On a load error or
 * a null ad, it marks loading done, dismisses the dialog, shows a toast and reports false with
 * result false. On success it attaches a RewardInteractionListener and shows the ad. That nested
 * listener sets the shared rewarded flag on reward or completion, and when the ad closes it
 * reports true with that flag as the result. Skips and playback errors are only logged.
 */
package com.lanvilia.alone

import android.app.Activity
import android.util.Log
import com.velnelia.opalyer.antiaddictionkit.util.CgGsonUtil
import com.velnelia.opalyer.antiaddictionkit.util.ToastUtil
import com.xiaomi.ad.mediation.MMAdError
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd
import kotlin.jvm.internal.Ref.BooleanRef
import org.json.JSONObject

internal class RewardLoadListener(
        private val loaded : BooleanRef,
        private val activity : Activity,
        private val rewarded : BooleanRef)
    : MMAdRewardVideo.RewardVideoAdListener {

    override fun onRewardVideoAdLoadError(mmAdError: MMAdError) {
        // Set first, so the 600 ms timer in RewardAdManager skips the dialog if it has not fired
        // yet; the dismiss below covers the case where it already has.
        loaded.element = true
        Log.d(RewardAdManager.tag, "onAdFailed: " + CgGsonUtil.toJson(mmAdError))
        val json = JSONObject()
        json.put("result",false)
        json.put("requestCode","")
        RewardAdManager.callback?.invoke(false,json)
        RewardAdManager.progressDialog?.dismissProgress()
        ToastUtil.toast(activity, "广告加载失败")
    }

    override fun onRewardVideoAdLoaded(mmRewardVideoAd: MMRewardVideoAd?) {
        loaded.element = true
        RewardAdManager.progressDialog?.dismissProgress()
        // A load can succeed yet deliver no ad object; that case is treated exactly like a load
        // error.
        if (mmRewardVideoAd != null) {
            val interactionListener =
                RewardInteractionListener(rewarded)
            // 设置交互监听
            mmRewardVideoAd.setInteractionListener(interactionListener)
            mmRewardVideoAd.showAd(this.activity)
        } else {
            val json = JSONObject()
            json.put("result",false)
            json.put("requestCode","")
            RewardAdManager.callback?.invoke(false,json)
            RewardAdManager.progressDialog?.dismissProgress()
            ToastUtil.toast(this.activity, "广告加载失败")
        }
    }


    /**
     * Holds only the flag shared with the request, not the activity, because closing just reports
     * through RewardAdManager.callback.
     */
    class RewardInteractionListener(private val rewarded :BooleanRef)
        : MMRewardVideoAd.RewardVideoAdInteractionListener
    {

        override fun onAdClosed(mmRewardVideoAd: MMRewardVideoAd?) {
            Log.d(RewardAdManager.tag, "onAdClosed")
            val json = JSONObject()
            // For example, a video watched to the end sets the flag through onAdVideoComplete, so
            // the result is true. A video skipped before any reward leaves it false, yet the first
            // callback argument is still true.
            json.put("result",rewarded.element)
            json.put("requestCode","")
            RewardAdManager.callback?.invoke(true,json)
        }

        override fun onAdShown(mmRewardVideoAd: MMRewardVideoAd?) {
            Log.d(RewardAdManager.tag, "onAdShown")
        }

        override fun onAdClicked(mmRewardVideoAd: MMRewardVideoAd?) {
            Log.d(RewardAdManager.tag, "onAdClicked")
        }

        override fun onAdReward(mmRewardVideoAd: MMRewardVideoAd?, mmAdReward: MMAdReward?) {
            rewarded.element = true
            Log.d(RewardAdManager.tag, "onAdReward")
        }

        override fun onAdVideoComplete(mmRewardVideoAd: MMRewardVideoAd?) {
            rewarded.element = true
            Log.d(RewardAdManager.tag, "onAdVideoComplete")
        }

        // A skip does not clear the flag, so a reward granted earlier still counts when the ad
        // closes.
        override fun onAdVideoSkipped(mmRewardVideoAd: MMRewardVideoAd?) {
            Log.d(RewardAdManager.tag, "onAdVideoSkipped")
        }

        override fun onAdError(mmRewardVideoAd: MMRewardVideoAd?, mmAdError: MMAdError?) {
            Log.d(RewardAdManager.tag, "onAdError")
        }



    }

}
