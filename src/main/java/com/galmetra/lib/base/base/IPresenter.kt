/*
 * The attach and detach pair that BaseMvpActivity calls at the start and end of its lifetime.
 */
package com.galmetra.lib.base.base

interface IPresenter<V : IBaseView> {
    fun attachView(mRootView: V)

    fun detachView()
}
