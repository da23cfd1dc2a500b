/*
 * Hosts the game screen. onCreate sets up an immersive, screen-on window and inflates the layout.
 * It wires the debug, log-upload and tips views, records launch events and starts terms agreement
 * and channel login. initGame then builds a GameLauncher inside the game frame, sized to the
 * screen. Lifecycle callbacks forward to GameLauncher, Analytics, the anti-addiction listener and
 * SdkLoginHelper, and onResume reapplies the full-screen flags on every return; the public
 * entry-view setters post their work through runOnUiThread, so callers off the main thread can use
 * them.
 */
package com.lanvilia.alone

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.lanvilia.alone.analytics.Analytics
import com.lanvilia.alone.game.GameLauncher
import com.lanvilia.alone.util.AppUtil
import com.lanvilia.alone.util.LocalizedMessages
import com.lanvilia.alone.util.LogUploader
import com.lanvilia.alone.util.LogUtil
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.dialog.AgeLimitTipDialog
import com.velnelia.opalyer.antiaddictionkit.util.ScreenUtils
import com.velnelia.opalyer.antiaddictionkit.v2.arch.AntiAddictionLifecycleListener
import com.velnelia.opalyer.antiaddictionkit.v2.upload.DataReportManager
import java.util.Locale

class MainActivity : AppCompatActivity() {

    private val className = MainActivity::class.java.simpleName
    /**
     * Null until initGame creates it; the lifecycle forwards use ?. and skip it while it is null.
     */
    private var gameLauncher: GameLauncher? = null

    private val backKeyExtra = "is_back_key"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            savedInstanceState.getInt(backKeyExtra, 0)
        }

        // Only a portrait request drops FLAG_FULLSCREEN here; applyFullScreen sets it again on
        // each resume when AppConfig asks for full screen.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.BLACK
        }

        val decorView = window.decorView
        // Hides the status and navigation bars, and IMMERSIVE_STICKY lets a swipe reveal them only
        // briefly. The LAYOUT_ flags lay content out as if the bars were absent, so it does not
        // jump when they appear.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val p = window.attributes
            // SHORT_EDGES lets the window extend into a display cutout on the short edges; the
            // field exists only from API 28.
            p.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        setContentView(R.layout.activity_main)

        findViewById<TextView>(R.id.tv_debug_test).setOnClickListener { onDebugClick(it) }
        findViewById<TextView>(R.id.tv_upload_log).setOnClickListener { onUploadLogClick(this, it) }

        findViewById<ImageView>(R.id.img_tips).setOnClickListener { onTipsClick(this, it) }

        ChannelSdkHelper.onEvent(this, "af_activate", null)
        Analytics.recordEvent(this, "game_progress_event", hashMapOf("type" to "1", "progress_name" to "entry_app_event"))

        SdkLoginHelper.agreeUserTerms(this)

        // The callback's first value decides: when it is false, a dialog that cannot be cancelled
        // offers only an exit button, which calls AppUtil.exitApp(this, true). The second value is
        // ignored.
        ChannelSdkHelper.login(this) { isLimit, _ ->
            if (!isLimit) {
                AlertDialog.Builder(this).setTitle(LocalizedMessages.getMessage("提示")).setMessage("您是未买断用户")
                    .setNegativeButton("退出") { _, _ -> AppUtil.exitApp(this, true) }
                    .setCancelable(false)
                    .show()
            }
        }

        initGame(savedInstanceState)

        CgAntiAddiction.getInstance().setSourceGindex("YOUR_SOURCE_GINDEX")
        DataReportManager.reportData(this, "start_game")
    }

    /**
     * Runs in a fixed order: services are initialised, then RewardAdManager gets this activity,
     * then GameLauncher is built with the game frame and the ScreenUtils width and height, and
     * finally its anti-addiction init runs.
     */
    private fun initGame(savedInstanceState: Bundle?) {
        initServices()

        RewardAdManager.attachContext(this)

        gameLauncher = GameLauncher(this, findViewById<FrameLayout>(R.id.game_fl), ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this))

        // The !! holds because the field was assigned on the line above.
        gameLauncher!!.initAntiAddiction()
    }

    private fun initServices() {
        RewardAdManager.init(this)
        BillingHelper.initBilling(this)
    }

    /**
     * Acts only when AppConfig.IS_CG_GAME or IS_FULL_SCREEN is true; otherwise the window keeps
     * the flags onCreate set. It adds FLAG_FULLSCREEN and repeats the same immersive visibility
     * flags as onCreate.
     */
    fun applyFullScreen() {
        if (AppConfig.IS_CG_GAME || AppConfig.IS_FULL_SCREEN) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    /**
     * SdkLoginHelper sees the result first, then the framework, then GameLauncher if it exists.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        SdkLoginHelper.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        gameLauncher?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Back never closes the activity directly; ChannelSdkHelper.exit decides.
        ChannelSdkHelper.exit(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        SdkLoginHelper.onStop(this)
    }

    /**
     * The launcher pauses before super.onPause, and in onResume it resumes after super.onResume,
     * mirroring the order around the super calls.
     */
    override fun onPause() {
        gameLauncher?.onPause()
        super.onPause()
        Analytics.onPause(this)
        AntiAddictionLifecycleListener.onPause()
    }

    override fun onResume() {
        super.onResume()
        gameLauncher?.onResume()
        Analytics.onResume(this)

        AntiAddictionLifecycleListener.onResume()
        SdkLoginHelper.onResume(this)
        applyFullScreen()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        LogUtil.debug(className, "onSaveInstanceState")
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        super.onStop()
        SdkLoginHelper.onStop(this)
    }

    /**
     * When visible is null, result decides: true hides the entry view (GONE) and false shows it.
     * When visible is given, it wins: setEntryVisibility(true, true) shows the view and
     * setEntryVisibility(false, false) hides it.
     */
    fun setEntryVisibility(result: Boolean, visible: Boolean? = null) {
        runOnUiThread { if (visible == null) findViewById<RelativeLayout>(R.id.rl_entry_view).visibility = if (result) View.GONE else View.VISIBLE else findViewById<RelativeLayout>(R.id.rl_entry_view).visibility = if (!visible) View.GONE else View.VISIBLE }
    }

    /**
     * Besides swapping the entry image, this always reveals tv_tips; nothing here hides it again.
     */
    fun setEntryImage(resId: Int) {
        runOnUiThread {
            val imageView = findViewById<ImageView>(R.id.img_entry_game)
            imageView.setImageResource(resId)
            findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
        }
    }

    fun setEntryDrawable(drawable: Drawable?) {
        // A null drawable is ignored, leaving the current image in place.
        if (drawable == null) return

        runOnUiThread {
            val imageView = findViewById<ImageView>(R.id.img_entry_game)
            imageView.setImageDrawable(drawable)
        }
    }

    /**
     * Shows or hides the entry view. A null onClick keeps whatever click listener the image
     * already had, and a non-null one replaces it.
     */
    fun setEntryState(visible: Boolean, onClick: (() -> Unit)?) {
        runOnUiThread {
            findViewById<RelativeLayout>(R.id.rl_entry_view).visibility = if(visible) View.VISIBLE else View.GONE
            if (onClick != null) {
                val imageView = findViewById<ImageView>(R.id.img_entry_game)
                imageView.setOnClickListener {
                    onClick()
                }
            }
        }
    }

    private fun onDebugClick(view: View) {
        Locale.getDefault().toString()
        Log.d("", "")
    }

    private fun onUploadLogClick(activity: MainActivity, view: View) {
        LogUploader.uploadLog(activity)
    }

    private fun onTipsClick(activity: MainActivity, view: View) {
        val dialog = AgeLimitTipDialog(activity).build()
        dialog.show()
    }
}
