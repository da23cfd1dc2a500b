/*
 * Asks once for agreement to the user terms. Construction reads the stored consent flag, inflates
 * a portrait or landscape layout, turns each link's text inside the protocol content into a
 * clickable span and wires the two buttons. If consent was given earlier, show() reports it
 * straight to the callback without displaying anything. Otherwise the dialog appears and back or
 * an outside touch cannot dismiss it, so only agree or reject ends it. Agree stores the flag and
 * reports true; reject reports false and stores nothing, so the dialog returns next time.
 */
package com.ralmevio

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.lanvilia.alone.R
import com.lanvilia.alone.SdkLoginHelper
import com.lanvilia.alone.util.PreferenceStore
import com.lanvilia.alone.web.WebActivity
import kotlin.properties.Delegates

@SuppressLint("SetTextI18n")
class UserAgreementDialog(activity: Activity, appName: String, linkdata: List<LinkData>, protocolContent: String,
                          private val callback: (Boolean) -> Unit) : Dialog(activity) {

    private var rootView: View? = null

    var titleView: TextView? = null
    var messageView: TextView? = null
    var confirmButton: TextView? = null
    var cancelButton: TextView? = null
    /**
     * notNull throws if the value is read before it is assigned; init sets it first, from the
     * stored flag.
     */
    var hadGrant: Boolean by Delegates.notNull()

    init {
        hadGrant = PreferenceStore.getBoolean(activity, AGREEMENT_KEY)

        // Orientation is checked only here, so rotating afterwards keeps the layout chosen at
        // construction.
        val layoutId = if (isLandscape(context)) R.layout.user_argument_pop_layout_land else R.layout.user_argument_pop_layout
        rootView = layoutInflater.inflate(layoutId, null)
        rootView?.apply {
            setContentView(this)
            window?.setBackgroundDrawableResource(R.drawable.ua_xml_concer_white_5dp)
            titleView = findViewById(R.id.ua_pop_title_tv)
            titleView?.text = context.getString(R.string.welcome) + appName
            messageView = findViewById(R.id.ua_pop_tv)

            val spannableStringBuilder = SpannableStringBuilder(protocolContent)
            linkdata.forEach {
                // A link with null text, or text the content lacks, gets no span; only the first
                // occurrence of its text is covered.
                val index = it.text?.let { text -> protocolContent.indexOf(text) }
                if (index != null && index >= 0) {
                    val span = LinkSpan(it, AgreementLinkClickListener(activity, it))
                    // Example: content "Read the Terms now" with link text "Terms" gives index 9
                    // and a span over 9 to 14. INCLUSIVE_EXCLUSIVE grows the span for text
                    // inserted at its start but not at its end.
                    spannableStringBuilder.setSpan(span, index, index + it.text!!.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }

            messageView?.apply {
                text = spannableStringBuilder
                // Without LinkMovementMethod the TextView would not deliver taps to the LinkSpans.
                movementMethod = LinkMovementMethod.getInstance()
            }

            confirmButton = findViewById(R.id.ua_pop_sure_bt)
            confirmButton?.setOnClickListener { onAgreeClicked(this@UserAgreementDialog, activity, it) }
            cancelButton = findViewById(R.id.ua_pop_cancel_tv)
            cancelButton?.setOnClickListener { onRejectClicked(this@UserAgreementDialog, it) }
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            // In landscape the dialog fills the whole window with no decor padding.
            if (isLandscape(context)) {
                val params = window?.attributes
                params?.width = WindowManager.LayoutParams.MATCH_PARENT
                params?.height = WindowManager.LayoutParams.MATCH_PARENT
                window?.decorView?.setPadding(0, 0, 0, 0)
                window?.attributes = params
            }

        }
    }

    override fun show() {
        if (hadGrant) {
            callback(true)
        } else {
            super.show()
        }

        // Runs in both branches, so the decor view gets the flags even when earlier consent
        // skipped the dialog.
        applyImmersiveFlags(window?.decorView)
    }

    private fun applyImmersiveFlags(view: View?) {
        if (null == view) return

        // KITKAT < SDK_INT means API 20 and above.
        if (Build.VERSION_CODES.KITKAT < Build.VERSION.SDK_INT) {
            view.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                    )
        }
    }

    private fun isLandscape(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    private class AgreementLinkClickListener(
        private val activity: Activity,
        private val linkData: LinkData
    ) : LinkSpan.LinkClickListener {
        /**
         * Ignores the url argument and reads linkData directly; a null URL becomes an empty
         * string.
         */
        override fun onLinkClick(url: String?) {
            WebActivity.start(activity, 0, linkData.url ?: "", linkData.text)
        }
    }

    /**
     * Dismisses first, then stores consent before telling SdkLoginHelper and the callback, so any
     * UserAgreementDialog built later reads hadGrant as true and skips display.
     */
    private fun onAgreeClicked(dialog: UserAgreementDialog, activity: Activity, view: View) {
        dialog.dismiss()

        PreferenceStore.putBoolean(activity, AGREEMENT_KEY, true)
        SdkLoginHelper.onStatusChanged(true)
        dialog.callback(true)
    }

    private fun onRejectClicked(dialog: UserAgreementDialog, view: View) {
        dialog.dismiss()

        dialog.callback(false)
    }

    companion object {
        private const val AGREEMENT_KEY = "mx_user_argument"
    }
}
