package com.galmetra.lib.base.net

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer

object ResponseUtils {
    /**
     * Hands on data when the response says success, else an error with its message.
     */
    fun <T> handleResult() = ObservableTransformer<BaseResponse<T>, T> { upstream ->
        upstream.flatMap {
            if (it.code == 200) Observable.just(it.data!!)
            else Observable.error(IllegalStateException("${it.code} ${it.msg}"))
        }
    }
}
