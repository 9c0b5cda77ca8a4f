/*
 * Opens MainActivity from initView and finishes at once, so this screen does not remain on the
 * back stack.
 */
package com.zenreno.gamebooster.ui.main.activity

import com.zenreno.baselib.base.BaseActivity
import com.zenreno.gamebooster.R

/*
 * 启动页
 *
 * */
class SplashActivity : BaseActivity() {

    override fun initView() {
        startActivity(MainActivity::class.java)
        finish()
    }

    override fun initLayout(): Int {
        return R.layout.activity_splash
    }

}
