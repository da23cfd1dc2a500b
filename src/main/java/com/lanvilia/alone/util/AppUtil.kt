/*
 * Parses JSON into nested HashMaps and finds keys in them at any depth, keeps a once-per-day check
 * in shared preferences, and copies a picture into the app's external files folder. It also guards
 * app exit behind two presses. The only state shared between calls is lastExitClickTime, which
 * exitApp reads and updates.
 */
package com.lanvilia.alone.util

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.widget.Toast
import com.engine.openglesengine.tool.FileUtil
import com.lanvilia.alone.analytics.Analytics
import org.json.JSONObject
import java.io.File
import java.util.Calendar

object AppUtil {
    /**
     * Elapsed-realtime value of the last non-forced exit press; it starts at 0, so a first press
     * normally only shows the toast.
     */
    private var lastExitClickTime : Long = 0

    // Searches the map and its nested maps for the key; a value reading "null" counts as absent
    fun <T> findValue(keyToFind: String, map: HashMap<String, *>?): T? {
        // A null map yields null.
        if (map == null) return null

        // Each entry is checked for a direct match before its submap is searched, so a match
        // nested in an earlier entry beats a later top-level match; HashMap iteration order is
        // unspecified.
        for ((key, value) in map) {
            if (key == keyToFind) {
                // A null value also prints as "null", so both nulls and the text "null" in any
                // case are reported as absent.
                if(value.toString().lowercase() == "null") return null
                return runCatching { value as T }.getOrDefault(null)
            }
            if (value is HashMap<*, *>) {
                // Recurses into nested maps, such as the ones parseJsonToMap builds for nested
                // JSON objects.
                @Suppress("UNCHECKED_CAST") val foundValue = findValue<T>(keyToFind, value as HashMap<String, *>?)
                if (foundValue != null) {
                    return foundValue
                }
            }
        }
        return null
    }

    /**
     * Returns true only on the first call of a calendar day and stores that day in preferences, so
     * later calls that day return false.
     */
    fun isFirstEntryToday(): Boolean {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // Calendar.MONTH is zero-based, so March gives 2; only equality with the stored key
        // matters.
        val curTime = "${year}-${month}-${day}"
        val lastEnterTime = PreferenceUtil.getString("MX_ALONE_IS_FIRST_ENTRY_TODAY")
        // With no app context, getString returns "" and putString stores nothing, so every call
        // returns true.
        if(lastEnterTime == curTime) return false
        PreferenceUtil.putString("MX_ALONE_IS_FIRST_ENTRY_TODAY", curTime)
        return true
    }

    /**
     * Nested objects become nested HashMaps, while arrays and JSONObject.NULL are kept as org.json
     * values. NULL prints as "null", which findValue treats as absent; malformed JSON returns
     * null.
     */
    fun parseJsonToMap(jsonString: String): HashMap<String, Any>? {
        try {
            val jObject = JSONObject(jsonString)
            val keysItr = jObject.keys()
            val map = HashMap<String, Any>()
            while (keysItr.hasNext()) {
                val key = keysItr.next()
                var value = jObject[key]
                if (value is JSONObject) {
                    // A nested object that fails to parse drops only that key.
                    value = parseJsonToMap(value.toString()) ?: continue
                }
                map[key] = value
            }
            return map
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return null
        }
    }

    // Without force, the app only exits on a second call within two seconds
    fun exitApp(activity : Activity?, force : Boolean){
        // A null activity does nothing.
        if(activity == null) return
        if(force){
            activity.finish()
            // The analytics session is closed before killProcess ends the process.
            Analytics.finishSession(activity)
            android.os.Process.killProcess(android.os.Process.myPid())
        }else{
            // Example: a press at 10000 ms shows the toast, and a press at 11500 ms (1500 ms
            // later) exits. A press at 12500 ms instead (2500 ms later) shows the toast again and
            // restarts the window.
            if(SystemClock.elapsedRealtime() - lastExitClickTime > 2000){
                Toast.makeText(activity, LocalizedMessages.getMessage("KEY_OF_CLICK_EXIT"), Toast.LENGTH_SHORT).show()
                lastExitClickTime = SystemClock.elapsedRealtime()
            } else {
                lastExitClickTime = SystemClock.elapsedRealtime()
                activity.finish()
                Analytics.finishSession(activity)
                android.os.Process.killProcess(android.os.Process.myPid())
            }
        }

    }

    /**
     * Returns the path relative to the external files folder, and returns it even when no data was
     * read and nothing was saved.
     */
    fun cachePicture(context : Context, picPath : String?) : String{
        if(picPath.isNullOrBlank()) return ""

        // For example, "a/b/c.png" gives "c.png".
        val picName = if(picPath.contains("/")){
            picPath.substringAfterLast("/")
        }else
            picPath

        val data = FileUtil.getInstance().getData(picPath)

        if(data != null && data.isNotEmpty()){
            FileUtil.getInstance().saveFile("${context.getExternalFilesDir(null)?.absolutePath}${File.separator}antiCachePic${File.separator}${picName}", data, false, false)
        }

        return "antiCachePic${File.separator}${picName}"
    }
}
