package com.lanvilia.alone.ads

import android.app.Activity

interface AdOpener {
    /**
     * offlineTrend defaults to "1" when callers omit it; the result is returned as a String.
     */
    fun openAd(activity: Activity, adType: String, wIndex: String, offlineTrend: String = "1"): String
}
