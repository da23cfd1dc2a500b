package com.lanvilia.alone.ads

import android.app.Activity

interface AdOpener {
    /**
     * version defaults to "1" when callers omit it; the result is returned as a String.
     */
    fun openAd(activity: Activity, location: String, type: String, version: String = "1"): String
}
