/*
 * Configures a single-button notice for under-age accounts, where the text, the button label and
 * the button's action all depend on whether DateUtil.canPlay() allowed play at the time build()
 * ran. A flag shared by all instances stops a second copy from showing while one is open. build()
 * must run before show(), because it installs the dismiss listener that clears that flag.
 */
package com.velnelia.opalyer.antiaddictionkit.dialog

import android.content.Context
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.util.DateUtil
import java.util.concurrent.atomic.AtomicBoolean

class PlayLimitTipDialog(context: Context) : BaseDialog(context) {
    companion object {
        /**
         * Set after a successful show and cleared only by the dismiss listener installed in
         * build().
         */
        internal val dialogShowFlag = AtomicBoolean(false)
    }
    fun build(): PlayLimitTipDialog {
        // Read once here; the click handler uses this captured value even if the result changes
        // while the dialog is open.
        val canPlay = DateUtil.canPlay()
        setTitle("提示")
        val msg = if(canPlay){
            "您目前为未成年人账号，已被纳入防沉迷系统。根据国家新闻出版署发布《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，每周五、周六、周日和法定节假日每日20时至21时向未成年人提供1小时网络游戏服务。"
        }else{
            "您目前为未成年人账号，已被纳入防沉迷系统。根据国家新闻出版署发布《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，每周五、周六、周日和法定节假日每日20时至21时向未成年人提供1小时网络游戏服务，其他时间段本游戏将无法为未成年人用户提供游戏服务。"
        }
        setMessage(msg)
        setSingle(true)
        setPositive(if(canPlay) "确定" else "退出游戏")
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setOnClickBottomListener(object : OnClickBottomListener{
            override fun onPositiveClick() {
                dismiss()
                val cgAntiAddiction = CgAntiAddiction.getInstance()
                if (canPlay){
                    cgAntiAddiction.callback.continuePlay()
                }else{
                    cgAntiAddiction.callback.exit()
                }
            }

            override fun onNegtiveClick() {

            }
        })
        dismissListener = {
            dialogShowFlag.set(false)
        }
        return this
    }

    override fun show() {
        // While the flag is set, a show() on any instance is ignored.
        if (!dialogShowFlag.get()){
            super.show()
            dialogShowFlag.set(true)
        }
    }
}
