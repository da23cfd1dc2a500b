/*
 * Implemented by the game; NetRequestManager calls continuePlay when a logged-in user may play.
 */
package com.velnelia.opalyer.antiaddictionkit.util

/**
 * The game's answer to the kit's checks: go on playing, or leave the game.
 */
interface AntiAddictionCheckCallback {
    fun continuePlay()
    fun exit()
}
