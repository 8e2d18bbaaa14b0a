/*
 * Builds IndexApiService against UrlConstant.BASE_URL and composes SchedulerUtils.ioToMain onto
 * each call, so callers just subscribe to the returned Observable.
 */
package com.galmetra.android.jyzx.mvp.model

import com.galmetra.android.jyzx.api.IndexApiService
import com.galmetra.biz.index.mvp.model.bean.AppVersionBean
import com.galmetra.lib.base.api.UrlConstant
import com.galmetra.lib.base.net.ResponseUtils
import com.galmetra.lib.base.net.RetrofitManager
import com.galmetra.lib.base.rx.scheduler.SchedulerUtils
import io.reactivex.rxjava3.core.Observable

class IndexModel {
    private val apiService =
        RetrofitManager.createApiService(UrlConstant.BASE_URL, IndexApiService::class.java)

    fun getLatestAppVersion(
        appId: String,
        terminal: String,
        clientVersion: String
    ): Observable<AppVersionBean?> {
        // ResponseUtils.handleResult turns the BaseResponse wrapper into a plain
        // Observable<AppVersionBean?>, so callers never see the envelope.
        return apiService.getLatestAppVersion(
            mapOf(
                "appId" to appId,
                "terminal" to terminal,
                "clientVersion" to clientVersion,
            )
        )
            .compose(SchedulerUtils.ioToMain())
            .compose(ResponseUtils.handleResult())
    }

    fun saveLoginAccessLog(): Observable<Void?> {
        // The body values are fixed. No result handler is applied, so the Void response passes
        // through as it is.
        return apiService.saveLoginAccessLog(
            mapOf(
                "accessType" to "APP",
                "corp_code" to "jyzx"
            )
        )
            .compose(SchedulerUtils.ioToMain())
    }
}
