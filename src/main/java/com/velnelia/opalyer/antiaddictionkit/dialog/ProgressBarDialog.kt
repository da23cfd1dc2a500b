/*
 * Shows a full-screen, non-cancelable loading dialog that overlapping requests share, and keeps a
 * count so it stays up until every caller that showed it has asked to hide it. showProgress raises
 * the count and dismissProgress lowers it. Both hand the actual show or dismiss to the UI thread
 * through ThreadSwitchHelper, so either can be called from a network callback. Each show must be
 * paired with one dismiss.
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
import com.velnelia.opalyer.antiaddictionkit.util.Func0
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper
import java.util.concurrent.atomic.AtomicInteger

internal class ProgressBarDialog(context: Context) :
    Dialog(context, R.style.CustomProgressDialog) {

    /**
     * 请求数量
     */
    private val loadingCount = AtomicInteger(0)
    /**
     * 请求结束数量
     */
    private val loadendCount = AtomicInteger(0)

    private val loadView: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.view_progress_dialog, null)
    }

    fun dismissProgress() {
        //当所有请求结束之后才会结束dismiss
        if (loadingCount.decrementAndGet() <= 0) {
            // An unmatched dismiss drives the count to -1. Resetting it to 0 means the next show
            // needs only one dismiss.
            if (loadingCount.get() < 0) {
                loadingCount.set(0)
            }
            ThreadSwitchHelper.getInstance().doOnUiThread(object : Func0 {
                override fun call() {
                    this@ProgressBarDialog.dismiss()
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(loadView)
        val window = window
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        // Assigning flags replaces any flags the window already had. FLAG_NOT_TOUCH_MODAL lets
        // touches outside the dialog's window pass to the windows behind it.
        params?.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        window?.attributes = params
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun showProgress() {
        // The count is raised before the hop to the UI thread, so a dismiss that arrives in the
        // meantime still counts this request.
        loadingCount.getAndIncrement()
        ThreadSwitchHelper.getInstance().doOnUiThread(object : Func0 {
            override fun call() {
                val instance = CgAntiAddiction.getInstance()
                // In full-screen mode the dialog applies the immersive flags, so the status and
                // navigation bars stay hidden while it is up.
                if (instance.isNeedFullScreen) {
                    this@ProgressBarDialog.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    val decorView = this@ProgressBarDialog.window.decorView
                    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                }
                this@ProgressBarDialog.show()
            }
        })
    }

}
