/*
 * Fire-and-forget reporting: reportData builds a JSON body from the event, the saved kit user's
 * uid (empty when there is none) and the configured gindex and channel, then posts it. The outcome
 * only goes to logcat, so failures never reach the caller.
 */
package com.velnelia.opalyer.antiaddictionkit.v2.upload

import android.content.Context
import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import com.velnelia.opalyer.antiaddictionkit.util.HttpUtil
import com.velnelia.opalyer.antiaddictionkit.util.NetCallback

/**
 * Sends one named event, with the kit user and game, to the server; the answer is only logged.
 */
object DataReportManager {
    fun reportData(context: Context, event: String) {
        val instance = CgAntiAddiction.getInstance()
        val json = JsonObject()
        json.addProperty("event", event)
        json.addProperty("uid", instance.getUserId(context))
        // addProperty with a null string writes a JSON null, so an unset gindex or channel still
        // sends its key.
        json.addProperty("gindex", instance.sourceGindex)
        json.addProperty("channel", instance.channelName)
        // The TypeToken is built on each call; Any lets Gson parse data without a fixed shape.
        HttpUtil.post("apiuser/v1/independent/user/reportData", json.toString(), object : TypeToken<BaseResult<Any>>() {}.type,
            object : NetCallback<BaseResult<Any>>() {
                override fun onStart() {}

                override fun onNext(result: BaseResult<Any>?) {
                    Log.d("DataReportManager", "$event: ${result?.code}")
                }

                override fun onError(exception: Exception?) {
                    Log.d("DataReportManager", "$event: $exception")
                }
            })
    }
}
