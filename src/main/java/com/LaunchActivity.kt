/*
 * Runs the launch screen: it goes full screen, starts a long-running service, sets a background
 * image and, after an optional delay, shows a user agreement dialog. Agreeing leads to
 * checkStoragePermission, and declining finishes the activity. Every permission branch, including
 * the result callback for request code 1000, ends in showSplashAd. showSplashAd hands control to
 * SdkLoginHelper, whose callback loginFinished is the only path to MainActivity.
 */
package com

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.ralmevio.LinkData
import com.ralmevio.UserAgreementDialog
import com.lanvilia.alone.AppConfig
import com.lanvilia.alone.ChannelSdkHelper
import com.lanvilia.alone.MainActivity
import com.lanvilia.alone.R
import com.lanvilia.alone.SdkLoginHelper
import com.lanvilia.alone.analytics.Analytics
import com.lanvilia.alone.timer.MxLongRunningService
import com.lanvilia.alone.util.AppUtil
import com.lanvilia.alone.util.PreferenceStore
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper

/**
 * 启动页Activity
 */
class LaunchActivity : AppCompatActivity() {
    /**
     * Fixed channel suffix used to build the name of a channel-specific launch drawable.
     */
    private fun getChannelName(): String = "muxi"

    /**
     * getIdentifier returns 0 when no drawable has this name, which makes getDrawable throw, so
     * callers wrap the lookup in runCatching.
     */
    private fun getDrawableResId(name: String): Int =
        resources.getIdentifier(name, "drawable", packageName)

    /**
     * The logo event is logged on every call and the first-entry event only on the first entry of
     * the day; nothing moves on until SdkLoginHelper calls back.
     */
    private fun showSplashAd() {
        ChannelSdkHelper.onEvent(this, "act_login_logo", null)
        if (AppUtil.isFirstEntryToday()) {
            ChannelSdkHelper.onEvent(this, "act_login_first", null)
        }

        SdkLoginHelper.invokeCallback(this) {
            loginFinished()
        }
    }

    /**
     * A null drawable leaves the image already shown in place.
     */
    private fun applyBackground(bgDrawable: Drawable?) {
        if (bgDrawable != null) {
            findViewById<ImageView>(R.id.img_bg).setImageDrawable(bgDrawable)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launch that is not the task root and carries an action is closed at once, so no second
        // launch screen starts on top of an existing task.
        if (!isTaskRoot) {
            val action = intent.action
            if (action != null) {
                finish()
                return
            }
        }
        // 适配刘海屏: 沉浸式全屏
        val decorView = window.decorView
        val visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        decorView.systemUiVisibility = visibility
        // Guarded because layoutInDisplayCutoutMode exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 页面延伸到刘海区
            val layoutParams = window.attributes
            layoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        setContentView(R.layout.activity_launch)
        startService(Intent(this, MxLongRunningService::class.java))

        // 加载背景
        val bgDrawable = runCatching {
            // Null when the channel image is missing or fails to load.
            getDrawable(getDrawableResId("ic_launch_third_channel_${getChannelName()}"))
        }.getOrNull()

        val bgDrawableDef = runCatching {
            getDrawable(getDrawableResId("ic_launch"))
        }.getOrNull()

        // With no channel image, the default is shown directly. Otherwise the channel image shows
        // first and is replaced by the default after 1000 ms, if the default exists.
        if (bgDrawable == null) {
            if (bgDrawableDef != null) {
                findViewById<ImageView>(R.id.img_bg).setImageDrawable(bgDrawableDef)
            }
        } else {
            findViewById<ImageView>(R.id.img_bg).setImageDrawable(bgDrawable)
            ThreadSwitchHelper.getInstance().doOnUiThread({
                applyBackground(bgDrawableDef)
            }, 1000)
        }

        val data = LinkData(getString(R.string.privacy_content_xiaomi), getString(R.string.privacy_content_url_xiaomi), resources.getColor(R.color.title_color))
        val title = getString(R.string.protocol_content_xiaomi)
        showPrivacyDialog(data, title)
    }

    /**
     * Only request code 1000 from checkStoragePermission is handled, and it continues to
     * showSplashAd whether or not the permissions were granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            1000 -> {
                showSplashAd()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun showPrivacyDialog(privacyLink: LinkData?, protocolTitle: String) {
        val linksData: MutableList<LinkData> = ArrayList()
        val message = getString(R.string.privacy_content)
        val url: String = if (AppConfig.IS_CG_GAME) {
            "https://privacy.example/#/Privacy?source=bj&platform=xiaomi"
        } else {
            "https://privacy.example/#/Privacy?source=dlb&platform=xiaomi"
        }
        linksData.add(LinkData(message, url, resources.getColor(R.color.title_color)))
        if (privacyLink != null) {
            linksData.add(privacyLink)
        }
        // The dialog is delayed 2000 ms when AppConfig.NEED_SCREEN is set, and is not delayed
        // otherwise.
        ThreadSwitchHelper.getInstance().doOnUiThread({
            showPrivacyDialogOnUi(linksData, protocolTitle)
        }, if (AppConfig.NEED_SCREEN) { 2000L } else 0L
        )
    }

    private fun showPrivacyDialogOnUi(linksData: MutableList<LinkData>, protocolTitle: String) {
        val title = this@LaunchActivity.getString(R.string.ua_title_name)
        // Agreement continues to the permission check, and refusal closes the screen without
        // reaching MainActivity.
        val dialog = UserAgreementDialog(this, title, linksData, protocolTitle) { isAgree ->
            if (isAgree) {
                this@LaunchActivity.checkStoragePermission()
            } else {
                this@LaunchActivity.finish()
            }
        }
        dialog.show()
    }

    private fun checkStoragePermission() {
        val STORAGE_PERMISSIONS = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // When isSupported() is false, no permission is checked at all.
        if (ChannelSdkHelper.isSupported()) {
            val hasPermission = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                // 只申请一次权限, 之后直接继续
                if (PreferenceStore.getBoolean(this, "KEY_OF_HAD_GET_PERMISSION")) {
                    showSplashAd()
                } else {
                    // The flag is stored before asking, so the system prompt appears at most once
                    // while it stays set. Later launches without the permission skip straight to
                    // showSplashAd.
                    PreferenceStore.putBoolean(this, "KEY_OF_HAD_GET_PERMISSION", true)
                    ActivityCompat.requestPermissions(
                        this,
                        STORAGE_PERMISSIONS,
                        1000
                    )
                }
            } else {
                showSplashAd()
            }
        } else {
            showSplashAd()
        }
    }


    /**
     * finish removes the launch screen, so pressing back from MainActivity does not return here.
     */
    private fun loginFinished() {
        Analytics.initialize(this)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

}
