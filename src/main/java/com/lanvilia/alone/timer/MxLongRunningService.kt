/*
 * Cannot be bound, since onBind returns null, so it works only when started; every start command
 * returns the same sticky mode and never reads the intent.
 */
package com.lanvilia.alone.timer

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Keeps the game's process alive while it runs; the system restarts it if it is killed.
 */
class MxLongRunningService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY
}
