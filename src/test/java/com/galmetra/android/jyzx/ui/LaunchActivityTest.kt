/*
 * Drives LaunchActivity through Robolectric and checks which screen it starts next in three cases:
 * a first run, a returning user who agreed to the privacy policy, and debug mode, where an
 * environment picker dialog must be answered before anything starts. Each test builds the activity
 * from the package's launch intent. It then reads the stored preferences and UrlConstant.BASE_URL
 * to see which environment the launch chose.
 */
package com.galmetra.android.jyzx.ui

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter
import com.afollestad.materialdialogs.list.getListAdapter
import com.galmetra.android.jyzx.AppTest
import com.galmetra.lib.base.api.UrlConstant
import com.galmetra.lib.base.constant.CommonConstant
import com.galmetra.lib.base.utils.TbcSPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LaunchActivityTest : AppTest() {

    private fun launch(): LaunchActivity {
        val context = RuntimeEnvironment.getApplication()
        // The intent comes from the package manager, so the activity is built with the launcher
        // entry the manifest declares; the !! fails the test at once if there is none.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        return Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()
    }

    /** The start command: the launcher's screen on a first run, and the screen it reaches. */
    @Test
    fun firstRunOpensWelcome() {
        val activity = launch()
        val next = shadowOf(activity).nextStartedActivity
        println("Started ${activity.javaClass.simpleName}, reached ${next.component?.shortClassName}")
        assertEquals(WelcomeActivity::class.java.name, next.component?.className)
        // A first run outside debug mode marks the app as opened and stores the production shop
        // environment, whose API base is then found in UrlConstant.
        assertTrue(TbcSPUtils.getSP().getBoolean("opened_app"))
        assertEquals("https://shop.example/mobileMall", TbcSPUtils.getSP().getString("env"))
        assertEquals("https://api.example", UrlConstant.BASE_URL)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun returningUserWhoAgreedOpensIndex() {
        // Both flags are stored before launch, because the activity decides its next screen while
        // setup() runs.
        TbcSPUtils.getSP().put("opened_app", true)
        TbcSPUtils.getSP().put("agreed_privacy_policy", true)
        assertEquals(IndexActivity::class.java.name, shadowOf(launch()).nextStartedActivity.component?.className)
    }

    @Test
    fun debugModePicksTheEnvironmentFirst() {
        // Debug mode is a global flag, so the finally block resets it even when an assertion
        // fails, keeping it out of later tests.
        CommonConstant.debugMode = true
        try {
            val activity = launch()
            // Nothing may start until the picker is answered.
            assertNull(shadowOf(activity).nextStartedActivity)
            val picker = ShadowDialog.getLatestDialog() as MaterialDialog
            assertEquals(3, picker.getListAdapter()!!.itemCount)
            (picker.getListAdapter() as PlainListDialogAdapter).itemClicked(1)
            assertEquals("https://shop-pre.example/mobileMall", TbcSPUtils.getSP().getString("env"))
            assertEquals("https://api-pre.example", UrlConstant.BASE_URL)
            assertEquals(WelcomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        } finally {
            CommonConstant.debugMode = false
        }
    }
}
