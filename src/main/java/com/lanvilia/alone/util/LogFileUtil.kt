/*
 * Writes a text into one fixed file under the external storage root on a background thread,
 * replacing whatever the file held before.
 */
package com.lanvilia.alone.util

import android.content.Context
import android.os.Environment
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import kotlin.concurrent.thread

object LogFileUtil {

    private val TAG = "TestEnhanceUtil"

    // Overwrites muxi_log.txt on external storage with the given text on a background thread
    fun writeLog(context: Context, log: String?){
        // A null log does nothing.
        if(log == null) return
        // Each call starts a new thread, so writes are not ordered relative to each other or to
        // the caller.
        thread{
            try {
                var path = ""
                val s_sdcardPath = Environment.getExternalStorageDirectory().absolutePath
                path += s_sdcardPath
                // The result is <external root>/1//muxi_log.txt, and File collapses the doubled
                // separator.
                path += File.separator + "1" + File.separator
                path += "/muxi_log.txt"

                val file = File(path)
                file.parentFile?.mkdirs()
                if(!file.exists()){ file.createNewFile()}
                Log.d(TAG, "file$path")

                val bytes = log.toByteArray(Charsets.UTF_8)
                // FileOutputStream without append truncates the file, so only the latest text is
                // kept.
                val fos = FileOutputStream(file)
                fos.write(bytes)
                fos.close()
            }catch (e:Throwable){
                e.printStackTrace()
                Log.d(TAG, "file$e")
            }
        }

    }
}
