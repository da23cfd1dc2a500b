/*
 * Process-wide helper: a cached pool creates threads on demand and reuses idle ones for background
 * work, and main-thread posts go through the main Looper.
 */
package com.velnelia.opalyer.antiaddictionkit.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * Posts work to the main thread (optionally after a delay) or runs it on a background thread.
 */
class ThreadSwitchHelper private constructor() {

    private val background = Executors.newCachedThreadPool()

    fun doOnUiThread(runnable: Runnable, delayMillis: Long) {
        // Each call makes a new Handler, but all of them share the main looper's queue, so posts
        // with equal delays run in order.
        Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis)
    }

    fun doOnUiThread(runnable: Runnable) {
        doOnUiThread(runnable, 0)
    }

    fun doOnUiThread(func: Func0) {
        doOnUiThread(Runnable { func.call() })
    }

    fun doInBackGround(runnable: Runnable) {
        background.execute(runnable)
    }

    companion object {
        private val instance = ThreadSwitchHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
