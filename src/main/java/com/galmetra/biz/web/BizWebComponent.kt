/*
 * Handles CC component calls under the name "biz_web" and sends each to an action-specific
 * handler. The "web_intent_to_web_activity" action picks a web activity from the WebType passed
 * without a key. The "task_js_bridge_open_method" action opens the push message JSON stored in
 * GlobalData. Each launcher first asks CCUtils about the call's context and stops early when that
 * check is true. Otherwise it forwards the caller's "web_intent_data" Bundle as an extra, starts
 * the activity and sends a success result.
 */
package com.galmetra.biz.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.galmetra.biz.web.ui.AnnualBill2019WebActivity
import com.galmetra.biz.web.ui.AntiScreencastWebActivity
import com.galmetra.biz.web.ui.NoTitleBarWebActivity
import com.galmetra.biz.web.ui.PlayBackstageWebActivity
import com.galmetra.biz.web.ui.TbcWebActivity
import com.galmetra.biz.web.ui.WebCourseWebActivity
import com.galmetra.lib.base.GlobalData
import com.galmetra.lib.base.bean.HomeJSBridgeDataBean
import com.galmetra.lib.base.constant.WebBizConstant
import com.galmetra.lib.base.utils.CCUtils
import com.galmetra.lib.jsbridge.utils.JSBridgeHandlerUtils

class BizWebComponent : IComponent {

    /**
     * Name under which CC routes calls to this component.
     */
    override fun getName() = "biz_web"

    /**
     * Every path returns false; each handler sends its result with `CC.sendCCResult` before
     * returning.
     */
    override fun onCall(cc: CC): Boolean {
        when (cc.actionName) {
            "web_intent_to_web_activity" -> {
                // A null WebType, or one not listed here, falls to the else branch and opens
                // TbcWebActivity.
                when (cc.getParamItemWithNoKey<WebBizConstant.WebType?>()) {
                    WebBizConstant.WebType.WEB_COURSE -> {
                        intent2OnlineVideoCourseWebActivity(cc, cc.context)
                    }
                    WebBizConstant.WebType.ANNUAL_BILL -> {
                        intent2AnnualBill2019WebActivity(cc, cc.context)
                    }
                    WebBizConstant.WebType.PLAY_BACKSTAGE -> {
                        intent2PlayBackstageWebActivity(cc, cc.context)
                    }
                    WebBizConstant.WebType.ONLY_FOR_RESULT -> {
                        intent2TbcWebActivityForResult(cc, cc.context)
                    }
                    WebBizConstant.WebType.TRANSPARENT_STATUS_BAR -> {
                        intent2NoTitleBarWebActivity(cc, cc.context)
                    }
                    WebBizConstant.WebType.ANTI_SCREENCAST -> {
                        intent2AntiScreencastWebActivity(cc, cc.context)
                    }
                    else -> {
                        intent2TbcWebActivity(cc, cc.context)
                    }
                }
                // Returns false to end the call once the chosen launcher has run.
                return false
            }
            "task_js_bridge_open_method" -> {
                openJsBridgeUrlOrModule(cc, cc.context)
                return false
            }
        }
        // Reached only when the action name matches neither branch, so the caller gets an
        // unsupported-action error.
        CC.sendCCResult(cc.callId, CCResult.errorUnsupportedActionName())
        return false
    }

    private fun openJsBridgeUrlOrModule(cc: CC, context: Context) {
        // When this check returns true, the method sends no result itself and returns.
        if (CCUtils.checkContextInstanceOfActivity(cc)) {
            return
        }
        // Nothing is opened when no push JSON is stored. A blank or whitespace-only url opens a
        // module; any other url is opened as a URL.
        GlobalData.getInstance().pushMessageDataJson?.let {
            val jsBridgeDataBean = GsonUtils.fromJson(
                it,
                HomeJSBridgeDataBean::class.java
            )
            if (StringUtils.isTrimEmpty(jsBridgeDataBean.url)) {
                JSBridgeHandlerUtils.openModule(context, jsBridgeDataBean)
            } else {
                JSBridgeHandlerUtils.openUrl(context, jsBridgeDataBean)
            }
        }
        // Clears the stored JSON, so one push message is handled only once. Success is sent even
        // when nothing was stored.
        GlobalData.getInstance().pushMessageDataJson = null
        CC.sendCCResult(cc.callId, CCResult.success())
    }

    private fun intent2OnlineVideoCourseWebActivity(cc: CC, context: Context) {
        if (CCUtils.checkContextInstanceOfActivity(cc)) {
            return
        }
        // The cast is needed for startActivityForResult and depends on the context check above
        // having passed.
        val activity = context as Activity
        val intent2WebCourseWebActivity = Intent(context, WebCourseWebActivity::class.java)
        // The caller's bundle goes through unchanged; an empty Bundle is used when the caller gave
        // none.
        intent2WebCourseWebActivity.putExtra(
            "web_intent_data",
            cc.getParamItem("web_intent_data", Bundle())
        )
        // The request code is fixed at 511, so the calling activity's onActivityResult must check
        // for that value.
        activity.startActivityForResult(
            intent2WebCourseWebActivity,
            511
        )
        CC.sendCCResult(cc.callId, CCResult.success())
    }

    private fun intent2AnnualBill2019WebActivity(cc: CC, context: Context) {
        if (CCUtils.checkContextInstanceOfActivity(cc)) {
            return
        }
        val intent2AnnualBill2019WebActivity = Intent(
            context,
            AnnualBill2019WebActivity::class.java
        )
        intent2AnnualBill2019WebActivity.putExtra(
            "web_intent_data",
            cc.getParamItem("web_intent_data", Bundle())
        )
        // Plain startActivity; unlike the course and for-result paths, no result comes back to the
        // caller.
        context.startActivity(intent2AnnualBill2019WebActivity)
        CC.sendCCResult(cc.callId, CCResult.success())
    }

    private fun intent2PlayBackstageWebActivity(cc: CC, context: Context) {
        if (CCUtils.checkContextInstanceOfActivity(cc)) {
            return
        }
        val intent2PlayBackstageWebActivity = Intent(
            context,
            PlayBackstageWebActivity::class.java
        )
        intent2PlayBackstageWebActivity.putExtra(
            "web_intent_data",
            cc.getParamItem("web_intent_data", Bundle())
        )
        context.startActivity(intent2PlayBackstageWebActivity)
        CC.sendCCResult(cc.callId, CCResult.success())
    }

    private fun intent2TbcWebActivityForResult(cc: CC, context: Context) {
        if (CCUtils.checkContextInstanceOfActivity(cc)) {
            return
        }
        val activity = context as Activity
        val intent2TbcWebActivity = Intent(
            context,
            TbcWebActivity::class.java
        )
        intent2TbcWebActivity.putExtra(
            "web_intent_data",
            cc.getParamItem("web_intent_data", Bundle())
        )
        // The caller chooses the request code; it is 0 when the param is missing.
        val requestCode: Int = cc.getParamItem("web_intent_request_code", 0)
        // The result returns to the calling activity with this request code, so callers that need
        // different results should pass different codes.
        activity.startActivityForResult(intent2TbcWebActivity, requestCode)
        CC.sendCCResult(cc.callId, CCResult.success())
    }

    private fun intent2NoTitleBarWebActivity(cc: CC, context: Context) {
        if (CCUtils.checkContextInstanceOfActivity(cc)) {
            return
        }
        val intent = Intent(context, NoTitleBarWebActivity::class.java)
        intent.putExtra(
            "web_intent_data",
            cc.getParamItem("web_intent_data", Bundle())
        )
        context.startActivity(intent)
        CC.sendCCResult(cc.callId, CCResult.success())
    }

    private fun intent2AntiScreencastWebActivity(cc: CC, context: Context) {
        if (CCUtils.checkContextInstanceOfActivity(cc)) {
            return
        }
        val intent2AntiScreencastWebActivity = Intent(
            context,
            AntiScreencastWebActivity::class.java
        )
        intent2AntiScreencastWebActivity.putExtra(
            "web_intent_data",
            cc.getParamItem("web_intent_data", Bundle())
        )
        // Launched the same way as the other plain launchers; only the target activity class
        // differs.
        context.startActivity(intent2AntiScreencastWebActivity)
        CC.sendCCResult(cc.callId, CCResult.success())
    }

    private fun intent2TbcWebActivity(cc: CC, context: Context) {
        if (CCUtils.checkContextInstanceOfActivity(cc)) {
            return
        }
        val intent2TbcWebActivity = Intent(
            context,
            TbcWebActivity::class.java
        )
        intent2TbcWebActivity.putExtra(
            "web_intent_data",
            cc.getParamItem("web_intent_data", Bundle())
        )
        // The default branch for any unmatched WebType ends here.
        context.startActivity(intent2TbcWebActivity)
        CC.sendCCResult(cc.callId, CCResult.success())
    }
}
