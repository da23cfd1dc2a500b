/*
 * Forwards login results to the listener unchanged, except that in CG builds only the success code
 * "1" is passed on.
 */
package com.lanvilia.alone

internal class LoginCallbackWrapper(private val listener: ((String) -> Unit)?) : (String) -> Unit {

    override fun invoke(result: String) {
        if (AppConfig.IS_CG_GAME) {
            if (result == "1") {
                listener?.invoke(result)
            }
        } else {
            listener?.invoke(result)
        }
    }
}
