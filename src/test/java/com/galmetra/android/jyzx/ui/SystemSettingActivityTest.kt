/*
 * Checks the system settings screen: its title, the version label, the privacy-policy and
 * user-agreement links, the back button, and the update check against a MallServer rule. The
 * update test sets the version the server reports before each check. It runs the check twice,
 * first with the installed version and then with a newer one, so the same click path must give
 * either a toast or an update dialog.
 */
package com.galmetra.android.jyzx.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.galmetra.android.jyzx.AppTest
import com.galmetra.android.jyzx.MallServer
import com.galmetra.android.jyzx.R
import com.galmetra.android.jyzx.latestToastText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SystemSettingActivityTest : AppTest() {

    @get:Rule
    val mall = MallServer()

    private fun start() = Robolectric.buildActivity(SystemSettingActivity::class.java).setup().get()

    @Test
    fun showsTitleVersionAndLinks() {
        val activity = start()
        assertEquals("系统设置", activity.findViewById<TextView>(R.id.tvTitle).text)
        // The expected label is the installed version 1.0.0 followed by build(1); the update check
        // below compares the server's answer with that same 1.0.0.
        assertEquals("1.0.0,build(1)", activity.findViewById<TextView>(R.id.tvSystemSettingUpdateVersionNow).text)
        activity.findViewById<TextView>(R.id.tvSystemSettingViewPrivacyPolicy).performClick()
        assertEquals("https://shop.example/mobileMall/privacyPolicy?appName=jyzx", shadowOf(activity).nextStartedActivity.dataString)
        activity.findViewById<TextView>(R.id.tvSystemSettingViewUserAgreement).performClick()
        assertEquals("https://shop.example/mobileMall/userAgreement", shadowOf(activity).nextStartedActivity.dataString)
        activity.findViewById<View>(R.id.ivTitleLeft).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun checkButtonToastsWhenLatestElseShowsUpdate() {
        val activity = start()
        val check = activity.findViewById<TextView>(R.id.tvSystemSettingUpdateVersion)
        // The answer reaches the screen through the main looper.
        fun checkForUpdate() {
            check.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        mall.version("1.0.0")
        checkForUpdate()
        assertEquals("当前已是最新版本！", latestToastText())
        // An equal version must show a toast only, so no dialog may exist yet.
        assertNull(ShadowDialog.getLatestDialog())

        // A version newer than the installed 1.0.0 must open the update dialog, whose message
        // carries both the new version and its release notes.
        mall.version("1.0.1")
        checkForUpdate()
        val update = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(update.isShowing)
        val message = update.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message).text
        assertTrue(message.contains("1.0.1") && message.contains("修复已知问题"))
    }
}
