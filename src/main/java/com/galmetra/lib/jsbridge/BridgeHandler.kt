package com.galmetra.lib.jsbridge

/**
 * Handles one named call from the page; T is what the page's JSON data is read as.
 */
interface BridgeHandler<T> {
    fun handler(data: T, function: CallBackFunction<Int>)
}
