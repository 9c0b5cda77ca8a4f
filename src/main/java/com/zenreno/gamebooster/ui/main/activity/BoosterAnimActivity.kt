/*
 * Plays a one-shot rocket gif while a worker thread kills the background processes of every
 * scanned app except this one and the target package. The gif callback sets isGifFinish, the
 * worker sets isBoostFinish, and both then call the synchronized boostFinish. It closes the screen
 * and, if asked, launches the target with the optional FPS overlay.
 */
package com.zenreno.gamebooster.ui.main.activity

import android.app.ActivityManager
import android.content.Context
import android.util.Log
import com.zenreno.baselib.base.BaseActivity
import com.zenreno.baselib.utils.SPUtils
import com.zenreno.gamebooster.R
import com.zenreno.gamebooster.utils.AppUtils
import com.zenreno.gamebooster.utils.DataHolder
import com.zenreno.gamebooster.utils.ImageLoader
import com.zenreno.gamebooster.utils.SpConfigs
import jp.wasabeef.takt.Takt
import kotlinx.android.synthetic.main.activity_booster_anim.*

class BoosterAnimActivity : BaseActivity() {
    // Read from the "pkg" extra; it must be non-null whenever isStartApp is true, because
    // boostFinish uses it with !!.
    private var boostPkg: String? = null
    private var isStartApp = false
    private var mActivityManager: ActivityManager? = null
    private var isBoostFinish: Boolean = false
    private var isGifFinish: Boolean = false

    // Runs off the main thread, started in initView; boost must set its flag before boostFinish
    // checks it.
    private var runnable = Runnable {
        boost()
        boostFinish()
    }

    override fun initView() {
        boostPkg = intent.getStringExtra("pkg")
        isStartApp = intent.getBooleanExtra("isStartApp", false)
        ImageLoader.loadOneTimeGif(this, R.drawable.rocket_2, iv_gif, object : ImageLoader.GifListener {
            override fun gifPlayComplete() {
                Log.e("dev", "gif complete")
                isGifFinish = true
                boostFinish()
            }
        })

        Thread(runnable).start()

    }

    override fun initLayout(): Int {
        return R.layout.activity_booster_anim
    }

    private fun boost() {
        // Created on first use; it is non-null before the loop below calls
        // killBackgroundProcesses.
        if (mActivityManager == null) {
            mActivityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        }
        val localInstallAppList = AppUtils.scanLocalInstallAppList(packageManager)

        for (appInfo in localInstallAppList) {
            if (appInfo.pkgName != packageName && appInfo.pkgName != boostPkg) {//排除当前app和需要打开的游戏
                // pkgName!! is evaluated outside the try below, so an entry with a null package
                // name throws here.
                killBackgroundProcesses(appInfo.pkgName!!)
            }
        }
        isBoostFinish = true
    }

    // Called from both the gif callback and the worker thread. It acts once, on the first call that
    // sees both flags true.
    @Synchronized
    private fun boostFinish() {
        if (isGifFinish && isBoostFinish && !isFinishing) {
            finish()
            // When isStartApp is false, the screen simply closes.
            if (isStartApp) {
                val launchIntent = packageManager.getLaunchIntentForPackage(boostPkg!!)
                // getLaunchIntentForPackage returns null when the package has no launchable
                // activity; then a message is shown and isBoosting is left unchanged.
                if (launchIntent == null) {
                    showMsg("App未安装")
                    return
                }
                startActivity(launchIntent)
                DataHolder.isBoosting = true

                if (SPUtils.getSharedBooleanData(SpConfigs.FPS)) {//如果开启了fps检测
                    // Starts the Takt FPS meter only when the FPS preference is on.
                    Takt.play()
                }
            }
        }
    }


    // Back presses are ignored, so this screen only ends through boostFinish.
    override fun onBackPressed() {

    }

    private fun killBackgroundProcesses(processName: String) {
        try {
            var packageName = processName
            // Strips a process suffix: "a.b:svc" splits into ["a.b", "svc"] and index 0 gives
            // "a.b".
            if (packageName.indexOf(":") != -1) {
                packageName = packageName.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            }
            mActivityManager!!.killBackgroundProcesses(packageName)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
