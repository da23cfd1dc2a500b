// Stand-in for the store's ad mediation SDK (see MMAdConfig). Not the real SDK.
package com.xiaomi.ad.mediation.internal.config

interface IMediationConfigInitListener {
    fun onSuccess()
    fun onFailed(errorCode: Int)
}
