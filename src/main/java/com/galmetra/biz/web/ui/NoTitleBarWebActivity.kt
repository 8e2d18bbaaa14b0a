/*
 * A TbcWebActivity whose page fills the screen: the title bar is hidden and the status bar is
 * transparent.
 */
package com.galmetra.biz.web.ui

import android.view.View
import com.galmetra.biz.web.R
import com.gyf.immersionbar.ImmersionBar

class NoTitleBarWebActivity : TbcWebActivity() {

    override fun initImmersionBar() {
        ImmersionBar.with(this).transparentStatusBar().init()
    }

    override fun initView() {
        // This replaces the base initView, so the back icon is never set on the hidden bar.
        findViewById<View>(R.id.titleView).visibility = View.GONE
    }
}
