/*
 * A settings screen. It shows the installed version, opens the privacy policy and user agreement
 * through ACTION_VIEW intents, and checks for updates. A tap on the update row asks the
 * IndexPresenter for the latest version. showAppUpdateDialog is the IndexContract.View callback
 * that receives the resulting AppVersionBean. It either reports that the app is current or builds
 * a dialog whose dismissal rules depend on forceUpgrade and debugMode.
 */
package com.galmetra.android.jyzx.ui

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.galmetra.android.jyzx.R
import com.galmetra.android.jyzx.isNewVersion
import com.galmetra.android.jyzx.mvp.contract.IndexContract
import com.galmetra.android.jyzx.mvp.presenter.IndexPresenter
import com.galmetra.biz.index.mvp.model.bean.AppVersionBean
import com.galmetra.lib.base.base.BaseMvpActivity
import com.galmetra.lib.base.constant.CommonConstant
import com.galmetra.lib.base.utils.ResUtils
import com.galmetra.lib.base.utils.StringFormatUtils
import com.galmetra.lib.base.utils.WebUrlUtils

class SystemSettingActivity : BaseMvpActivity<IndexPresenter>(), IndexContract.View {

    /**
     * The base class uses this factory to obtain mPresenter, which the update click relies on.
     */
    override fun createPresenter(): IndexPresenter {
        return IndexPresenter()
    }

    override fun layoutId(): Int {
        return R.layout.system_setting_activity
    }

    override fun initView() {
        setActTitle("系统设置")
        setLeftViewShowAndListener(R.drawable.ic_arrow_left_black)

        val tvSystemSettingUpdateVersionNow =
            findViewById<TextView>(R.id.tvSystemSettingUpdateVersionNow)
        // Formats name and code together. For example, version name 1.2.0 with code 12 displays
        // "1.2.0,build(12)".
        tvSystemSettingUpdateVersionNow.text =
            (AppUtils.getAppVersionName() + ",build(" + AppUtils.getAppVersionCode() + ")")

        findViewById<TextView>(R.id.tvSystemSettingUpdateVersion).setOnClickListener {
            // Each tap starts a fresh request. Any outcome shown to the user comes through
            // showAppUpdateDialog.
            mPresenter.getLatestAppVersion()
        }

        findViewById<TextView>(R.id.tvSystemSettingViewPrivacyPolicy).setOnClickListener {
            // The privacy policy address is built from the app_name string resource, while the
            // user agreement address below takes no argument.
            val uri = Uri.parse(WebUrlUtils.getPrivacyPolicyURL(ResUtils.getString(R.string.app_name)))
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        findViewById<TextView>(R.id.tvSystemSettingViewUserAgreement).setOnClickListener {
            val uri = Uri.parse(WebUrlUtils.getUserAgreementURL())
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
    }

    override fun showAppUpdateDialog(bean: AppVersionBean) {
        // When isNewVersion says bean.version is not newer than the installed one, only a toast
        // appears and no dialog is built.
        if (!isNewVersion(bean.version)) {
            ToastUtils.showShort("当前已是最新版本！")
            return
        }
        //version: 版本号
        val versionStr = ResUtils.getString(R.string.biz_index_app_update_title, bean.version)
        // releaseNotes: 更新记录
        val releaseNotesStr = ResUtils.getString(R.string.biz_index_app_update_desc, bean.releaseNotes)
        // Two colored segments: each setForegroundColor applies to the text appended just before
        // it, so the title gets gray_3 and the notes get gray_6.
        val content = SpanUtils()
            .append(versionStr)
            .setForegroundColor(ResUtils.getColor(R.color.gray_3))
            .append(releaseNotesStr)
            .setForegroundColor(ResUtils.getColor(R.color.gray_6))
            .create()
        MaterialDialog(mContext).show {
            title(R.string.biz_index_app_update)
            message(text = content)
            positiveButton(
                text = StringFormatUtils.formatColorCharSequence(
                    R.string.biz_index_app_update_sure,
                    R.color.blue_remind
                )
            ) {
                // Opens the download address in an external viewer. For a forced upgrade the
                // dialog stays open behind it.
                val uri = Uri.parse(bean.url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }
            // A forced upgrade gets no cancel button, and noAutoDismiss keeps the dialog open
            // after the positive button is pressed.
            if (bean.forceUpgrade) {
                noAutoDismiss()
            } else {
                negativeButton(
                    text = StringFormatUtils.formatColorCharSequence(
                        R.string.cancel,
                        R.color.gray_9
                    )
                )
            }
            // Only release builds block Back and outside taps. In debug mode even a forced-upgrade
            // dialog can still be dismissed that way.
            if (!CommonConstant.debugMode) {
                cancelable(false)
                cancelOnTouchOutside(false)
            }
        }
    }
}
