/*
 * Process-wide singleton, created eagerly with the companion; init keeps only the application
 * context, so an activity passed in is not retained.
 */
package com.lanvilia.alone.util

import android.content.Context

/**
 * Holds the application context for privacy-related work, set once at start.
 */
class PrivacyManager private constructor() {
    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    companion object {
        private val instance = PrivacyManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
