// Stand-in for the game engine's file encryption (the engine is not served here): the stand-in
// engine stores plain files, so encoding leaves the bytes as they are.
package com.engine.openglesengine.tool

class EngineEncryption private constructor() {

    fun encodeData(data: ByteArray) {
    }

    companion object {
        private val instance = EngineEncryption()

        @JvmStatic
        fun getInstance() = instance
    }
}
