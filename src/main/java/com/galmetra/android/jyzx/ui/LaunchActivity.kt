/*
 * Decides where a launch leads: startLoad calls refreshUrl, which sets the stored "env" value and
 * UrlConstant.BASE_URL, then calls goNextActivity. In debug mode this waits for a choice in a
 * dialog. Otherwise the first environment pair is applied at once. goNextActivity picks
 * IndexActivity or WelcomeActivity from two stored flags and then finishes this activity.
 */
package com.galmetra.android.jyzx.ui

import android.content.Intent
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.ToastUtils
import com.galmetra.android.jyzx.R
import com.galmetra.lib.base.api.UrlConstant
import com.galmetra.lib.base.base.BaseActivity
import com.galmetra.lib.base.constant.CommonConstant
import com.galmetra.lib.base.utils.TbcSPUtils

class LaunchActivity : BaseActivity() {

    /**
     * Lazy, so the flag is read once, on first access in goNextActivity, after the environment has
     * been chosen. It defaults to false when unset.
     */
    private val openedApp by lazy {
        TbcSPUtils.getSP().getBoolean("opened_app", false)
    }

    private val agreedPrivacyPolicy by lazy {
        TbcSPUtils.getSP().getBoolean("agreed_privacy_policy", false)
    }

    override fun layoutId(): Int {
        return R.layout.launch_activity
    }

    override fun initData() {
        // The rooted check only shows a warning toast. Launch continues either way.
        if (DeviceUtils.isDeviceRooted()) {
            ToastUtils.showShort("当前处于root状态，请注意信息安全")
        }
    }

    override fun startLoad() {
        refreshUrl()
    }

    private fun goNextActivity() {
        // Both flags must be true to skip onboarding. For example, opened before but never agreed
        // still leads to WelcomeActivity.
        if (openedApp && agreedPrivacyPolicy) {
            val intent = Intent(this, IndexActivity::class.java)
            startActivity(intent)
        } else {
            // Marks the app as opened before onboarding. Only the privacy flag, which this class
            // never writes, then keeps later launches on the welcome path.
            TbcSPUtils.getSP().put("opened_app", true)
            val intent = Intent(this, WelcomeActivity::class.java)
            startActivity(intent)
        }
        // Finishing removes this screen, so Back from the next screen does not return here.
        finish()
    }

    // In debug mode the environment is picked from a dialog before moving on
    private fun refreshUrl() {
        if (CommonConstant.debugMode) {
            // This list is shown in the dialog. It is parallel by index to baseMainUrlList, so
            // both lists need the same length and order.
            val baseUrlList = listOf(
                "https://shop.example/mobileMall",
                "https://shop-pre.example/mobileMall",
                "https://test.example/mobileMall"
            )
            val baseMainUrlList = listOf(
                "https://api.example",
                "https://api-pre.example",
                "https://test.example"
            )
            val dialog = MaterialDialog(mContext)
            dialog.title(text = "切换环境")
            dialog.listItems(items = baseUrlList) { _, index, _ ->
                TbcSPUtils.getSP().put("env", baseUrlList[index])
                UrlConstant.BASE_URL = baseMainUrlList[index]
                goNextActivity()
            }
            // Not cancelable, because dismissing without a choice would never reach goNextActivity
            // and launch would stall.
            dialog.cancelable(false)
            dialog.show()
        } else {
            // Uses the same pair as index 0 of the debug lists.
            TbcSPUtils.getSP().put("env", "https://shop.example/mobileMall")
            UrlConstant.BASE_URL = "https://api.example"
            goNextActivity()
        }
    }
}
