/*
 * Collects log lines in salLogCache.txt in the external cache through writeLog. uploadLog reads
 * the whole file, wraps it in JSON with the user id and device info, and posts it through
 * ApiClient. On success UploadCallback deletes the file, closes the progress dialog and shows a
 * feedback dialog with the uid; on error the file is kept. progressDialog is shared between
 * uploadLog and the callback.
 */
package com.lanvilia.alone.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.lanvilia.alone.SdkLoginHelper
import com.lanvilia.alone.net.ApiClient
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import com.velnelia.opalyer.antiaddictionkit.dialog.ProgressBarDialog
import com.velnelia.opalyer.antiaddictionkit.util.NetCallback
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper
import java.io.File

object LogUploader {

    private val TAG = "LogUploadUtil"
    /**
     * Reassigned by every uploadLog call, so a callback dismisses whichever dialog was created
     * most recently.
     */
    private var progressDialog: ProgressBarDialog? = null

    class UploadCallback(private val file: File, private val activity: Activity) :
        NetCallback<BaseResult<Any>>() {

        override fun onStart() {

        }

        override fun onNext(t: BaseResult<Any>?) {
            // The file is deleted only after a successful response, so lines survive a failed
            // upload.
            val result = file.delete()
            progressDialog?.dismissProgress()
            Log.d(TAG, "删除结果: $result  上报完成 ${t?.code}")
            // The feedback dialog is posted to the UI thread through ThreadSwitchHelper.
            ThreadSwitchHelper.getInstance().doOnUiThread {
                showFeedbackDialog(activity)
            }
        }

        /**
         * The cache file is left in place here.
         */
        override fun onError(e: Exception?) {
            Log.d(TAG, "上报失败 ${e.toString()}")
            progressDialog?.dismissProgress()
        }

        // Shows the user id so it can be quoted when giving feedback
        private fun showFeedbackDialog(activity: Activity) {
            AlertDialog.Builder(activity).setMessage(
                LocalizedMessages.getMessage("KEY_OF_CLICK_FEEDBACK") + " \n uid: ${
                    SdkLoginHelper.getSavedUserId(
                        activity
                    )
                }"
            ).setPositiveButton(LocalizedMessages.getMessage("KEY_OF_CLICK_SURE")) { dialog, which ->
                dismissDialog(dialog, which)
            }.show()
        }

        private fun dismissDialog(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }

    }

    /**
     * Subclassing TypeToken captures the full BaseResult<Any> type despite erasure, so ApiClient
     * gets the parameterized type.
     */
    class BaseResultType : TypeToken<BaseResult<Any>>()

    fun uploadLog(activity: Activity) {
        progressDialog = ProgressBarDialog(activity)
        /**
         * This is the same file that writeLog fills.
         */
        val file = File(activity.externalCacheDir, "salLogCache.txt")
        progressDialog?.show()
        val log = FileHelper.readFile(file.path)
        /**
         * An unreadable file closes the dialog and returns without any network call.
         */
        if (log == null) {
            progressDialog?.dismissProgress()
            return
        }
        val json = JsonObject()
        json.apply {
            addProperty("independentPlat", "android")
            addProperty("sourcePlatFrom", "1")
            addProperty("logContent", log)
            // Parsed to Int so the JSON holds a number rather than a string.
            addProperty("gindex", "803531".toInt())
            addProperty("uid", SdkLoginHelper.getSavedUserId(activity))
            val availableMemory = MemoryInfo.getAvailableMemory(activity)
            val totalMemory = MemoryInfo.getTotalMemory(activity)
            addProperty(
                "deviceInfo",
                Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL +
                        " " + Build.VERSION.RELEASE +
                        "  可用内存: $availableMemory  总内存: $totalMemory"
            )
        }
        val params = json.toString()
        Log.d(TAG, "上报参数: $params")
        /**
         * The post completes asynchronously, and UploadCallback owns the deletion of the file.
         */
        ApiClient.post(
            "apiuser/v1/independent/user/reportIndependentLog",
            params,
            BaseResultType().type,
            UploadCallback(file, activity)
        )
    }

    /**
     * Creates the cache file if it is missing, then hands the line plus a newline to FileHelper.
     */
    fun writeLog(context: Context, log: String) {
        val file = File(context.externalCacheDir, "salLogCache.txt")
        if (file.exists().not()) {
            file.createNewFile()
        }
        FileHelper.writeFile(file.path, "$log \n")
    }
}
