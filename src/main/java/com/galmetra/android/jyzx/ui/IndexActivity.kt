/*
 * Hosts the main web page in a BridgeWebView and connects it to native features. startLoad fires
 * the access-log and version requests, then loads the URL stored under "env" in shared
 * preferences, or a built-in default. initView sends web file-chooser requests through a camera
 * permission check and a media picker, and registers JS bridge handlers. Back presses walk the web
 * history before offering to exit.
 */
package com.galmetra.android.jyzx.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.orhanobut.logger.Logger
import com.galmetra.android.jyzx.R
import com.galmetra.android.jyzx.isNewVersion
import com.galmetra.android.jyzx.mvp.contract.IndexContract
import com.galmetra.android.jyzx.mvp.presenter.IndexPresenter
import com.galmetra.biz.index.mvp.model.bean.AppVersionBean
import com.galmetra.lib.base.base.BaseMvpActivity
import com.galmetra.lib.base.bean.HomeJSBridgeDataBean
import com.galmetra.lib.base.constant.CommonConstant
import com.galmetra.lib.base.utils.DialogUtils
import com.galmetra.lib.base.utils.PermissionUtils
import com.galmetra.lib.base.utils.ResUtils
import com.galmetra.lib.base.utils.StringFormatUtils
import com.galmetra.lib.base.utils.TbcSPUtils
import com.galmetra.lib.base.utils.openGalleryChooseMode
import com.galmetra.lib.base.utils.pictureSelector
import com.galmetra.lib.jsbridge.BridgeHandler
import com.galmetra.lib.jsbridge.BridgeWebView
import com.galmetra.lib.jsbridge.CallBackFunction
import com.galmetra.lib.jsbridge.utils.JSBridgeHandlerUtils
import com.tencent.smtt.sdk.WebChromeClient

class IndexActivity : BaseMvpActivity<IndexPresenter>(), IndexContract.View {
    /**
     * Read once, on first use, so a later change to the "env" preference takes effect only in a
     * new activity instance.
     */
    private val envUrl by lazy {
        TbcSPUtils.getSP().getString("env", "https://v4-shop.elearning.example/mobileMall")
    }

    override fun createPresenter(): IndexPresenter = IndexPresenter()

    override fun layoutId() = R.layout.index_activity

    override fun startLoad() {
        mPresenter.saveLoginAccessLog()
        mPresenter.getLatestAppVersion()

        findViewById<BridgeWebView>(R.id.wvIndex).loadUrl(envUrl)
    }

    override fun initView() {
        // The tip stays visible while the permission request is pending. Returning true below
        // tells the WebView that this code answers filePathCallback, so every branch must call
        // onReceiveValue.
        findViewById<BridgeWebView>(R.id.wvIndex).setOnShowFileChooserListener { _, filePathCallback, fileChooserParams ->
            findViewById<ConstraintLayout>(R.id.clPrivacyTips).visibility = View.VISIBLE

            // The first lambda is the granted path and the second the refused one; both hide the
            // tip first.
            PermissionUtils.requestCamera({
                findViewById<ConstraintLayout>(R.id.clPrivacyTips).visibility = View.GONE

                // Single selection unless the page asked for multiple files. For example,
                // MODE_OPEN gives true.
                pictureSelector(
                    acceptTypes = fileChooserParams.acceptTypes.openGalleryChooseMode(),
                    mediaChooseMode = fileChooserParams.mode != WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE,
                    onResultCallback = { medias ->
                        filePathCallback.onReceiveValue(
                            medias.map {
                                // Each picked path becomes a file Uri, in pick order.
                                Uri.fromFile(FileUtils.getFileByPath(it))
                            }.toTypedArray()
                        )
                    },
                    onCancelCallback = {
                        filePathCallback.onReceiveValue(null)
                    },
                )
            }, {
                findViewById<ConstraintLayout>(R.id.clPrivacyTips).visibility = View.GONE

                // Answering null ends the pending request, so the page can open the chooser again.
                filePathCallback.onReceiveValue(null)
                ToastUtils.showShort("请授权相关权限")
            })

            true
        }
        //注册处理JS回调拦截事件
        JSBridgeHandlerUtils.jsOpenUrlRegister(findViewById<BridgeWebView>(R.id.wvIndex))
        //注册处理JS事件
        findViewById<BridgeWebView>(R.id.wvIndex).registerHandler("jsOpenModule",
            object : BridgeHandler<HomeJSBridgeDataBean?> {
                // Replies 1 for any non-null data, even when no action matches, and 0 for null.
                // Only type 0 with name "system_setting" does anything. For example,
                // {type:0,name:"system_setting"} opens SystemSettingActivity and replies 1, while
                // {type:1} just replies 1.
                override fun handler(
                    data: HomeJSBridgeDataBean?,
                    function: CallBackFunction<Int>
                ) {
                    Logger.t("JSBridge").d(GsonUtils.toJson(data))
                    if (data != null) {
                        if (data.type == 0) {
                            if (data.name == "system_setting") {
                                startActivity(
                                    Intent(this@IndexActivity, SystemSettingActivity::class.java)
                                )
                            }
                        }
                        function.onCallBack(1)
                    } else {
                        function.onCallBack(0)
                    }
                }
            })
    }

    override fun showAppUpdateDialog(bean: AppVersionBean) {
        // isNewVersion compares up to three numeric parts. A server "2.1" against an installed
        // "2.0.9" differs at the second part (1 > 0), so the dialog shows. An equal or older
        // version shows nothing.
        if (!isNewVersion(bean.version)) {
            return
        }

        // Each setForegroundColor applies to the text appended just before it: gray_3 for the
        // title line and gray_6 for the release notes.
        val content = SpanUtils()
            .append(
                ResUtils.getString(
                    R.string.biz_index_app_update_title,
                    bean.version
                )
            )
            .setForegroundColor(ResUtils.getColor(R.color.gray_3))
            .append(
                ResUtils.getString(
                    R.string.biz_index_app_update_desc,
                    bean.releaseNotes
                )
            )
            .setForegroundColor(ResUtils.getColor(R.color.gray_6))
            .create()

        MaterialDialog(mContext).show {
            title(R.string.biz_index_app_update)
            message(text = content)
            positiveButton(text = StringFormatUtils.formatColorCharSequence(
                R.string.biz_index_app_update_sure,
                R.color.blue_remind
            )
            ) {
                // Hands the download URL to whatever app handles ACTION_VIEW.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(bean.url)))
            }

            // With a forced upgrade there is no cancel button, and noAutoDismiss keeps the dialog
            // open after the positive tap, so the user can only go to the download.
            if (bean.forceUpgrade) {
                noAutoDismiss()
            } else {
                negativeButton(text = StringFormatUtils.formatColorCharSequence(
                    R.string.cancel,
                    R.color.gray_9
                )
                )
            }
            // Outside debug mode, back and outside touches cannot close the dialog, so only its
            // buttons can.
            if (!CommonConstant.debugMode) {
                cancelable(false)
                cancelOnTouchOutside(false)
            }
        }
    }

    override fun onBackPressedSupport() {
        // Web history is used up first; only at its start does back show the exit dialog.
        if (findViewById<BridgeWebView>(R.id.wvIndex).canGoBack()) findViewById<BridgeWebView>(R.id.wvIndex).goBack()
        else {
            DialogUtils.showAppExitDialog(mContext)
        }
    }
}
