/*
 * Shows a full-screen blank overlay as a reference-counted loading indicator. Each showProgress()
 * call adds one to loadingCount and shows the dialog. Each dismissProgress() call removes one, and
 * the dialog is dismissed only when the count reaches zero, so calls must be paired. When
 * CgAntiAddiction asks for full screen, showProgress also hides the status and navigation bars
 * after showing.
 */
package com.velnelia.opalyer.antiaddictionkit.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.hhcoco.wangliang.mylibrary.R
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import java.util.concurrent.atomic.AtomicInteger

class WhiteScreenDialog(context: Context) : Dialog(context, R.style.CustomProgressDialog) {

    private val loadingCount = AtomicInteger(0)

    private val loadView by lazy { LayoutInflater.from(context).inflate(R.layout.view_white_screen_dialog, null) }

    private val loadendCount = AtomicInteger(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(loadView)
        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.MATCH_PARENT
        // Assigning flags replaces every existing window flag with FLAG_NOT_TOUCH_MODAL, which
        // lets touches outside this window pass to the windows behind it.
        attributes?.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        window?.attributes = attributes

        setCancelable(false)
        setCanceledOnTouchOutside(false)

    }

    fun dismissProgress() {
        if (loadingCount.decrementAndGet() <= 0) {
            // An extra dismiss drives the count below zero; it is clamped back so that the next
            // show starts again from one.
            if (loadingCount.get() < 0) loadingCount.set(0)
            dismiss()
        }
    }

    fun showProgress() {
        loadingCount.incrementAndGet()
        show()
        if (CgAntiAddiction.getInstance().isNeedFullScreen) {
            window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
                ?.also {
                    val decorView = window?.decorView
                    decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                }
        }
    }
}
