/*
 * Stores the kit user as one JSON string in a private preferences file; launchLogin writes it and
 * getUserId reads it back.
 */
package com.velnelia.opalyer.antiaddictionkit.util

import android.content.Context
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult

/**
 * Keeps the kit user as JSON in the kit's own preferences.
 */
object SharePreferenceUtil {
    private const val NAME = "cg_anti_addiction"
    private const val KEY_USER = "user_info"

    fun getUserInfo(context: Context?): LoginResult? {
        val json = context?.getSharedPreferences(NAME, Context.MODE_PRIVATE)?.getString(KEY_USER, null) ?: return null
        // Corrupt JSON gives null instead of throwing, so callers treat it as no user.
        return runCatching { CgGsonUtil.fromJson(json, LoginResult::class.java) }.getOrNull()
    }

    fun updateUserInfo(context: Context?, json: String?) {
        // A null json removes the entry, so the next read gives null.
        context?.getSharedPreferences(NAME, Context.MODE_PRIVATE)?.edit()?.putString(KEY_USER, json)?.apply()
    }
}
