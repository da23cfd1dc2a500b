/*
 * One-button tip dialog built on BaseDialog: build sets the title, the text and a single positive
 * button that dismisses it, then returns this so it can chain into show().
 */
package com.velnelia.opalyer.antiaddictionkit.dialog

import android.content.Context

/**
 * The age tip shown from the game screen; its button closes it.
 */
class AgeLimitTipDialog(context: Context) : BaseDialog(context) {

    fun build(): AgeLimitTipDialog {
        setTitle("适龄提示")
        setMessage("本游戏适合已满相应年龄的用户进入。未成年人请在监护人的陪同下合理安排游戏时间，注意休息。")
        setSingle(true)
        setPositive("确定")
        setOnClickBottomListener(object : OnClickBottomListener {
            override fun onPositiveClick() {
                dismiss()
            }

            override fun onNegtiveClick() {
            }
        })
        return this
    }
}
