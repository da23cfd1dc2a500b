/*
 * HttpUtil.request calls onStart once, then exactly one of onNext or onError.
 */
package com.velnelia.opalyer.antiaddictionkit.util

/**
 * Hears one request: onStart on the caller's thread, then onNext or onError on the main thread.
 */
abstract class NetCallback<T> {
    abstract fun onStart()
    abstract fun onNext(result: T?)
    abstract fun onError(exception: Exception?)
}
