/*
 * Gives fragments a fixed setup order: onCreateView inflates the layout id from
 * getLayoutResources(), and onViewCreated then calls initView(), so subclasses find their views
 * inside initView. The startActivity overloads and showMsg are shortcuts that use the fragment's
 * context and ToastUtil.
 */
package com.zenreno.baselib.base

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenreno.baselib.utils.ToastUtil

/**
 * Inflates getLayoutResources() and calls initView() once the view exists.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutResources(): Int

    abstract fun initView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; attaching it here as well would add it twice.
        return inflater.inflate(getLayoutResources(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    fun startActivity(cls: Class<*>) {
        startActivity(Intent(context, cls))
    }

    /**
     * The bundle becomes the intent's extras.
     */
    fun startActivity(cls: Class<*>, bundle: Bundle) {
        startActivity(Intent(context, cls).putExtras(bundle))
    }

    fun showMsg(msg: String) {
        // Unlike BaseActivity.showMsg, this calls ToastUtil directly on the calling thread.
        ToastUtil.showShort(msg)
    }
}
