/*
 * Thin pass-through to HttpUtil.post, with the same threading: onStart runs on the caller's
 * thread, and the parsed reply or the error arrives on the main thread.
 */
package com.lanvilia.alone.net

import com.velnelia.opalyer.antiaddictionkit.util.HttpUtil
import com.velnelia.opalyer.antiaddictionkit.util.NetCallback
import java.lang.reflect.Type

/**
 * JSON POSTs to the game server, at the root HttpUtil is set to; the reply is parsed by Gson as type.
 */
object ApiClient {
    fun <T> post(path: String, json: String, type: Type, callback: NetCallback<T>) {
        HttpUtil.post(path, json, type, callback)
    }
}
