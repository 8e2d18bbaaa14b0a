package com.galmetra.lib.base.utils

import android.app.Activity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult

object CCUtils {
    /**
     * True, with an error result already sent, when the caller's context cannot start a page for
     * a result.
     */
    fun checkContextInstanceOfActivity(cc: CC): Boolean {
        if (cc.context is Activity) {
            return false
        }
        CC.sendCCResult(cc.callId, CCResult.error("context is not an Activity"))
        return true
    }
}
