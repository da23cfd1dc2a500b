/*
 * Receives the result of the ad mediation SDK's setup and only logs success or failure under
 * RewardAdManager's tag, ignoring the error code.
 */
package com.lanvilia.alone

import android.util.Log
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener

internal class ConfigInitListener : IMediationConfigInitListener {


    override fun onFailed(errorCode: Int) {
        Log.d(RewardAdManager.tag, "加载失败")
    }

    override fun onSuccess() {
        Log.d(RewardAdManager.tag, "加载成功")
    }
}
