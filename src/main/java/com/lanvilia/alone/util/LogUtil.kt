/*
 * Thin companion wrapper that forwards debug and error messages to android.util.Log.
 */
package com.lanvilia.alone.util

import android.util.Log

class LogUtil {
    companion object LogPrinter{
        fun debug(tag: String, content: String){
            Log.d(tag, content)
        }

        fun error(tag: String, content: String){
            Log.e(tag, content)
        }
    }
}
