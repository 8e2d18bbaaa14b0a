/*
 * Adds a message bridge to the X5 WebView. The page calls send through the JavaScript interface,
 * and send finds the handler registered under the given name. It decodes the JSON into that
 * handler's type argument and hands it a callback that runs script back in the page. Resource
 * requests go through the web cache interceptor, and file-chooser requests go to the one listener
 * that the host screen sets.
 */
package com.galmetra.lib.jsbridge

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import com.blankj.utilcode.util.GsonUtils
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst
import java.lang.reflect.ParameterizedType

/**
 * An X5 WebView that the page calls as window.WebViewJavascriptBridge.send(handlerName, dataJson,
 * callbackId); the handler's answer comes back as WebViewJavascriptBridgeCallback(callbackId,
 * answerJson).
 */
class BridgeWebView(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    /**
     * Keyed by handler name, so registering the same name again replaces the earlier handler.
     */
    private val handlers = HashMap<String, BridgeHandler<*>>()

    private var onShowFileChooserListener:
        ((WebView, ValueCallback<Array<Uri>>, WebChromeClient.FileChooserParams) -> Boolean)? = null

    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(this, "WebViewJavascriptBridge")
        webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? =
                WebViewCacheInterceptorInst.getInstance().interceptRequest(url)
        }
        webChromeClient = object : WebChromeClient() {
            // Returning false when no listener is set tells the WebView that the chooser was not
            // handled.
            override fun onShowFileChooser(
                view: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ) = onShowFileChooserListener?.invoke(view, filePathCallback, fileChooserParams) ?: false
        }
    }

    fun setOnShowFileChooserListener(
        listener: (WebView, ValueCallback<Array<Uri>>, WebChromeClient.FileChooserParams) -> Boolean
    ) {
        onShowFileChooserListener = listener
    }

    fun registerHandler(handlerName: String, handler: BridgeHandler<*>) {
        handlers[handlerName] = handler
    }

    /**
     * Called by the page off the main thread; the handler runs on the main thread with the data
     * read as its type argument.
     */
    @JavascriptInterface
    fun send(handlerName: String, data: String?, callbackId: String) {
        post {
            @Suppress("UNCHECKED_CAST")
            val handler = handlers[handlerName] as BridgeHandler<Any?>? ?: return@post
            // T is read from the first interface that the handler's class declares. A handler must
            // therefore implement BridgeHandler<T> directly, as the anonymous objects in
            // JSBridgeHandlerUtils do.
            val type = (handler.javaClass.genericInterfaces[0] as ParameterizedType).actualTypeArguments[0]
            handler.handler(GsonUtils.fromJson(data, type), object : CallBackFunction<Int> {
                override fun onCallBack(data: Int) {
                    // The Int is written into the script as it is. For callbackId "cb1" and 1 the
                    // page runs WebViewJavascriptBridgeCallback('cb1', 1).
                    evaluateJavascript("WebViewJavascriptBridgeCallback('$callbackId', $data)", null)
                }
            })
        }
    }
}
