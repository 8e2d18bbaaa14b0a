package com.galmetra.biz.web.ui

import com.galmetra.biz.web.R
import com.galmetra.lib.base.base.BaseActivity
import com.galmetra.lib.jsbridge.BridgeWebView

/**
 * Shows the page whose url the "web_intent_data" bundle carries, under the title bar.
 */
open class TbcWebActivity : BaseActivity() {

    override fun layoutId() = R.layout.web_activity

    override fun initView() {
        setLeftViewShowAndListener(R.drawable.ic_arrow_left_black)
    }

    override fun startLoad() {
        findViewById<BridgeWebView>(R.id.wvWeb)
            .loadUrl(intent.getBundleExtra("web_intent_data")?.getString("url").orEmpty())
    }
}
