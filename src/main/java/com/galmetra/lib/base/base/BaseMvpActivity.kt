package com.galmetra.lib.base.base

import android.os.Bundle

/**
 * The presenter is created and attached before BaseActivity runs startLoad, and detached when the
 * activity is destroyed.
 */
abstract class BaseMvpActivity<P : IPresenter<*>> : BaseActivity(), IBaseView {

    protected lateinit var mPresenter: P

    abstract fun createPresenter(): P

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        mPresenter = createPresenter()
        (mPresenter as IPresenter<IBaseView>).attachView(this)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        mPresenter.detachView()
        super.onDestroy()
    }
}
