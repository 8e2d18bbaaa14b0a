/*
 * Shows the exit confirmation. Confirming ends the whole app through AppUtils.exitApp rather than
 * finishing one screen.
 */
package com.galmetra.lib.base.utils

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.AppUtils
import com.galmetra.lib.base.R

object DialogUtils {
    /**
     * Confirming exits the app; cancelling only closes the dialog.
     */
    fun showAppExitDialog(context: Context) {
        MaterialDialog(context).show {
            message(text = "确定要退出应用吗？")
            positiveButton(text = "退出") {
                AppUtils.exitApp()
            }
            // The cancel button has no action of its own, because the dialog closes itself on
            // either button.
            negativeButton(R.string.cancel)
        }
    }
}
