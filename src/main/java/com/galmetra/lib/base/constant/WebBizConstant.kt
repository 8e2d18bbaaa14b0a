/*
 * Only the enum lives here; callers name it as WebBizConstant.WebType.
 */
package com.galmetra.lib.base.constant

object WebBizConstant {
    /**
     * Which web page "biz_web" opens.
     */
    enum class WebType {
        WEB_COURSE,
        ANNUAL_BILL,
        PLAY_BACKSTAGE,
        ONLY_FOR_RESULT,
        TRANSPARENT_STATUS_BAR,
        ANTI_SCREENCAST
    }
}
