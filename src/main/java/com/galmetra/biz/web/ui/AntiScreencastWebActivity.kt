package com.galmetra.biz.web.ui

import android.view.WindowManager

/**
 * The page cannot be captured in screenshots or cast to other screens.
 */
class AntiScreencastWebActivity : TbcWebActivity() {

    override fun initData() {
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
