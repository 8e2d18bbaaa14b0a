/*
 * Tests the biz_web component through the CC call path. A caller activity builds a CC with an
 * action name, a context, a WebType as the keyless parameter and a bundle holding the url, and the
 * component starts the matching web page. The tests check each WebType's page and request code,
 * the errors for a non-activity context and an unknown action, and the handling of a pushed
 * message kept in GlobalData. They also check that every web page loads its url, hides the title
 * bar only when it is the no-title page, and sets FLAG_SECURE only on the anti-screencast page.
 */
package com.galmetra.biz.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.WindowManager
import androidx.core.os.bundleOf
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent
import com.galmetra.android.jyzx.AppTest
import com.galmetra.android.jyzx.R
import com.galmetra.android.jyzx.shadow
import com.galmetra.biz.web.ui.AnnualBill2019WebActivity
import com.galmetra.biz.web.ui.AntiScreencastWebActivity
import com.galmetra.biz.web.ui.NoTitleBarWebActivity
import com.galmetra.biz.web.ui.PlayBackstageWebActivity
import com.galmetra.biz.web.ui.TbcWebActivity
import com.galmetra.biz.web.ui.WebCourseWebActivity
import com.galmetra.lib.base.GlobalData
import com.galmetra.lib.base.constant.WebBizConstant.WebType
import com.galmetra.lib.jsbridge.BridgeWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A component that records its calls, for the module that a pushed message names. */
class RecordingComponent : IComponent {
    /**
     * This is the component name a pushed message of type 0 refers to below.
     */
    override fun getName() = "recording"

    /**
     * Records the call and sends success under the call's id before returning false, so the result
     * is already stored when CC.call looks it up.
     */
    override fun onCall(cc: CC): Boolean {
        calls += cc
        CC.sendCCResult(cc.callId, CCResult.success())
        return false
    }

    companion object {
        /**
         * The list lives in the companion and so outlasts a single test; a test clears it before
         * relying on its contents.
         */
        val calls = mutableListOf<CC>()
    }
}

class BizWebComponentTest : AppTest() {

    private val url = "https://shop.example/mobileMall/goods/1"

    /**
     * A plain Activity serves as caller, so the pages it starts can be read from its shadow,
     * including startActivityForResult calls with their request codes.
     */
    private val caller = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Request code 7 is passed on every call, but it is expected back only for ONLY_FOR_RESULT;
     * the other types use their own code or -1, as the map below lists.
     */
    private fun open(type: WebType?, context: Context = caller) = CC.obtainBuilder("biz_web")
        .setActionName("web_intent_to_web_activity")
        .setContext(context)
        .setParamWithNoKey(type)
        .addParam("web_intent_data", bundleOf("url" to url))
        .addParam("web_intent_request_code", 7)
        .build()
        .call()

    private fun openPushedMessage(json: String?): CCResult {
        // The component reads the message from GlobalData rather than from the call's parameters,
        // so the json is stored there first; null stands for no message.
        GlobalData.getInstance().pushMessageDataJson = json
        return CC.obtainBuilder("biz_web").setActionName("task_js_bridge_open_method").setContext(caller).build().call()
    }

    @Test
    fun eachWebTypeOpensItsPage() {
        // Maps each type to its expected page and request code. Here -1 is what the shadow records
        // for a plain startActivity, and a null type falls back to TbcWebActivity.
        val pages = mapOf(
            WebType.WEB_COURSE to (WebCourseWebActivity::class.java to 511),
            WebType.ANNUAL_BILL to (AnnualBill2019WebActivity::class.java to -1),
            WebType.PLAY_BACKSTAGE to (PlayBackstageWebActivity::class.java to -1),
            WebType.ONLY_FOR_RESULT to (TbcWebActivity::class.java to 7),
            WebType.TRANSPARENT_STATUS_BAR to (NoTitleBarWebActivity::class.java to -1),
            WebType.ANTI_SCREENCAST to (AntiScreencastWebActivity::class.java to -1),
            null to (TbcWebActivity::class.java to -1),
        )
        for ((type, page) in pages) {
            assertTrue(open(type).isSuccess)
            // Reading the next started activity takes it off the shadow's queue, so each loop pass
            // sees only the page its own call started.
            val started = shadowOf(caller).nextStartedActivityForResult
            assertEquals(page.first.name, started.intent.component?.className)
            assertEquals(page.second, started.requestCode)
            assertEquals(url, started.intent.getBundleExtra("web_intent_data")?.getString("url"))
        }
    }

    @Test
    fun nonActivityContextAndUnknownActionGetErrors() {
        val app = RuntimeEnvironment.getApplication()
        // An application context must make the call fail and start nothing, for a given type as
        // well as for none.
        assertFalse(open(WebType.WEB_COURSE, app).isSuccess)
        assertFalse(open(null, app).isSuccess)
        assertNull(shadowOf(app).nextStartedActivity)
        val unknown = CC.obtainBuilder("biz_web").setActionName("unknown").setContext(caller).build().call()
        // An action the component does not know must get the unsupported-action code, not the
        // generic error code.
        assertEquals(CCResult.CODE_ERROR_UNSUPPORTED_ACTION_NAME, unknown.code)
    }

    @Test
    fun pushedMessageOpensItsUrlOrModuleOnce() {
        // Type 1 opens the message's url in TbcWebActivity and clears the stored json, so the next
        // call with no message still succeeds but starts nothing.
        assertTrue(openPushedMessage("""{"type":1,"url":"$url"}""").isSuccess)
        val page = shadowOf(caller).nextStartedActivity
        assertEquals(TbcWebActivity::class.java.name, page.component?.className)
        assertEquals(url, page.getBundleExtra("web_intent_data")?.getString("url"))
        assertNull(GlobalData.getInstance().pushMessageDataJson)
        assertTrue(openPushedMessage(null).isSuccess)
        assertNull(shadowOf(caller).nextStartedActivity)

        RecordingComponent.calls.clear()
        // Type 0 calls the component named in the message, here RecordingComponent, exactly once
        // with the caller as context; its blank url must not open a page.
        assertTrue(openPushedMessage("""{"type":0,"name":"recording","url":" "}""").isSuccess)
        assertSame(caller, RecordingComponent.calls.single().context)
        assertNull(shadowOf(caller).nextStartedActivity)
    }

    @Test
    fun webPagesLoadTheUrlTheyAreGiven() {
        // The same intent is given straight to every page class, with no CC call involved.
        val intent = Intent().putExtra("web_intent_data", bundleOf("url" to url))
        for (page in listOf(TbcWebActivity::class.java, NoTitleBarWebActivity::class.java, AntiScreencastWebActivity::class.java,
            WebCourseWebActivity::class.java, PlayBackstageWebActivity::class.java, AnnualBill2019WebActivity::class.java)) {
            val activity = Robolectric.buildActivity(page, intent).setup().get()
            // The url from the intent must be the last one loaded into the page's BridgeWebView.
            assertEquals(url, activity.findViewById<BridgeWebView>(R.id.wvWeb).shadow().lastLoadedUrl)
            val titleBar = activity.findViewById<View>(R.id.titleView).visibility
            // The page name labels any failure; the title bar must be GONE for
            // NoTitleBarWebActivity and visible on every other page.
            assertEquals(page.simpleName, page == NoTitleBarWebActivity::class.java, titleBar == View.GONE)
            // The infix and binds tighter than !=, so the window flags are masked with FLAG_SECURE
            // before the comparison with zero.
            val secure = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0
            assertEquals(page.simpleName, page == AntiScreencastWebActivity::class.java, secure)
        }
    }
}
