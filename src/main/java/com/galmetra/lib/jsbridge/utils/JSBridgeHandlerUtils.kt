/*
 * Connects page requests to CC components. jsOpenUrl passes the bean's url to the web-opening
 * action of "biz_web", and openModule calls the component that the bean names. Both pass a
 * Context, so the component can start its screen from it.
 */
package com.galmetra.lib.jsbridge.utils

import android.content.Context
import androidx.core.os.bundleOf
import com.billy.cc.core.component.CC
import com.galmetra.lib.base.bean.HomeJSBridgeDataBean
import com.galmetra.lib.jsbridge.BridgeHandler
import com.galmetra.lib.jsbridge.BridgeWebView
import com.galmetra.lib.jsbridge.CallBackFunction

object JSBridgeHandlerUtils {
    /**
     * The page's "jsOpenUrl" opens its url in a web page.
     */
    fun jsOpenUrlRegister(webView: BridgeWebView) {
        webView.registerHandler("jsOpenUrl", object : BridgeHandler<HomeJSBridgeDataBean?> {
            override fun handler(data: HomeJSBridgeDataBean?, function: CallBackFunction<Int>) {
                // A JSON "null" from the page decodes to null and opens nothing. This handler
                // never calls function, so the page gets no answer.
                if (data != null) {
                    openUrl(webView.context, data)
                }
            }
        })
    }

    fun openUrl(context: Context, bean: HomeJSBridgeDataBean) {
        // The url travels under "url" in a Bundle keyed "web_intent_data", the keys that
        // TbcWebActivity reads.
        CC.obtainBuilder("biz_web")
            .setActionName("web_intent_to_web_activity")
            .setContext(context)
            .addParam("web_intent_data", bundleOf("url" to bean.url))
            .build()
            .call()
    }

    /**
     * Calls the component that the bean names.
     */
    fun openModule(context: Context, bean: HomeJSBridgeDataBean) {
        CC.obtainBuilder(bean.name)
            .setContext(context)
            .build()
            .call()
    }
}
