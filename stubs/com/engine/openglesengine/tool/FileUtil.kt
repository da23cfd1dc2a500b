// Stand-in for the game engine's file access (the engine is not served here): reads and saves files.
package com.engine.openglesengine.tool

import com.engine.openglesengine.base.GlobalData
import java.io.File

class FileUtil private constructor() {

    /** The engine indexes its packed resources here; the stand-in reads plain files and has none. */
    fun initMap() {
    }

    /** A path is read as it stands, else under the engine's resPath; null when neither exists. */
    fun getData(path: String): ByteArray? =
        listOf(File(path), File(GlobalData.resPath, path)).firstOrNull { it.isFile }?.readBytes()

    fun saveFile(path: String, data: ByteArray, encode: Boolean, append: Boolean) {
        val file = File(path)
        file.parentFile?.mkdirs()
        if (encode) EngineEncryption.getInstance().encodeData(data)
        if (append) file.appendBytes(data) else file.writeBytes(data)
    }

    companion object {
        private val instance = FileUtil()

        @JvmStatic
        fun getInstance() = instance
    }
}
