/*
 * Shows one web page in a WebView under a bar with a back icon and a title. A caller uses start,
 * which puts the url and title into the intent. onCreate inflates the layout, runs
 * configureWebView to apply the settings and clients, then sets the title and loads the url. The
 * lazy view properties are first read after setContentView, because they can only be found once
 * the layout is inflated. Every finish, whether from the back icon or a system back, returns
 * RESULT_OK to the caller, and onDestroy releases the WebView.
 */
package com.lanvilia.alone.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.lanvilia.alone.R
import android.widget.ImageView
import android.widget.TextView

open class WebActivity : AppCompatActivity()
{
    /**
     * A missing extra becomes an empty string, so loadUrl receives "" and the title view stays
     * blank instead of failing.
     */
    private val url by lazy { intent.getStringExtra("url") ?: "" }
    private val title by lazy { intent.getStringExtra("title") ?: "" }
    private val iv_back_icon by lazy { findViewById<ImageView>(R.id.iv_back_icon) }
    private val tv_webview_title by lazy { findViewById<TextView>(R.id.tv_webview_title) }
    private val web_view by lazy { findViewById<WebView>(R.id.web_view) }

    override fun finish()
    {
        // The result is set before super.finish so that the requestCode passed to start always
        // comes back with RESULT_OK.
        setResult(RESULT_OK)
        super.finish()
    }

    @SuppressLint("JavascriptInterface")
    protected fun configureWebView()
    {
        iv_back_icon.setOnClickListener { finish() }

        val webSettings = web_view.settings
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = false
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        // LOAD_NO_CACHE makes every load go to the network and ignore cached copies.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.loadWithOverviewMode = true
        webSettings.saveFormData = true
        webSettings.javaScriptEnabled = true
        webSettings.setGeolocationEnabled(true)
        // The geolocation database lives in the private app directory "database", which getDir
        // creates if it is missing.
        webSettings.setGeolocationDatabasePath(getDir("database", Context.MODE_PRIVATE).path)
        webSettings.domStorageEnabled = true
        webSettings.allowContentAccess = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Mixed content is blocked only on API 21 and above; older versions keep the WebView
            // default.
            web_view.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        web_view.webChromeClient = WebChromeClient()
        web_view.webViewClient = WebPageClient()
    }

    /**
     * Keeps every link inside this WebView: shouldOverrideUrlLoading loads the url itself and
     * returns true, so no external browser is opened.
     */
    private class WebPageClient : WebViewClient()
    {
        override fun onPageFinished(view: WebView, url: String)
        {
            super.onPageFinished(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean
        {
            view.loadUrl(url)
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_layout)

        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE

        // The fullscreen flag is cleared only when the activity requests portrait, so the status
        // bar shows; other orientations keep the flags from the theme.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        // This must run before loadUrl so that JavaScript, DOM storage and the page client are in
        // place for the first load.
        configureWebView()

        tv_webview_title.text = title
        web_view.loadUrl(url)
    }

    override fun onDestroy()
    {
        super.onDestroy()

        if (web_view != null)
        {
            // destroy frees the WebView's internal state, and the view must not be used after
            // this.
            web_view.destroy()
        }
    }

    companion object
    {
        // A null activity makes this return without doing anything; a null title leads to a blank
        // title through the fallback on the title property.
        fun start(activity: Activity?, requestCode: Int, url: String, title: String?)
        {
            activity ?: return

            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)

            activity.startActivityForResult(intent, requestCode)
        }
    }
}
