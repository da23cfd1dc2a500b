// Stand-in for the game engine's surface (the script engine and renderer are not served here): a
// plain view that takes the screen size and calls its ready block once attached, records each script
// it is given, and stops.
package com.engine.openglesengine.main

import android.content.Context
import android.view.View
import com.engine.openglesengine.base.GlobalData

class MySurfaceView(context: Context, private val onReady: () -> Unit) : View(context) {
    val scripts = mutableListOf<String>()
    var renderMode = 0
        private set
    var stopped = false
        private set
    private var ready = false

    fun setRenderMode(mode: Int) {
        renderMode = mode
    }

    fun executeJS(script: String) {
        if (!stopped) scripts.add(script)
    }

    fun stop() {
        stopped = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (ready) return
        ready = true
        GlobalData.screenWidth = resources.displayMetrics.widthPixels
        GlobalData.screenHeight = resources.displayMetrics.heightPixels
        onReady()
    }
}
