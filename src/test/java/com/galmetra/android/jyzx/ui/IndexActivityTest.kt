/*
 * Drives IndexActivity under Robolectric against the local mall server. The tests cover the start
 * url chosen from the stored env, back navigation and the exit dialog, and the access-log and
 * update-check requests sent on start. They also cover the update dialog for newer, forced and
 * failed answers, the two JS bridge calls, and the page's file chooser with its permission flow.
 * Each test builds a fresh activity with setup(). MallServer runs requests on the calling thread,
 * so their effects are in place when setup returns.
 */
package com.galmetra.android.jyzx.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.actions.hasActionButton
import com.galmetra.android.jyzx.AppTest
import com.galmetra.android.jyzx.MallServer
import com.galmetra.android.jyzx.R
import com.galmetra.android.jyzx.exitsApp
import com.galmetra.android.jyzx.latestToastText
import com.galmetra.android.jyzx.shadow
import com.galmetra.lib.base.utils.TbcSPUtils
import com.galmetra.lib.jsbridge.BridgeWebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

class IndexActivityTest : AppTest() {

    @get:Rule
    val mall = MallServer()

    private fun start() = Robolectric.buildActivity(IndexActivity::class.java).setup().get()

    private fun IndexActivity.webView() = findViewById<BridgeWebView>(R.id.wvIndex)

    /**
     * Only a dialog still on screen counts, so a dismissed one reads as null.
     */
    private fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    @Test
    fun loadsEnvAndBackWalksHistoryThenAsksToExit() {
        // With no "env" stored, the page opens the default mall address.
        assertEquals("https://v4-shop.elearning.example/mobileMall", start().webView().shadow().lastLoadedUrl)

        TbcSPUtils.getSP().put("env", "https://shop.example/mobileMall")
        val activity = start()
        val web = activity.webView().shadow()
        assertEquals("https://shop.example/mobileMall", web.lastLoadedUrl)
        // Two history entries give the WebView one step back, which the first back press takes.
        web.pushEntryToHistory("https://shop.example/mobileMall")
        web.pushEntryToHistory("https://shop.example/mobileMall/goods")
        activity.onBackPressed()
        // That press went back within the page instead of asking to exit.
        assertFalse(activity.webView().canGoBack())
        assertNull(latestDialog())

        // With no history left, back shows the exit dialog.
        activity.onBackPressed()
        val exitDialog = latestDialog() as MaterialDialog
        exitDialog.getActionButton(WhichButton.NEGATIVE).performClick()
        assertFalse(exitDialog.isShowing)
        // A new back press opens the dialog again. exitsApp catches the process exit that
        // confirming asks for.
        activity.onBackPressed()
        assertTrue(exitsApp { (latestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick() })
    }

    @Test
    fun startPostsLoginAccessLogAndUpdateCheck() {
        mall.version("1.0.0")
        val activity = start()
        val requests = mall.requests()
        // Both requests carry JSON bodies, which mall.requests collects by path.
        val log = JSONObject(requests["/api/veln-log/loginAccessLog/share/save"]!!)
        assertEquals("APP", log.getString("accessType"))
        assertEquals("jyzx", log.getString("corp_code"))
        val check = JSONObject(requests["/biz-oim/mobile/getLatestAppVersion.do"]!!)
        assertEquals("jyzx", check.getString("appId"))
        assertEquals("Android", check.getString("terminal"))
        // clientVersion is the installed version name, which equals the 1.0.0 the server returns.
        assertEquals("1.0.0", check.getString("clientVersion"))
        // The log's empty answer and an equal version show nothing.
        assertNull(latestDialog())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun newerVersionShowsUpdateDialog() {
        // 1.1.0 is newer than the installed 1.0.0, so the dialog appears.
        mall.version("1.1.0")
        val activity = start()
        val dialog = latestDialog() as MaterialDialog
        val message = dialog.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message).text
        assertTrue(message.contains("1.1.0") && message.contains("修复已知问题"))
        assertTrue(dialog.hasActionButton(WhichButton.NEGATIVE))
        // The dialog is not cancellable, so only its buttons close it.
        assertFalse(shadowOf(dialog).isCancelable)
        // Confirming opens the apk url in a viewer and closes the dialog, since this upgrade is
        // optional.
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        val update = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, update.action)
        assertEquals("https://shop.example/app.apk", update.dataString)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun forcedUpgradeHasNoCancelAndStaysOpen() {
        mall.version("2.0.0", forceUpgrade = true)
        start()
        val dialog = latestDialog() as MaterialDialog
        // A forced upgrade offers only the confirm button, and its dialog stays after that button
        // is pressed.
        assertFalse(dialog.hasActionButton(WhichButton.NEGATIVE))
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun failedUpdateCheckShowsNothing() {
        // A code of 500 marks the answer as failed. The check then shows no dialog and leaves the
        // activity running.
        mall.version("2.0.0", code = 500)
        val activity = start()
        assertNull(latestDialog())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun jsOpenModuleOpensSystemSettingsAndAnswers() {
        val activity = start()
        val web = activity.webView().shadow()
        // The object the page reaches as window.WebViewJavascriptBridge is the BridgeWebView
        // itself.
        val bridge = web.getJavascriptInterface("WebViewJavascriptBridge") as BridgeWebView
        bridge.send("jsOpenModule", """{"type":0,"name":"system_setting"}""", "cb1")
        // send posts its work, so the main looper must idle before the result can be seen.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SystemSettingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // cb1 gets the answer 1 after the settings screen has opened.
        assertEquals("WebViewJavascriptBridgeCallback('cb1', 1)", web.lastEvaluatedJavascript)

        // The JSON null decodes to a null bean, so nothing opens and the answer is 0.
        bridge.send("jsOpenModule", "null", "cb2")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("WebViewJavascriptBridgeCallback('cb2', 0)", web.lastEvaluatedJavascript)
    }

    @Test
    fun jsOpenUrlOpensWebPage() {
        val activity = start()
        val bridge = activity.webView().shadow().getJavascriptInterface("WebViewJavascriptBridge") as BridgeWebView
        // The bean's type and name stay null, and only url is read.
        bridge.send("jsOpenUrl", """{"url":"https://shop.example/goods/1"}""", "cb1")
        shadowOf(Looper.getMainLooper()).idle()
        val page = shadowOf(activity).nextStartedActivity
        // The "biz_web" action starts TbcWebActivity with the url inside the web_intent_data
        // bundle.
        assertEquals("com.galmetra.biz.web.ui.TbcWebActivity", page.component?.className)
        assertEquals("https://shop.example/goods/1", page.getBundleExtra("web_intent_data")?.getString("url"))
    }

    /**
     * Calls the chrome client as the system would for a file input, with the given mode and an
     * image accept type. The host must claim the request by returning true.
     */
    private fun IndexActivity.chooseFiles(mode: Int, answer: (Array<Uri>?) -> Unit) {
        val systemWebView = webView().view as WebView
        assertTrue(webView().shadow().webChromeClient.onShowFileChooser(systemWebView, answer,
            object : WebChromeClient.FileChooserParams() {
                override fun getMode() = mode
                override fun getAcceptTypes() = arrayOf("image/*")
                override fun isCaptureEnabled() = false
                override fun getTitle() = null
                override fun getFilenameHint() = null
                override fun createIntent() = Intent()
            }))
    }

    @Test
    fun fileChooserAnswersChosenFilesOrNull() {
        val activity = start()
        val main = shadowOf(Looper.getMainLooper())
        var answer: Array<Uri>? = arrayOf()
        // Both permissions are granted up front, so the gallery opens without a request screen.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
        // The gallery ignores an open within 600 ms of the last one, or of the clock's start.
        main.idleFor(Duration.ofSeconds(1))
        activity.chooseFiles(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) { answer = it }
        main.idle()
        // MODE_OPEN_MULTIPLE shows up as EXTRA_ALLOW_MULTIPLE on the gallery intent.
        val gallery = shadowOf(activity).nextStartedActivityForResult
        assertTrue(gallery.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        val files = listOf("a.jpg", "b.jpg").map { File(activity.cacheDir, it).apply { writeText("jpg") } }
        // The result carries both files in ClipData, the form a multi-select gallery returns.
        val chosen = ClipData.newRawUri("", Uri.parse(files[0].path)).apply { addItem(ClipData.Item(Uri.parse(files[1].path))) }
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().apply { clipData = chosen })
        main.idle()
        // Each chosen path comes back to the page as a file Uri, in the order chosen.
        assertEquals(files.map { Uri.fromFile(it) }, answer?.toList())
        // The privacy tips shown while the choice is pending are hidden again once it ends.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.clPrivacyTips).visibility)

        // Advances the clock again, past the gallery's guard, so the second open counts.
        main.idleFor(Duration.ofSeconds(1))
        activity.chooseFiles(WebChromeClient.FileChooserParams.MODE_OPEN) { answer = it }
        main.idle()
        val single = shadowOf(activity).nextStartedActivityForResult
        assertFalse(single.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        // Cancelling the gallery answers the page with null, which ends the file input's request.
        shadowOf(activity).receiveResult(single.intent, Activity.RESULT_CANCELED, null)
        main.idle()
        assertNull(answer)
    }

    @Test
    fun deniedCameraAnswersNullAndToasts() {
        val activity = start()
        // With the camera denied, the activity has to ask for it and shows the privacy tips
        // meanwhile.
        shadowOf(activity.application).denyPermissions(Manifest.permission.CAMERA)
        var answer: Array<Uri>? = arrayOf()
        activity.chooseFiles(WebChromeClient.FileChooserParams.MODE_OPEN) { answer = it }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.clPrivacyTips).visibility)
        // The permission request runs in the permission library's own screen.
        val request = shadowOf(activity).nextStartedActivity
        // The request screen is built from the started intent, so its permission result can be
        // delivered by hand.
        val requester = Robolectric.buildActivity(Activity::class.java.classLoader!!
            .loadClass(request.component!!.className).asSubclass(Activity::class.java), request).setup().get()
        val asked = shadowOf(requester).lastRequestedPermission
        // Answering denied sends null to the page, hides the tips and shows the toast asking for
        // permission.
        requester.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertNull(answer)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.clPrivacyTips).visibility)
        assertEquals("请授权相关权限", latestToastText())
    }
}
