/*
 * Checks the app's startup under Robolectric. The utility library must see this application, a
 * page's requests must pass through the cache interceptor, and the X5 engine must start only after
 * the privacy policy is agreed.
 */
package com.galmetra.android.jyzx

import android.content.Context
import android.webkit.WebView
import com.blankj.utilcode.util.Utils
import com.galmetra.biz.web.ui.TbcWebActivity
import com.galmetra.lib.base.utils.TbcSPUtils
import com.galmetra.lib.jsbridge.BridgeWebView
import com.tencent.smtt.sdk.QbSdk
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Records X5's start in place of running it. */
@Implements(QbSdk::class)
class RecordingQbSdk {
    companion object {
        /**
         * This flag is static and never reset, so it holds across every test that runs in the same
         * class loader.
         */
        var started = false

        @JvmStatic
        @Implementation
        fun initX5Environment(context: Context, callback: QbSdk.PreInitCallback) {
            started = true
        }
    }
}

@Config(shadows = [RecordingQbSdk::class])
class AppWebApplicationTest : AppTest() {

    @get:Rule
    val mall = MallServer()

    @Test
    fun startsUtilsAndWebCacheAndX5OnlyOnceAgreed() {
        val app = RuntimeEnvironment.getApplication() as AppWebApplication
        assertSame(app, Utils.getApp())
        // A page's static resources come through the web cache; its documents the WebView loads.
        val web = Robolectric.buildActivity(TbcWebActivity::class.java).setup().get().findViewById<BridgeWebView>(R.id.wvWeb)
        val client = web.shadow().webViewClient
        assertNotNull(client.shouldInterceptRequest(web.view as WebView, mall.server.url("/app.js").toString()))
        assertNull(client.shouldInterceptRequest(web.view as WebView, mall.server.url("/index.html").toString()))

        // Robolectric's own onCreate ran with no agreement stored, so X5 has not started yet.
        assertFalse(RecordingQbSdk.started)
        TbcSPUtils.getSP().put("agreed_privacy_policy", true)
        // Running onCreate again, now with "agreed_privacy_policy" true, is what calls
        // initX5Environment.
        app.onCreate()
        assertTrue(RecordingQbSdk.started)
    }
}
