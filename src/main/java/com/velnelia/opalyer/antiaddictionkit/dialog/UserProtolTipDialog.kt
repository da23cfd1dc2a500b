/*
 * Builds a one-button user-agreement notice whose message links to an agreement page. The shared
 * dialogShowFlag keeps at most one such dialog shown across all instances. build() fills in the
 * text, the link span and the button handler, and installs the dismiss listener that clears the
 * flag; show() sets the flag. Calling show() on any instance while the flag is set does nothing.
 */
package com.velnelia.opalyer.antiaddictionkit.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.hhcoco.wangliang.mylibrary.R
import java.util.concurrent.atomic.AtomicBoolean

class UserProtolTipDialog(context: Context) : BaseDialog(context) {

    companion object {
        val dialogShowFlag = AtomicBoolean(false)
    }

    override fun show() {
        if (!dialogShowFlag.get()) {
            super.show()
            dialogShowFlag.set(true)
        }
    }

    fun build(): UserProtolTipDialog {

        val mAttentionMessage = SpannableString("为了更好的保障您的权益，请您务必仔细阅读、充分理解《用户协议》条款，包括但不限于：\n" +
                "1.我们申请的设备信息(电话)权限用于读取用户唯一标识符，保障账号使用安全，此权限您也可以拒绝，不影响正常功能的使用\n" +
                "2.我们会努力采取各种安全技术保护您的个人信息，未经您的同意，我们不会从第三方获取、共享或对外提供您的信息。")
        // Characters from index 25 up to, but not including, 31 become clickable; with
        // EXCLUSIVE_INCLUSIVE, text inserted right after the span would join it.
        mAttentionMessage.setSpan(object : ClickableSpan() {

            override fun onClick(widget: View) {
                val uri = Uri.parse("https://service.example/#/Service")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                ContextCompat.startActivity(context, intent, null)

            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)

                ds.color = context.resources.getColor(R.color.blue)

                ds.isUnderlineText = false
            }

        }, 25, 31, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        setTitle("用户协议")
        setMessage(mAttentionMessage)
        setSingle(true)
        setPositive("确定")
        setCancelable(false)
        setCanceledOnTouchOutside(true)
        setOnClickBottomListener(object : OnClickBottomListener {
            override fun onPositiveClick() {
                dismiss()
            }

            override fun onNegtiveClick() {

            }

        })
        // This is the only code here that clears the flag, so show() relies on build() having run
        // first.
        dismissListener = {
            dialogShowFlag.set(false)
        }

        return this
    }


}
