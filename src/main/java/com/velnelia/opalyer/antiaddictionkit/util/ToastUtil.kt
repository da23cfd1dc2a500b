/*
 * Shows a short toast; with a null context it returns without showing anything.
 */
package com.velnelia.opalyer.antiaddictionkit.util

import android.content.Context
import android.widget.Toast

object ToastUtil {
    fun toast(context: Context?, message: String?) {
        context ?: return
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
