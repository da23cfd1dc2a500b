/*
 * The anti-addiction switch is read on every call, so turning it off while the timer runs also
 * skips the next stop; start ignores repeats, so extra resumes add no second timer.
 */
package com.velnelia.opalyer.antiaddictionkit.v2.arch

import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.dialog.TimerUtil

/**
 * The game screen's resume starts, and its pause stops, the play-time timer when anti-addiction is on.
 */
object AntiAddictionLifecycleListener {
    fun onResume() {
        if (CgAntiAddiction.getInstance().isNeedAntiAddiction) TimerUtil.start()
    }

    fun onPause() {
        if (CgAntiAddiction.getInstance().isNeedAntiAddiction) TimerUtil.stop()
    }
}
