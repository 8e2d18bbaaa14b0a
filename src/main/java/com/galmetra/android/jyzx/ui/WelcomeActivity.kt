/*
 * Shows an onboarding carousel of four images and offers two ways onward to IndexActivity. One is
 * a button that appears only on the last page. The other is an attempt to swipe past the last
 * page, which a page-scroll-state listener detects. When the stored privacy flag is false, a
 * privacy popup is shown over the carousel on creation. Both exits go through startIndexActivity,
 * which finishes this screen.
 */
package com.galmetra.android.jyzx.ui

import android.content.Intent
import android.view.View
import androidx.core.view.isGone
import androidx.viewpager2.widget.ViewPager2
import com.gyf.immersionbar.ImmersionBar
import com.galmetra.android.jyzx.R
import com.galmetra.android.jyzx.ui.popup.PrivacyPolicyPopup
import com.galmetra.lib.base.base.BaseActivity
import com.galmetra.lib.base.utils.TbcSPUtils
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.RectangleIndicator
import com.youth.banner.listener.OnPageChangeListener

class WelcomeActivity : BaseActivity() {

    /**
     * List order is page order, so the last drawable is the page that shows the button and allows
     * the swipe-out exit.
     */
    private val bannerImages by lazy {
        arrayListOf(
            R.drawable.img_welcome_1,
            R.drawable.img_welcome_2,
            R.drawable.img_welcome_3,
            R.drawable.img_welcome_4
        )
    }

    override fun layoutId(): Int {
        return R.layout.welcome_activity
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).apply {
            // Registers titleView as the title bar so it is laid out clear of the status bar.
            titleBar(findViewById<View>(R.id.titleView))
            init()
        }
    }

    override fun initData() {
        // The popup appears on every creation while the flag is false. This class only reads the
        // flag and never writes it.
        if (!TbcSPUtils.getSP().getBoolean("agreed_privacy_policy", false)) {
            PrivacyPolicyPopup(this).showPopupWindow()
        }
    }

    override fun initView() {
        val bannerWelcome = findViewById<Banner<Int, BannerImageAdapter<Int>>>(R.id.bannerWelcome)
        val btnTryNow = findViewById<View>(R.id.btnTryNow)
        bannerWelcome.setAdapter(
            object : BannerImageAdapter<Int>(bannerImages) {
                override fun onBindView(
                    holder: BannerImageHolder,
                    data: Int,
                    position: Int,
                    size: Int
                ) {
                    // Each data item is a drawable resource id, set directly on the holder's image
                    // view.
                    holder.imageView.setImageResource(data)
                }
            })
        // Ties the banner to this activity's lifecycle, so it can follow start and stop.
        bannerWelcome.addBannerLifecycleObserver(this)
        bannerWelcome.setIndicator(RectangleIndicator(mContext))
        bannerWelcome.addOnPageChangeListener(object : OnPageChangeListener {
            // True when the last scroll state seen was a drag or an idle with no settling phase
            // after it. It starts false, so the very first idle never triggers an exit.
            private var isMissSettling = false
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // The button is hidden on every page except the one at itemCount - 1. For example,
                // with itemCount 4 only position 3 shows it.
                btnTryNow.isGone = position != bannerWelcome.itemCount - 1
            }

            // On the last page, a drag past the end cannot settle, so DRAGGING leads straight to
            // IDLE with the flag still true, and the user leaves. A normal swipe passes through
            // SETTLING, which clears the flag, so arriving at the last page does not exit. IDLE
            // then sets the flag again for the next gesture.
            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    ViewPager2.SCROLL_STATE_IDLE -> {
                        if (isMissSettling) {
                            if (bannerWelcome.currentItem == bannerWelcome.itemCount - 1) {
                                startIndexActivity()
                            }
                        }
                        isMissSettling = true
                    }
                    ViewPager2.SCROLL_STATE_DRAGGING -> isMissSettling = true
                    ViewPager2.SCROLL_STATE_SETTLING -> isMissSettling = false
                }
            }
        })
        // The button is the explicit exit, used as an alternative to the swipe-past-end gesture.
        btnTryNow.setOnClickListener {
            startIndexActivity()
        }
    }

    fun startIndexActivity() {
        val intent = Intent(this, IndexActivity::class.java)
        startActivity(intent)
        // Finishing keeps Back from returning to onboarding. Both exit paths call this method, so
        // they share that behavior.
        finish()
    }
}
