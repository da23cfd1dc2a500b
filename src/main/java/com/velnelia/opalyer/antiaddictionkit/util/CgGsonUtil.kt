/*
 * One shared Gson instance for kit JSON; it maps by reflection, so the target class's field names
 * are the JSON keys.
 */
package com.velnelia.opalyer.antiaddictionkit.util

import com.google.gson.Gson

object CgGsonUtil {
    private val gson = Gson()

    fun <T> fromJson(json: String?, cls: Class<T>): T = gson.fromJson(json, cls)

    fun toJson(obj: Any?): String = gson.toJson(obj)
}
