/*
 * Sends an attribute map to Analytics on a background coroutine and returns "success" at once, so
 * the result never reflects whether the event was recorded.
 */
package com.lanvilia.alone.tracking

import android.content.Context
import com.lanvilia.alone.analytics.Analytics
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.HashMap

class Tracker{
    companion object TrackerCompanion {
        fun sendAttributes(context: Context, attMap: HashMap<*, *>): String {
            GlobalScope.launch {
                Analytics.sendEventMap(context,attMap)
            }.start()
            return "success"
        }
    }
}
