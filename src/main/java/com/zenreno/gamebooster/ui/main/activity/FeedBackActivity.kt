/*
 * Lets the user type feedback and hand it to any app that accepts plain text. The send button
 * either toasts the empty-text message, or builds an ACTION_SEND intent with the app name as
 * subject, wraps it in a chooser and closes this screen.
 */
package com.zenreno.gamebooster.ui.main.activity

import android.content.Intent
import android.text.TextUtils
import com.zenreno.baselib.base.BaseActivity
import com.zenreno.gamebooster.R
import kotlinx.android.synthetic.main.activity_feedback.*

/**
 * Sends the typed text through a chooser, as the drawer's Share does; an empty text is not sent.
 */
class FeedBackActivity : BaseActivity() {

    override fun initView() {
        btn_send.setOnClickListener {
            val text = et_feedback.text.toString()
            // isEmpty checks only the length, so text made only of spaces is still sent.
            if (TextUtils.isEmpty(text)) {
                showMsg(getString(R.string.feedback_empty))
                return@setOnClickListener
            }
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            intent.putExtra(Intent.EXTRA_TEXT, text)
            startActivity(Intent.createChooser(intent, getString(R.string.feedback_send)))
            finish()
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_feedback
    }
}
