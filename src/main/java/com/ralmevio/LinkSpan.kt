package com.ralmevio

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * [ClickableSpan] that passes the link's URL to a listener on click and draws the link in its own colour without underline
 */
class LinkSpan(private val linkData: LinkData, private val listener: LinkClickListener?) : ClickableSpan() {

    interface LinkClickListener {
        fun onLinkClick(url: String?)
    }

    override fun onClick(widget: View) {
        listener?.onLinkClick(linkData.url)
    }

    /**
     * super runs first so the link's own colour and the removed underline override the default
     * link styling.
     */
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = linkData.color
        ds.isUnderlineText = false
    }
}
