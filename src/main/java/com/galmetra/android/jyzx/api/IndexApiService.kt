/*
 * Declares the Retrofit endpoints for the index screen. Each one POSTs a flat string map as its
 * body. Only the version call returns a payload, which may be null.
 */
package com.galmetra.android.jyzx.api

import com.galmetra.biz.index.mvp.model.bean.AppVersionBean
import com.galmetra.lib.base.net.BaseResponse
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface IndexApiService {

    /**
     * 保存登录日志
     */
    @POST("/api/veln-log/loginAccessLog/share/save")
    fun saveLoginAccessLog(@Body params: Map<String, String>): Observable<Void?>

    /**
     * 获取最新版本
     */
    @POST("/biz-oim/mobile/getLatestAppVersion.do")
    fun getLatestAppVersion(@Body params: Map<String, String>): Observable<BaseResponse<AppVersionBean?>>
}
