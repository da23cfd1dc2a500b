// Stand-in for the game engine's script callback (the script engine is not served here).
package com.engine.openglesengine.base

import org.json.JSONObject

fun interface JSCallback {
    fun callback(data: JSONObject)
}
