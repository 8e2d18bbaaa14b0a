/*
 * Holds the attached view and the presenter's Rx subscriptions. BaseMvpActivity attaches the view
 * first and detaches it on destroy, which also disposes every added subscription.
 */
package com.galmetra.lib.base.base

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Subscriptions added here are disposed when the view detaches.
 */
open class BasePresenter<V : IBaseView> : IPresenter<V> {

    /**
     * This is null before attachView and after detachView, so late results must check it.
     */
    var mRootView: V? = null
        private set

    private val compositeDisposable = CompositeDisposable()

    override fun attachView(mRootView: V) {
        this.mRootView = mRootView
    }

    override fun detachView() {
        mRootView = null
        // clear disposes the subscriptions but leaves the container usable for later additions.
        compositeDisposable.clear()
    }

    fun addSubscription(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }
}
