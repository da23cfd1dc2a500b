package com.velnelia.opalyer.antiaddictionkit.util

import android.os.SystemClock

/**
 * 点击事件工具类
 */
object ClickUtil {
    private var preTime: Long = 0

    /**
     * 防抖动
     * @param spaceTime 间隔时间
     */
    @JvmStatic
    @JvmOverloads
    fun isMultiClick(spaceTime: Long = 500): Boolean {
        val curTime = SystemClock.elapsedRealtime()
        val flag = (curTime - preTime) >= 0 && (curTime - preTime) <= spaceTime
        preTime = curTime

        return curTime > 0 && flag
    }
}

/**
 * A click that follows the last one within ClickUtil's window is dropped.
 */
fun android.view.View.setOnUnMultiClickListener(listener: (android.view.View) -> Unit) {
    setOnClickListener { if (!ClickUtil.isMultiClick()) listener(it) }
}
