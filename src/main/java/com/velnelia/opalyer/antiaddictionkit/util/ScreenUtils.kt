/*
 * Screen size and dp conversion from display metrics; dp2px rounds to the nearest pixel, so 10 dp
 * at density 2.75 gives 27.5 + 0.5, which is 28.
 */
package com.velnelia.opalyer.antiaddictionkit.util

import android.content.Context

object ScreenUtils {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun dp2px(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
