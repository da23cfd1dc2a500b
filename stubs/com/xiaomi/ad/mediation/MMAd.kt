// Stand-in for the store's ad mediation SDK (an ad service that is not served here): ads load at
// once and play through. Not the real SDK.
package com.xiaomi.ad.mediation

import android.app.Activity

class MMAdConfig {
    var supportDeeplink = false
    var imageHeight = 0
    var imageWidth = 0
    var viewWidth = 0
    var viewHeight = 0
    var rewardCount = 0
    var rewardName = ""
    var userId: String? = null
    internal var activity: Activity? = null

    fun setRewardVideoActivity(activity: Activity) {
        this.activity = activity
    }
}

class MMAdError(val errorCode: Int, val errorMessage: String)
