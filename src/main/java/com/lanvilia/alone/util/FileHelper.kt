/*
 * Thin java.io.File wrappers: createDir drops the mkdirs result, and renameTo reports failure only
 * by returning false.
 */
package com.lanvilia.alone.util

import java.io.File

object FileHelper {
    fun createDir(path: String) {
        File(path).mkdirs()
    }

    fun renameTo(path: String, newPath: String): Boolean = File(path).renameTo(File(newPath))

    /** The file's text, or null when it does not exist. */
    fun readFile(path: String): String? = File(path).takeIf { it.isFile }?.readText()

    /** Appends text to the file. */
    fun writeFile(path: String, text: String) {
        // Creates the file when it is absent, so repeated calls accumulate text.
        File(path).appendText(text)
    }
}
