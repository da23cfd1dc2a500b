/*
 * Compile-time switches for this build; as const values, they are inlined wherever they are read.
 */
package com.lanvilia.alone

/**
 * Build settings of this channel build ("dlb": not a CG game, not forced full screen).
 */
object AppConfig {
    const val IS_CG_GAME = false
    const val IS_FULL_SCREEN = false
    const val NEED_ANTIADDICTION = true
    const val NEED_SCREEN = true
}
