/*
 * Runs as one tick of a java.util.Timer that limits play time for minors, keeping state across
 * ticks in TimerUtil's shared flag, count and dialog. Once the limit dialog has been shown, the
 * flag makes every later tick return at once. For a saved age from 1 to 17, it counts ticks and
 * refreshes the holiday data from the server every 120 ticks. When DateUtil.canPlay() is false, it
 * shows PlayLimitTipDialog on the UI thread and cancels the timer.
 */
package com.velnelia.opalyer.antiaddictionkit.dialog

import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.util.ActivityManager
import com.velnelia.opalyer.antiaddictionkit.util.DateUtil
import com.velnelia.opalyer.antiaddictionkit.util.Func0
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper
import java.util.Timer
import java.util.TimerTask

internal class TimerUtilStartTimerTask(private val timer: Timer): TimerTask() {
    override fun run() {
        if (TimerUtil.flag) {
            return
        }
        val mCgAntiAddiction = CgAntiAddiction.getInstance()
        val mCurrentActivity = mCgAntiAddiction.activityWeakReference.get()

        val mSaveUserInfo = SharePreferenceUtil.getUserInfo(mCurrentActivity)
        val mAge = mSaveUserInfo?.age

        // Age 0 is treated like a missing age, so those users, like adults, reach the else branch.
        if (mAge != null && mAge < ActivityManager.LimitAge && mAge != 0) {
            if (TimerUtil.count >= 120) {
                TimerUtil.count = 0
                DateUtil.getServiceDate()
            }
            TimerUtil.count++

            if (!DateUtil.canPlay() && mCurrentActivity != null) {
                try {
                    ThreadSwitchHelper.getInstance().doOnUiThread(object : Func0 {
                        override fun call() {
                            TimerUtil.dialog = PlayLimitTipDialog(mCurrentActivity).build()
                            TimerUtil.dialog?.show()
                            TimerUtil.flag = true
                            timer.cancel()
                        }
                    })
                } catch (e: Throwable) {
                    e.toString()
                }
            }
        } else {
            TimerUtil.dialog?.dismiss()
        }
    }
}
