/*
 * Shows one loading dialog that fills the screen with an inflated message view and keeps it in a
 * shared field. While that dialog is visible, further show calls return it instead of stacking
 * another.
 */
package com.zenreno.baselib.widget

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zenreno.baselib.R

object LoadingDialog {
    private var mLoadingDialog: Dialog? = null

    /**
     * An empty msg hides the text view. The view is inflated before the visibility check, so when
     * a dialog is already showing, the new msg and cancelable values are discarded and the old
     * dialog is returned.
     */
    fun showDialogForLoading(context: Activity,msg:String,cancelable:Boolean): Dialog? {
        val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null)
        var mTvLoadingDialogText = view.findViewById<View>(R.id.id_tv_loading_dialog_text) as TextView
        mTvLoadingDialogText.text = msg
        if (TextUtils.isEmpty(msg)) {
            mTvLoadingDialogText.visibility = View.GONE
        }
        // A dialog closed by the back key is still held here but is no longer showing, so this
        // check fails and a fresh dialog replaces it.
        if (mLoadingDialog != null && mLoadingDialog!!.isShowing) {
            return mLoadingDialog
        }
        mLoadingDialog = Dialog(context, R.style.CustomProgressDialog)
        mLoadingDialog!!.setCancelable(cancelable)
        // Touches outside never close the dialog. Only the back key can, and only when cancelable
        // is true.
        mLoadingDialog!!.setCanceledOnTouchOutside(false)
        mLoadingDialog!!.setContentView(
            view, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        )
        mLoadingDialog!!.show()
        return mLoadingDialog
    }


    /**
     * Uses fixed default text and is always cancelable by the back key.
     */
    fun showDialogForLoading(context: Activity): Dialog? {
        val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null)
        var mTvLoadingDialogText = view.findViewById<View>(R.id.id_tv_loading_dialog_text) as TextView
        mTvLoadingDialogText.text = "加载中..."
        if (mLoadingDialog != null && mLoadingDialog!!.isShowing) {
            return mLoadingDialog
        }
        mLoadingDialog = Dialog(context, R.style.CustomProgressDialog)
        mLoadingDialog!!.setCancelable(true)
        mLoadingDialog!!.setCanceledOnTouchOutside(false)
        mLoadingDialog!!.setContentView(
            view, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        )
        mLoadingDialog!!.show()
        return mLoadingDialog
    }

    /**
     * The reference is dropped after cancel, so the dialog and its activity are not kept, and the
     * next show builds a new dialog.
     */
    fun cancelDialogForLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog!!.cancel()
            mLoadingDialog = null
        }
    }

}
