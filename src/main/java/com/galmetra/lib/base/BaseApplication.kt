package com.galmetra.lib.base

import android.app.Application
import android.content.Context
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import io.reactivex.rxjava3.plugins.RxJavaPlugins

open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        Logger.addLogAdapter(AndroidLogAdapter())
        // Errors that no subscriber handles, such as a failed request without an error consumer,
        // are logged here instead of crashing the app.
        RxJavaPlugins.setErrorHandler { Logger.e(it, "RxJava") }
    }

    companion object {
        lateinit var context: Context
    }
}
