package com.galmetra.lib.base.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galmetra.lib.base.R

/**
 * Sets the content view from layoutId(), then runs initImmersionBar, initData, initView and
 * startLoad in that order.
 */
abstract class BaseActivity : AppCompatActivity() {

    protected val mContext: Context get() = this

    abstract fun layoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        initImmersionBar()
        initData()
        initView()
        startLoad()
    }

    open fun initImmersionBar() {}

    open fun initData() {}

    open fun initView() {}

    open fun startLoad() {}

    fun setActTitle(title: String) {
        findViewById<TextView>(R.id.tvTitle).text = title
    }

    // Shows the title bar's left icon, which closes this screen.
    fun setLeftViewShowAndListener(resId: Int) {
        findViewById<ImageView>(R.id.ivTitleLeft).apply {
            visibility = View.VISIBLE
            setImageResource(resId)
            setOnClickListener { finish() }
        }
    }

    override fun onBackPressed() {
        onBackPressedSupport()
    }

    open fun onBackPressedSupport() {
        super.onBackPressed()
    }
}
