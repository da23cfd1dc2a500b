/*
 * Single shared timer for minors' play time. start and stop are synchronized, and start does
 * nothing while a timer exists, so a second resume never doubles the checks.
 */
package com.velnelia.opalyer.antiaddictionkit.dialog

import java.util.Timer

/**
 * The minors' play-time timer: while it runs, TimerUtilStartTimerTask checks the saved kit user
 * every PERIOD milliseconds. count starts full, so the first run asks the server for the date.
 */
internal object TimerUtil {
    private const val PERIOD = 30_000L

    @Volatile
    var flag = false

    @Volatile
    var count = 120

    @Volatile
    var dialog: PlayLimitTipDialog? = null

    private var timer: Timer? = null

    @Synchronized
    fun start() {
        if (timer != null) return
        // A daemon timer does not keep the process alive by itself.
        val newTimer = Timer(true)
        timer = newTimer
        newTimer.schedule(TimerUtilStartTimerTask(newTimer), 0, PERIOD)
    }

    @Synchronized
    fun stop() {
        timer?.cancel()
        timer = null
    }
}
