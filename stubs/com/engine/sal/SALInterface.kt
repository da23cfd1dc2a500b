// Stand-in for the game engine's script bridge (the script engine is not served here): it holds the
// handlers the app installs, through which the game script (and tests) call the app.
package com.engine.sal

import com.engine.openglesengine.base.JSCallback
import org.json.JSONObject

class SALInterface private constructor() {
    var interaction: InteractionFactory? = null
        private set

    fun setInteractionObj(obj: InteractionFactory) {
        interaction = obj
    }

    companion object {
        private val instance = SALInterface()

        @JvmStatic
        fun getInstance() = instance
    }
}

interface InteractionFactory {
    fun SAL_exit()
    fun SAL_Login(callback: JSCallback?)
    fun SAL_openMenu(callback: JSCallback?)
    fun SAL_share(title: String, desc: String, callback: JSCallback?)
    fun SAL_recharge()
    fun SAL_collect(path: String, jsCallback: JSCallback)
    fun errorCatch(data: String?)
    fun SAL_callInput(data: JSONObject?, callback: JSCallback?)
    fun SAL_getSign(sign: String?): String
    fun SAL_payMoney(index: Int, param: JSONObject, callback: JSCallback?)
    fun SAL_openWebView(url: String?, callback: JSCallback?)
    fun SAL_showADVideo(adId: String?, callback: JSCallback?): String?
    fun SAL_getGameInfo(): JSONObject
    fun SAL_getUserData(): JSONObject
    fun SAL_sendMessage(message: String, callback: JSCallback?)
}
