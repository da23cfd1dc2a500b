/*
 * A no-argument action; ThreadSwitchHelper runs it on the main thread.
 */
package com.velnelia.opalyer.antiaddictionkit.util

interface Func0 {
    fun call()
}
