/*
 * Exercises the welcome screen, the privacy-policy popup and its agree and disagree actions. The
 * screen has a four-page banner whose last page reveals a try-now button, and it is left either
 * through that button or by dragging past the last page. The helpers are extension functions on
 * WelcomeActivity, so each test reads as steps on one activity. All waiting goes through the
 * shadow of the main looper, because page changes, popup display and the work after agreeing run
 * as queued work. Whether the popup appears is measured by counting the windows the window manager
 * gains per launch.
 */
package com.galmetra.android.jyzx.ui

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.galmetra.android.jyzx.AppTest
import com.galmetra.android.jyzx.R
import com.galmetra.android.jyzx.exitsApp
import com.galmetra.android.jyzx.idleUntil
import com.galmetra.android.jyzx.ui.popup.PrivacyPolicyPopup
import com.galmetra.android.jyzx.x5Started
import com.galmetra.lib.base.utils.TbcSPUtils
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

class WelcomeActivityTest : AppTest() {

    /**
     * The shadow is kept once so helpers and tests can run queued work and advance time; with
     * Robolectric's paused looper, posted work runs only when the looper is idled.
     */
    private val main = shadowOf(Looper.getMainLooper())

    private fun start() = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()

    private fun WelcomeActivity.banner() = findViewById<Banner<*, *>>(R.id.bannerWelcome)

    private fun WelcomeActivity.tryNow() = findViewById<View>(R.id.btnTryNow)

    private fun WelcomeActivity.assertOpenedIndex() {
        assertEquals(IndexActivity::class.java.name, shadowOf(this).nextStartedActivity.component?.className)
        assertTrue(isFinishing)
    }

    /** Swipes to the last page; the try-now button shows only there. */
    private fun WelcomeActivity.swipeToLastPage() {
        assertEquals(View.GONE, tryNow().visibility)
        // Index 3 is the last of the four pages; idling for a second lets the page change and the
        // button's visibility update run.
        banner().setCurrentItem(3)
        main.idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, tryNow().visibility)
        // Reaching the last page alone must not leave the screen.
        assertNull(shadowOf(this).nextStartedActivity)
    }

    @Test
    fun fourPagesAndTryNowOnLastPageOpensIndex() {
        val activity = start()
        assertEquals(4, activity.banner().itemCount)
        assertTrue(activity.banner().indicator is RectangleIndicator)
        activity.swipeToLastPage()
        activity.tryNow().performClick()
        activity.assertOpenedIndex()
    }

    @Test
    fun dragPastLastPageOpensIndex() {
        val activity = start()
        activity.swipeToLastPage()
        activity.banner().viewPager2.apply {
            // Dragging by -50 pixels from the last page pulls toward a page that does not exist,
            // and the screen must answer that by opening the index.
            beginFakeDrag()
            fakeDragBy(-50f)
            endFakeDrag()
        }
        // Idled so any work posted by the drag has run before the check.
        main.idle()
        activity.assertOpenedIndex()
    }

    @Test
    fun privacyPopupShowsUntilAgreed() {
        val windows = shadowOf(RuntimeEnvironment.getApplication().getSystemService(WindowManager::class.java))
            as ShadowWindowManagerImpl
        // Counts the windows one launch adds: the activity's own window, plus one for the popup
        // when it is shown. The popup appears only after queued work runs, hence the idle.
        fun windowsAdded(): Int {
            val before = windows.views.size
            start()
            main.idle()
            return windows.views.size - before
        }
        assertEquals("the screen and the popup", 2, windowsAdded())
        // Once the agreement is stored, a new launch must add only the activity's window.
        TbcSPUtils.getSP().put("agreed_privacy_policy", true)
        assertEquals("the screen alone", 1, windowsAdded())
    }

    @Test
    fun privacyPopupLinksAgreeAndDisagree() {
        val activity = start()
        val popup = PrivacyPolicyPopup(activity).apply { showPopupWindow() }
        main.idle()
        val tips = popup.contentView.findViewById<TextView>(R.id.tvPrivacyPolicyTips)
        // The tips text is a Spanned with four clickable spans; the first two must open the
        // privacy policy and then the user agreement, each through its own started intent.
        val links = (tips.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        assertEquals(4, links.size)
        links[0].onClick(tips)
        assertEquals("https://shop.example/mobileMall/privacyPolicy?appName=jyzx", shadowOf(activity).nextStartedActivity.dataString)
        links[1].onClick(tips)
        val agreement = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, agreement.action)
        assertEquals("https://shop.example/mobileMall/userAgreement", agreement.dataString)

        assertTrue(popup.isShowing)
        popup.contentView.findViewById<View>(R.id.tvPrivacyPolicyAgree).performClick()
        // Agreeing must store the flag and close the popup after a second of looper time, and must
        // then lead to x5Started becoming true under idleUntil.
        main.idleFor(Duration.ofSeconds(1))
        assertTrue(TbcSPUtils.getSP().getBoolean("agreed_privacy_policy"))
        assertFalse(popup.isShowing)
        assertTrue(idleUntil(::x5Started))

        // Disagreeing must end the app, as exitsApp reports for the click it runs.
        assertTrue(exitsApp { popup.contentView.findViewById<View>(R.id.tvPrivacyPolicyDisagree).performClick() })
    }
}
