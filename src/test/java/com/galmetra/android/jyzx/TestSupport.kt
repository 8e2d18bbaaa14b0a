package com.galmetra.android.jyzx

import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import com.galmetra.lib.base.api.UrlConstant
import com.galmetra.lib.base.utils.TbcSPUtils
import com.galmetra.lib.jsbridge.BridgeWebView
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.security.Permission

/** The system WebView that X5 falls back to inside a BridgeWebView, seen through its shadow. */
fun BridgeWebView.shadow(): ShadowWebView = shadowOf(view as WebView)

/**
 * A local mall server, as a test rule: the update check answers what [version] sets, the rest an
 * empty 200. BASE_URL points at it, and requests run on the calling thread so that they finish before the
 * main looper idles.
 */
class MallServer : ExternalResource() {
    val server = MockWebServer()
    private var latestVersion = ""

    override fun before() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/biz-oim/mobile/getLatestAppVersion.do") MockResponse().setBody(latestVersion)
                else MockResponse()
        }
        UrlConstant.BASE_URL = server.url("/").toString()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    override fun after() {
        RxJavaPlugins.reset()
        server.shutdown()
    }

    fun version(version: String, forceUpgrade: Boolean = false, code: Int = 200) {
        latestVersion = """{"code":$code,"msg":"ok","data":{"version":"$version","releaseNotes":"修复已知问题",
            "url":"https://shop.example/app.apk","forceUpgrade":$forceUpgrade}}"""
    }

    /** The bodies of the requests received so far, by path. */
    fun requests(): Map<String?, String> =
        List(server.requestCount) { server.takeRequest() }.associate { it.path to it.body.readUtf8() }
}

/** Idles the main looper until [done], for ten seconds at most, as some work reaches it from other threads. */
fun idleUntil(done: () -> Boolean): Boolean {
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(100)
    }
    return false
}

fun x5Started() = ShadowLog.getLogs().any { "X5SDK onViewInitFinished" in it.msg }

fun latestToastText() =
    ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

/** Runs [block] and tells whether it asked to end the process; the exit itself is refused. */
@Suppress("DEPRECATION", "removal")
fun exitsApp(block: () -> Unit): Boolean {
    var exited = false
    System.setSecurityManager(object : SecurityManager() {
        override fun checkPermission(perm: Permission) {}

        override fun checkExit(status: Int) {
            exited = true
            throw SecurityException("exit")
        }
    })
    try {
        block()
    } catch (e: SecurityException) {
    } finally {
        System.setSecurityManager(null)
    }
    return exited
}

/**
 * The preferences that TbcSPUtils keeps open outlive a test, so each test empties them before the
 * next app starts.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @After
    fun clearPreferences() {
        TbcSPUtils.getSP().clear()
    }
}
