// Stand-in for the game engine's settings (the script engine and renderer are not served here).
package com.engine.openglesengine.base

object GlobalData {
    var resPath = ""
    var savePath = ""
    var commonResPath = ""
    var enableTouchSequence = false
    var enableSaveThread = false
    var commonFromAssets = false
    var screenWidth = 0
    var screenHeight = 0
}
