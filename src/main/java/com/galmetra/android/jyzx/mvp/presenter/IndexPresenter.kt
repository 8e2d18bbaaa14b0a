/*
 * Runs the index screen's requests through IndexModel and registers each subscription with
 * addSubscription. The version check sends a fixed app id, the platform and the installed version
 * name.
 */
package com.galmetra.android.jyzx.mvp.presenter

import com.blankj.utilcode.util.AppUtils
import com.galmetra.android.jyzx.mvp.contract.IndexContract
import com.galmetra.android.jyzx.mvp.model.IndexModel
import com.galmetra.lib.base.base.BasePresenter

class IndexPresenter : BasePresenter<IndexContract.View>(), IndexContract.Presenter {
    private val model = IndexModel()
    override fun getLatestAppVersion() {
        addSubscription(
            model.getLatestAppVersion(
                "jyzx",
                "Android",
                AppUtils.getAppVersionName()
            )
                .subscribe {
                    // A null bean means no version to offer. The safe call on mRootView skips the
                    // dialog if the view reference is null when the response arrives.
                    if (it != null) {
                        mRootView?.showAppUpdateDialog(it)
                    }
                }
        )
    }

    override fun saveLoginAccessLog() {
        addSubscription(model.saveLoginAccessLog().subscribe())
    }
}
