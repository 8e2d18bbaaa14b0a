// Stand-in for CacheWebView (ren.yale.android.cachewebviewlib), which no registry here serves:
// a page's static resources (scripts, styles, images, fonts) are fetched through OkHttp with a disk
// cache under the app's cache dir; any other url is left to the WebView.
package ren.yale.android.cachewebviewlib

import android.content.Context
import android.webkit.MimeTypeMap
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

class WebViewCacheInterceptor(builder: Builder) {

    class Builder(val context: Context)

    private val client = OkHttpClient.Builder()
        .cache(Cache(File(builder.context.cacheDir, "web_cache"), 100L * 1024 * 1024))
        .build()

    fun interceptRequest(url: String): WebResourceResponse? {
        val extension = MimeTypeMap.getFileExtensionFromUrl(url).lowercase()
        if (extension !in STATIC_EXTENSIONS) {
            return null
        }
        return try {
            val response = client.newCall(Request.Builder().url(url).build()).execute()
            if (!response.isSuccessful) {
                response.close()
                return null
            }
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            WebResourceResponse(mimeType, "UTF-8", response.body!!.byteStream())
        } catch (e: IOException) {
            null
        }
    }

    private companion object {
        val STATIC_EXTENSIONS = setOf(
            "js", "css", "png", "jpg", "jpeg", "gif", "webp", "svg", "ico", "woff", "woff2", "ttf"
        )
    }
}

class WebViewCacheInterceptorInst private constructor() {

    private var interceptor: WebViewCacheInterceptor? = null

    fun init(builder: WebViewCacheInterceptor.Builder) {
        interceptor = WebViewCacheInterceptor(builder)
    }

    fun interceptRequest(url: String): WebResourceResponse? = interceptor?.interceptRequest(url)

    companion object {
        private val instance = WebViewCacheInterceptorInst()

        @JvmStatic
        fun getInstance() = instance
    }
}
