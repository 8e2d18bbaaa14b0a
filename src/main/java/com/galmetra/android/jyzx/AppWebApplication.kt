/*
 * Sets up app-wide services at start: the utility library, the WebView cache interceptor and, only
 * once the stored privacy-consent flag is true, the X5 web kernel. initX5Sdk sits in the companion
 * object and takes its context from BaseApplication.context, so it needs no application instance.
 */
package com.galmetra.android.jyzx

import com.blankj.utilcode.util.Utils
import com.orhanobut.logger.Logger
import com.galmetra.lib.base.BaseApplication
import com.galmetra.lib.base.utils.TbcSPUtils
import com.tencent.smtt.sdk.QbSdk
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst
import java.util.HashMap

class AppWebApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()

        Utils.init(this)

        WebViewCacheInterceptorInst.getInstance().init(
            WebViewCacheInterceptor.Builder(this)
        )

        // X5 内核只在用户同意隐私政策后初始化
        if (TbcSPUtils.getSP().getBoolean("agreed_privacy_policy", false)) {
            initX5Sdk()
        }

    }


    companion object {

        /**
         * 初始化x5浏览器内核
         */
        fun initX5Sdk() {
            QbSdk.setDownloadWithoutWifi(true)    //允许移动网络下进行内核下载
            // These two loader flags go to initTbsSettings before initX5Environment runs below, so
            // the kernel start-up sees them.
            val map = HashMap<String, Any>()
            map["use_speedy_classloader"] = true
            map["use_dexloader_service"] = true
            QbSdk.initTbsSettings(map)

            val cb: QbSdk.PreInitCallback = object : QbSdk.PreInitCallback {
                // isX5Core reports whether the X5 view kernel loaded; it is only logged.
                override fun onViewInitFinished(isX5Core: Boolean) {
                    Logger.t("X5SDK").i("X5SDK onViewInitFinished is $isX5Core")
                }

                override fun onCoreInitFinished() {
                }
            }
            //x5内核初始化接口
            QbSdk.initX5Environment(BaseApplication.context, cb)
        }
    }
}
