/*
 * Application start-up restores the saved game package list from shared preferences into
 * DataHolder. It then configures the Takt overlay and starts AppsFlyer tracking.
 */
package com.zenreno.gamebooster

import android.graphics.Color
import android.text.TextUtils
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.google.gson.Gson
import com.zenreno.baselib.base.BaseApplication
import com.zenreno.baselib.utils.SPUtils
import com.zenreno.gamebooster.utils.DataHolder
import com.zenreno.gamebooster.utils.SpConfigs
import java.util.ArrayList
import jp.wasabeef.takt.Seat
import jp.wasabeef.takt.Takt

class App : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        val pkgListJson = SPUtils.getSharedStringData(SpConfigs.GAME_PKG_LIST)
        // When nothing has been saved, DataHolder.pkgList keeps whatever value it already had.
        if (!TextUtils.isEmpty(pkgListJson)) {
            val array = Gson().fromJson(pkgListJson, Array<String>::class.java)
            DataHolder.pkgList = array.toMutableList() as ArrayList<String>
        }
        Takt.stock(this)
            .seat(Seat.TOP_RIGHT)
            .color(Color.BLACK)
            .size(14f)
            .alpha(0.3f)
            .useCustomControl()
        // Every callback is empty, so conversion and attribution results, including failures, are
        // received and ignored.
        val conversionDataListener = object : AppsFlyerConversionListener {
            override fun onInstallConversionDataLoaded(p0: MutableMap<String, String>?) {

            }

            override fun onInstallConversionFailure(p0: String?) {

            }

            override fun onAppOpenAttribution(p0: MutableMap<String, String>?) {

            }

            override fun onAttributionFailure(p0: String?) {

            }

        }
        // init is called with the key and listener before startTracking begins tracking for this
        // application.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionDataListener, applicationContext)
        AppsFlyerLib.getInstance().startTracking(this)

    }
}
