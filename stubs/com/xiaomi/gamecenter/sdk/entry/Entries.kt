// Stand-in for the store's game-center SDK data classes (see MiCommplatform). Not the real SDK.
package com.xiaomi.gamecenter.sdk.entry

class MiAccountInfo(val uid: Long, val sessionId: String, val nikename: String)

class MiAppInfo {
    var appId: String? = null
    var appKey: String? = null
    var appType: MiAppType? = null
}

enum class MiAppType { offline, online }
