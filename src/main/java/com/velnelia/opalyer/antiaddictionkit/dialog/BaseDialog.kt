/*
 * Builds a configurable confirm dialog with a title, a plain or link-enabled message, one or two
 * bottom buttons and up to two labelled input rows. Callers set values through chained setters and
 * then call show(). The first show runs onCreate, which inflates the layout, sizes the window,
 * binds views and wires the buttons. Every show then calls refreshView, so values set after
 * creation still appear. A companion list tracks shown dialogs so that clear() can close them
 * together, and the dismiss listener installed in onCreate takes each dialog back out of that
 * list.
 */
package com.velnelia.opalyer.antiaddictionkit.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.hhcoco.wangliang.mylibrary.R
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.util.ScreenUtils
import com.velnelia.opalyer.antiaddictionkit.util.setOnUnMultiClickListener

open class BaseDialog(context: Context) : Dialog(context, R.style.CustomDialog) {
    /**
     * Called after this dialog is removed from the tracking list on dismiss; any exception it
     * throws is caught and dropped by the dismiss listener.
     */
    var dismissListener: (() -> Unit)? = null
    private var title: String? = null
    private var message: String? = null
    /**
     * When non-blank, this replaces the plain message in the message view and turns on link
     * handling, so it wins over a value set through the String overload.
     */
    private var messageSpan: SpannableString? = null
    private var positive: String? = null
    private var negtive: String? = null
    /**
     * When true, refreshView hides the negative button and the divider beside it, leaving only the
     * positive button.
     */
    private var isSingle = false
    private var onClickBottomListener: OnClickBottomListener? = null

    /**
     * Bound in initView during onCreate; refreshView and initEvent read these, so they may run
     * only after onCreate has run.
     */
    private lateinit var negtiveBn: TextView
    private lateinit var positiveBn: TextView
    private lateinit var titleTv: TextView
    private var imageResId: Int = -1

    private var inputName1: String? = null
    private var inputHint1: String? = null
    private var inputName2: String? = null
    private var inputHint2: String? = null

    private var viewInput1: LinearLayout? = null
    private var viewInput2: LinearLayout? = null

    private var tvInputName1: TextView? = null
    private var tvInputName2: TextView? = null

    private var editText1: EditText? = null
    private var editText2: EditText? = null
    private lateinit var messageTv: TextView
    private lateinit var columnLineView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_base_dialog)

        //设置dialog尺寸
        val height = ScreenUtils.getScreenHeight(context)
        val width = ScreenUtils.getScreenWidth(context)
        // Landscape means width strictly greater than height, so a square screen is treated as
        // portrait.
        val isLandscape = width > height

        val window = window
        val lp = window?.attributes

        // The 16dp side padding keeps the portrait MATCH_PARENT width off the screen edges.
        window?.decorView?.setPadding(
            ScreenUtils.dp2px(context, 16),
            0,
            ScreenUtils.dp2px(context, 16),
            0
        )


        // 横屏时宽度为屏幕一半，竖屏时铺满
        if (isLandscape) {
            // For example, a 2400x1080 screen is landscape, so the window becomes 1200 px wide.
            lp?.width = width / 2
            lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        window?.attributes = lp
        // Removal from dialogManager happens here rather than in dismiss(), so it covers every way
        // the dialog closes; the try block stops a failing caller callback from propagating.
        setOnDismissListener {
            try {
                dialogManager.remove(this)
                dismissListener?.invoke()
            } catch (e: Throwable) {
                // 关闭回调中的异常被忽略
            }
        }
        setCanceledOnTouchOutside(false)
        // Order matters: views must be bound before refreshView fills them and before initEvent
        // attaches the click handlers.
        initView()
        refreshView()
        initEvent()
    }


    companion object {
        /**
         * Holds the dialogs that have been shown and not yet removed on dismiss.
         */
        private val dialogManager = arrayListOf<BaseDialog>()
        /**
         * Dismisses every tracked dialog, then empties the list, so dialogs whose dismiss listener
         * has not yet run are still dropped from tracking.
         */
        fun clear() {
            dialogManager.forEach {
                it.dismiss()
            }
            dialogManager.clear()
        }
    }

    private fun initEvent() {
        // Taps do nothing while no OnClickBottomListener is set, and the dialog does not close
        // itself here, so the listener has to call dismiss when it wants the dialog gone.
        positiveBn.setOnUnMultiClickListener {
            onClickBottomListener?.onPositiveClick()
        }
        negtiveBn.setOnUnMultiClickListener {
            onClickBottomListener?.onNegtiveClick()
        }
    }

    private fun initView() {
        negtiveBn = findViewById(R.id.negtive)
        positiveBn = findViewById(R.id.positive)
        titleTv = findViewById(R.id.title)
        messageTv = findViewById(R.id.message)
        columnLineView = findViewById(R.id.column_line)
        // Unlike the lateinit views, the input row views are nullable and every later use is
        // null-safe.
        viewInput1 = findViewById(R.id.view_input1)
        viewInput2 = findViewById(R.id.view_input2)
        tvInputName1 = findViewById(R.id.tv_input_name1)
        tvInputName2 = findViewById(R.id.tv_input_name2)
        editText1 = findViewById(R.id.edit_id1)
        editText2 = findViewById(R.id.edit_id2)
    }

    /**
     * Copies the stored fields into the views; it runs from onCreate and again on every show(), so
     * setters called between shows take effect the next time the dialog appears.
     */
    private fun refreshView() {
        if (!TextUtils.isEmpty(title)) {
            titleTv.text = title
            titleTv.visibility = View.VISIBLE
        } else {
            titleTv.visibility = View.GONE
        }

        // An empty message leaves the message view's existing text unchanged.
        if (!TextUtils.isEmpty(message)) {
            messageTv.text = message
        }
        if (!messageSpan.isNullOrBlank()) {
            messageTv.movementMethod = LinkMovementMethod.getInstance()
            messageTv.text = messageSpan
        }
        // A blank label falls back to a fixed default text, so neither button is ever left empty.
        if (!TextUtils.isEmpty(positive)) {
            positiveBn.text = positive
        } else {
            positiveBn.text = "确定"
        }

        if (!TextUtils.isEmpty(negtive)) {
            negtiveBn.text = negtive
        } else {
            negtiveBn.text = "取消"
        }

        if (isSingle) {
            columnLineView.visibility = View.GONE
            negtiveBn.visibility = View.GONE
        } else {
            negtiveBn.visibility = View.VISIBLE
            columnLineView.visibility = View.VISIBLE
        }

        // Each input row is shown only when its name is non-blank; a null hint leaves the field
        // with no hint.
        if (inputName1.isNullOrBlank()) {
            viewInput1?.visibility = View.GONE
        } else {
            viewInput1?.visibility = View.VISIBLE
            tvInputName1?.text = inputName1
            editText1?.hint = inputHint1
        }

        if (inputName2.isNullOrBlank()) {
            viewInput2?.visibility = View.GONE
        } else {
            viewInput2?.visibility = View.VISIBLE
            tvInputName2?.text = inputName2
            editText2?.hint = inputHint2
        }
    }


    /**
     * super.show() runs onCreate on the first call, so the views exist when refreshView runs at
     * the end, and the full-screen flags are applied to the window that has now been shown.
     */
    override fun show() {
        super.show()
        // Every shown dialog is registered here so that clear() can close it; the dismiss
        // listener in onCreate removes it again.
        if (!dialogManager.contains(this)) dialogManager.add(this)
        val cgAntiAddiction = CgAntiAddiction.getInstance()
        if (cgAntiAddiction.isNeedFullScreen()) {
            this.window!!.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            val decorView = window!!.decorView
            val uiOptions: Int =
                (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            decorView.systemUiVisibility = uiOptions

        }
        refreshView()
    }

    fun setTitle(title: String?): BaseDialog {
        this.title = title
        return this
    }

    fun setMessage(message: String?): BaseDialog {
        this.message = message
        return this
    }

    /**
     * Overload for styled text; it is stored apart from the plain message and takes priority in
     * refreshView.
     */
    fun setMessage(message: SpannableString): BaseDialog {
        this.messageSpan = message
        return this
    }

    fun setPositive(positive: String?): BaseDialog {
        this.positive = positive
        return this
    }

    fun setNegtive(negtive: String?): BaseDialog {
        this.negtive = negtive
        return this
    }

    fun setSingle(single: Boolean): BaseDialog {
        isSingle = single
        return this
    }

    fun isSingle(): Boolean {
        return isSingle
    }

    fun setOnClickBottomListener(onClickBottomListener: OnClickBottomListener?): BaseDialog {
        this.onClickBottomListener = onClickBottomListener
        return this
    }

    fun getOnClickBottomListener(): OnClickBottomListener? {
        return onClickBottomListener
    }

    /**
     * Receives the two bottom-button taps forwarded from initEvent.
     */
    public interface OnClickBottomListener {
        fun onPositiveClick()
        fun onNegtiveClick()
    }

    /**
     * Returns null until onCreate has bound the views, which means until the first show().
     */
    fun getEditText1(): EditText? {
        return editText1
    }

    fun getEditText2(): EditText? {
        return editText2
    }

    fun getTitle(): String? {
        return title
    }

    fun getMessage(): String? {
        return message
    }

    fun getMessageSpan(): SpannableString? {
        return messageSpan
    }

    fun getPositive(): String? {
        return positive
    }

    fun getNegtive(): String? {
        return negtive
    }

    fun setImageResId(imageResId: Int): BaseDialog {
        this.imageResId = imageResId
        return this
    }

    fun getImageResId(): Int {
        return this.imageResId
    }

    fun setInputName1(value: String?): BaseDialog {
        inputName1 = value
        return this
    }

    fun getInputName1(): String? {
        return inputName1
    }

    fun setInputHint1(value: String?): BaseDialog {
        inputHint1 = value
        return this
    }

    fun getInputHint1(): String? {
        return inputHint1
    }

    fun setInputName2(value: String?): BaseDialog {
        inputName2 = value
        return this
    }

    fun getInputName2(): String? {
        return inputName2
    }

    fun setInputHint2(value: String?): BaseDialog {
        inputHint2 = value
        return this
    }

    fun getInputHint2(): String? {
        return inputHint2
    }
}
