/*
 * Wraps one private SharedPreferences file with getters and setters that tolerate null; writes use
 * apply, so they reach memory at once and disk later.
 */
package com.lanvilia.alone.util

import android.content.Context

/**
 * The app's settings, in one SharedPreferences file. A null context reads defaults and writes nothing.
 */
object PreferenceStore {
    private const val NAME = "MX_PREFERENCE_STORE"

    private fun preferences(context: Context?) = context?.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /**
     * A key that was never written also reads false.
     */
    fun getBoolean(context: Context?, key: String): Boolean = preferences(context)?.getBoolean(key, false) ?: false

    fun putBoolean(context: Context?, key: String, value: Boolean) {
        preferences(context)?.edit()?.putBoolean(key, value)?.apply()
    }

    fun getString(context: Context?, key: String, defaultValue: String? = null): String? =
        preferences(context)?.getString(key, defaultValue) ?: defaultValue

    fun putString(context: Context?, key: String, value: String?) {
        // Putting null removes the key, so later reads return the caller's default.
        preferences(context)?.edit()?.putString(key, value)?.apply()
    }

    fun putInt(context: Context?, key: String, value: Int) {
        preferences(context)?.edit()?.putInt(key, value)?.apply()
    }
}
