package com.galmetra.lib.jsbridge

/**
 * Sends a handler's answer back to the page.
 */
interface CallBackFunction<T> {
    fun onCallBack(data: T)
}
