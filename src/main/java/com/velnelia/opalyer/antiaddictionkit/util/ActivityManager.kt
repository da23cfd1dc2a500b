/*
 * Keeps weak references to registered activities so they can be finished one at a time or all at
 * once, and holds the age limit used by the minor checks. Entries are not pruned when an activity
 * is garbage collected, so isOnlyOneActivity also counts cleared references.
 */
package com.velnelia.opalyer.antiaddictionkit.util

import android.app.Activity
import java.lang.ref.WeakReference

object ActivityManager {

    private val activityList = ArrayList<WeakReference<Activity>>()

    fun add(activity: Activity?) {
        activity?.also {
            activityList.add(WeakReference(it))
        }
    }

    fun remove(activity: Activity?) {
        try {
            if (activity != null) {
                var activityReference: WeakReference<Activity>? = null

                // The loop keeps the last matching reference. remove finishes that activity and
                // drops only that entry, and any exception is swallowed.
                for (activityRef in activityList) {
                    if (activity == activityRef.get()) {
                        activityReference = activityRef
                    }
                }

                activityReference?.get()?.also {
                    it.finish()
                }

                if (activityReference != null && activityList.contains(activityReference)) {
                    activityList.remove(activityReference)
                }
            }

        } catch (e: Throwable) {

        }
    }

    fun clear() {
        for (activityRef in activityList) {
            activityRef.get()?.also {
                it.finish()
            }
        }

        activityList.clear()
    }

    fun isOnlyOneActivity() = activityList.size <= 1

    const val LimitAge = 18

}
