/*
 * Test screen that, 2000 ms after creation, starts a new instance of itself and finishes the
 * current one.
 */
package com

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.lanvilia.alone.R
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper

class TestActivity : AppCompatActivity() {

    private fun testOpenActivityAgain() {
        val intent = Intent(this, TestActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)

        // Each new instance schedules the next restart, so the cycle repeats.
        ThreadSwitchHelper.getInstance().doOnUiThread({
            testOpenActivityAgain()
        }, 2000)
    }
}
