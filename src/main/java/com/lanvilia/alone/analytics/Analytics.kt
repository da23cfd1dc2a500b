/*
 * Wraps UmengHelper in a companion object so callers can initialize the SDK, record events, track
 * resume and pause, and end the session without using the helper directly. sendEventMap is the
 * map-based entry point: it takes the event name out of the map and passes the rest to
 * recordEvent.
 */
package com.lanvilia.alone.analytics

import android.content.Context
import com.lanvilia.alone.UmengHelper
import com.lanvilia.alone.util.LogUtil
import java.util.HashMap

class Analytics {
    companion object AnalyticsCompanion{
        fun getSdkName():String{
            return "MxUmeng"
        }
        fun getEventNameKey():String {
            return "event_name"
        }
        fun fetchUmengDeviceId(context: Context):String{
            return UmengHelper.getUmid(context)
        }

        fun initialize(appContext: Context) {
            UmengHelper.init(appContext)
        }


        fun finishSession(context: Context) {
            UmengHelper.onKillProcess(context)
        }

        fun recordEvent(context: Context, key: String, attMap: HashMap<String, Any>) {
            UmengHelper.onEvent(context, key, attMap)
        }

        /**
         * Removes the event_name entry from the caller's own map before recording. A missing name
         * returns the empty-name message, a name that is not a String returns "key error", and any
         * exception is logged and returned as text.
         */
        fun sendEventMap(context: Context, attMap: HashMap<*, *>): String {
            try {
                val eventName = attMap[getEventNameKey()]
                attMap.remove(getEventNameKey())

                if (null == eventName) {
                    return "${getEventNameKey()} is etmpty"
                } else {
                    if (eventName is String) {
                        recordEvent(context, eventName, attMap as HashMap<String,Any>)
                    } else {
                        return "key error"
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.error(getSdkName(), e.toString())
                return "error" + e
            }
            return "success"
        }



        fun onResume(context: Context){
            UmengHelper.onResume(context)
        }

        fun onPause(context: Context){
            UmengHelper.onPause(context)
        }
        fun preload(appContext: Context) {
            UmengHelper.preInit(appContext)
        }
    }
}
