/*
 * A shared transformer: the upstream runs on the IO pool and its results arrive on the Android
 * main thread.
 */
package com.galmetra.lib.base.rx.scheduler

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.schedulers.Schedulers

object SchedulerUtils {
    fun <T> ioToMain() = ObservableTransformer<T, T> {
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
