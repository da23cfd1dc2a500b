/*
 * Shows the privacy notice, with 《隐私政策》 inside the text drawn as a blue link that opens the
 * privacy page through an ACTION_VIEW intent. build prepares the text and the single confirm
 * button and must run before show; confirming dismisses the dialog. A flag shared by all instances
 * keeps a second copy from showing while one is up, and the dismiss listener clears it.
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
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import java.util.concurrent.atomic.AtomicBoolean

internal class SecretTipDialog(context: Context) : BaseDialog(context) {

    companion object {
        private val dialogShowFlag = AtomicBoolean(false)
    }

    override fun show() {
        if (!dialogShowFlag.get()) {
            super.show()
            dialogShowFlag.set(true)
        }
    }

    fun build(): SecretTipDialog {
        val content =
            "为了更好的保障您的权益，请您务必仔细阅读、充分理解《隐私政策》条款，包括但不限于：\n" +
                    "1.我们申请的设备信息(电话)权限用于读取用户唯一标识符，保障账号使用安全，此权限您也可以拒绝，不影响正常功能的使用\n" +
                    "2.我们会努力采取各种安全技术保护您的个人信息，未经您的同意，我们不会从第三方获取、共享或对外提供您的信息。"
        val span = SpannableString(content)
        // Indices 25 up to 31 (end excluded) cover the six characters 《隐私政策》, brackets included,
        // counting from 0 in content. Editing the text before that phrase shifts the range.
        span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val instance = CgAntiAddiction.getInstance()
                // 隐私政策 地址
                val uri = Uri.parse("https://privacy.example/#/Privacy?source=dlb&platform=" + instance.channelName)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                ContextCompat.startActivity(context, intent, null)
            }

            // 在这里定制spannablestring
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Blue with no underline, so the phrase reads as a link.
                ds.color = context.resources.getColor(R.color.blue)
                ds.isUnderlineText = false
            }
        }, 25, 31, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        setTitle("隐私政策")

        setMessage(span)
        setSingle(true)
        setPositive("确定")
        setCancelable(false)
        setCanceledOnTouchOutside(true)
        setOnClickBottomListener(object : OnClickBottomListener {
            override fun onPositiveClick() {
                // Dismissing runs the dismissListener set below, which clears the shared flag.
                this@SecretTipDialog.dismiss()
            }

            override fun onNegtiveClick() {
            }

        })
        dismissListener = {
            dialogShowFlag.set(false)
        }
        return this
    }
}
