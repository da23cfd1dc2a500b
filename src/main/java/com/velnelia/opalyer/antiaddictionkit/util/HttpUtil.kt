/*
 * get and post both go through request: onStart runs on the caller's thread, the blocking
 * connection runs on ThreadSwitchHelper's background pool, and onNext or onError is posted to the
 * main thread. Any failure, whether network, status or Gson parsing, arrives as onError.
 */
package com.velnelia.opalyer.antiaddictionkit.util

import android.content.Context
import com.google.gson.Gson
import java.io.IOException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/**
 * Talks to the game server. The system property cg.server sets its root; loopback by default.
 */
object HttpUtil {
    /**
     * A var, so the root can change at runtime; paths are appended directly, so the root needs its
     * trailing slash, as the default has.
     */
    var baseUrl: String = System.getProperty("cg.server") ?: "http://127.0.0.1:8686/"

    private val gson = Gson()

    fun <T> get(path: String, query: String, type: Type, callback: NetCallback<T>) {
        // An empty query leaves no trailing question mark; path p with query a=1 gives p?a=1.
        request("GET", if (query.isEmpty()) path else "$path?$query", null, type, callback)
    }

    fun <T> post(path: String, json: String, type: Type, callback: NetCallback<T>) {
        request("POST", path, json, type, callback)
    }

    /**
     * Joins the pairs as key=value&...; values go as given, so a caller encodes what needs it.
     */
    fun formatQueryData(map: Map<String, String>): String = map.entries.joinToString("&") { "${it.key}=${it.value}" }

    /**
     * Each call returns a new random UUID with its dashes removed, 32 hex digits, so the id is not
     * stable across calls.
     */
    fun generatePhoneId(context: Context): String = UUID.randomUUID().toString().replace("-", "")

    private fun <T> request(method: String, path: String, body: String?, type: Type, callback: NetCallback<T>) {
        callback.onStart()
        val helper = ThreadSwitchHelper.getInstance()
        helper.doInBackGround {
            try {
                val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
                connection.requestMethod = method
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                }
                val status = connection.responseCode
                // Any status other than 200, even 201 or 204, becomes an IOException and so
                // reaches onError.
                if (status != HttpURLConnection.HTTP_OK) throw IOException("HTTP $status")
                val text = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
                // An empty body or a JSON null yields null, which is passed to onNext as it is.
                val result: T? = gson.fromJson(text, type)
                helper.doOnUiThread({ callback.onNext(result) })
            } catch (e: Exception) {
                helper.doOnUiThread({ callback.onError(e) })
            }
        }
    }
}
