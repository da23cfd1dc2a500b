/*
 * Resolves the save location under the app's OBB directory.
 */
package com.lanvilia.alone.util

import android.content.Context

object PathUtil {
    /** The engine's save root. */
    fun getSavePath(context: Context): String = context.obbDir.absolutePath + "/res"
}
