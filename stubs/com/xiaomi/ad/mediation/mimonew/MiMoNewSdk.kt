// Stand-in for the store's ad mediation SDK set-up (see MMAdConfig). Not the real SDK.
package com.xiaomi.ad.mediation.mimonew

import android.content.Context
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener

class MIMOAdSdkConfig private constructor(val debug: Boolean, val staging: Boolean) {
    class Builder {
        private var debug = false
        private var staging = false
        fun setDebug(debug: Boolean) = apply { this.debug = debug }
        fun setStaging(staging: Boolean) = apply { this.staging = staging }
        fun build() = MIMOAdSdkConfig(debug, staging)
    }
}

object MiMoNewSdk {
    var appId: String? = null

    /**
     * Always calls onSuccess, while the real SDK's set-up can fail and call onFailed.
     */
    fun init(context: Context, appId: String, appName: String, config: MIMOAdSdkConfig, listener: IMediationConfigInitListener) {
        this.appId = appId
        listener.onSuccess()
    }
}
