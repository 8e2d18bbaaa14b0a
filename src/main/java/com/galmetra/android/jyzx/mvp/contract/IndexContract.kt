/*
 * Pairs the index view and presenter: the presenter logs access and fetches the latest version,
 * which it hands to showAppUpdateDialog.
 */
package com.galmetra.android.jyzx.mvp.contract

import com.galmetra.biz.index.mvp.model.bean.AppVersionBean
import com.galmetra.lib.base.base.IBaseView
import com.galmetra.lib.base.base.IPresenter

interface IndexContract {
    interface View : IBaseView {
        fun showAppUpdateDialog(bean: AppVersionBean)
    }

    interface Presenter : IPresenter<View> {
        fun saveLoginAccessLog()

        fun getLatestAppVersion()
    }
}
