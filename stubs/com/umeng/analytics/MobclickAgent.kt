// Stand-in for the analytics SDK's event agent (not served here): it keeps the events and session
// steps it is given, and sends nothing. Not the real SDK.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    val events = mutableListOf<Pair<String, Map<String, Any>>>()
    val sessions = mutableListOf<String>()

    fun onEventObject(context: Context, key: String, map: Map<String, Any>) {
        events.add(key to HashMap(map))
    }

    fun onResume(context: Context) {
        sessions.add("resume " + context.javaClass.simpleName)
    }

    fun onPause(context: Context) {
        sessions.add("pause " + context.javaClass.simpleName)
    }

    fun onKillProcess(context: Context) {
        sessions.add("kill")
    }
}
