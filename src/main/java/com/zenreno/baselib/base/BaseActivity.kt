package com.zenreno.baselib.base

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.zenreno.baselib.manager.AppManager
import com.zenreno.baselib.utils.ToastUtil

/**
 * Sets the content view from initLayout() and then calls initView(); it is known to AppManager
 * while it lives.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.addActivity(this)
        setContentView(initLayout())
        initView()
    }

    abstract fun initLayout(): Int

    abstract fun initView()

    fun startActivity(cls: Class<*>) {
        startActivity(Intent(this, cls))
    }

    /**
     * Safe from any thread: the toast is shown on the main thread.
     */
    fun showMsg(msg: String) {
        runOnUiThread { ToastUtil.showShort(msg) }
    }

    override fun onDestroy() {
        AppManager.removeActivity(this)
        super.onDestroy()
    }
}
