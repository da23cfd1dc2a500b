/*
 * Shows the log summary passed in the launching intent under log_summary in the text_log view. A
 * missing or empty extra leaves the layout's own text in place. View lookups go through a
 * per-instance map, so findViewById runs for an id only until that view is found.
 */
package com.lanvilia.alone.util

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textview.MaterialTextView
import com.lanvilia.alone.R

class LogViewerActivity : AppCompatActivity() {

    private var viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before any findViewCached call, because lookups before the layout is set
        // find nothing.
        setContentView(R.layout.activity_log_viewer)

        val summary = intent.getStringExtra("log_summary")
        if (!summary.isNullOrEmpty()) {
            findViewCached<MaterialTextView>(R.id.text_log)!!.text = summary
        }
    }

    // Only views that were actually found are kept in the cache
    private fun <T : View?> findViewCached(resourceId: Int): T? {
        var view = viewCache[resourceId]
        if (view == null) {
            view = findViewById(resourceId)
            if (view != null) {
                viewCache[resourceId] = view
            }
        }
        return view as T?
    }
}
