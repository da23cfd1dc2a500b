// Stand-in for the store's game-center SDK listeners (see MiCommplatform). Not the real SDK.
package com.xiaomi.gamecenter.sdk

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo

fun interface OnLoginProcessListener {
    fun finishLoginProcess(code: Int, account: MiAccountInfo?)
}

fun interface OnExitListner {
    fun onExit(code: Int)
}

interface OnInitProcessListener {
    fun finishInitProcess(list: List<String>?, code: Int)
    fun onMiSplashEnd()
}
