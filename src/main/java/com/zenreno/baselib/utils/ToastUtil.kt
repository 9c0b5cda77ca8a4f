/*
 * Shows toast messages through one shared Toast that is created on first use from the application
 * instance and then reused. Each public method checks its input and then calls initToast, which
 * swaps in the new text and duration before show is called.
 */
package com.zenreno.baselib.utils

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import com.zenreno.baselib.base.BaseApplication

object ToastUtil {

    private var toast: Toast? = null

    /**
     * The first call fixes the Toast's context as the application instance. Every later call only
     * updates that same object, so at most one Toast exists.
     */
    private fun initToast(message: CharSequence, duration: Int): Toast? {
        if (toast == null) {
            toast = Toast.makeText(BaseApplication.instance, message, duration);
        } else {
            toast!!.setText(message);
            toast!!.duration = duration
        }
        return toast
    }

    fun showShort(message: CharSequence?) {
        // Null, empty text and the literal string "null" are all skipped. So a value that was
        // turned into a string from null shows nothing.
        if (message == null || TextUtils.isEmpty(message.toString()) || message.toString() == "null") {
            return
        }
        initToast(message, Toast.LENGTH_SHORT)!!.show()

    }

    fun showLong(message: CharSequence?) {
        if (message == null || TextUtils.isEmpty(message.toString()) || message.toString() == "null") {
            return
        }
        initToast(message, Toast.LENGTH_LONG)!!.show()

    }

    fun show(message: CharSequence?, duration: Int) {
        if (message == null || TextUtils.isEmpty(message.toString()) || message.toString() == "null") {
            return
        }
        initToast(message, duration)!!.show()

    }

    /**
     * This overload skips the empty and "null" checks. It uses the given context only to look up
     * the string resource, since the Toast itself is built from the application instance.
     */
    fun show(context: Context, strResId: Int, duration: Int) {
        val text: CharSequence = context.resources.getText(strResId)

        initToast(text, duration)!!.show();

    }
}
