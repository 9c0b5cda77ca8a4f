/*
 * Shows a progress bar while an interstitial ad loads, then shows that ad and loads a banner.
 * initView starts the load and attaches the listener, and only onAdLoaded leads on to showAds. So
 * until the interstitial loads, the progress bar stays and no banner is requested.
 */
package com.zenreno.gamebooster.ui.main.activity

import android.util.Log
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.zenreno.baselib.base.BaseActivity
import com.zenreno.gamebooster.R
import kotlinx.android.synthetic.main.activity_boost_finish.*

class BoostFinishActivity : BaseActivity() {

    private lateinit var mInterstitialAd: InterstitialAd
    override fun initView() {
        // If the activity is shown as a dialog, touches outside it do not close it.
        setFinishOnTouchOutside(false)
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
            }

            override fun onAdLoaded() {
                showAds()
            }
        }
    }

    private fun showAds() {
        progressbar.visibility = View.GONE
        // Reached from onAdLoaded, so isLoaded is normally true here; the else branch only logs.
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        } else {
            Log.e("dev", "ad is no loaded")
        }
        initBannerAd()
    }

    override fun initLayout(): Int {
        return R.layout.activity_boost_finish
    }

    // The banner view starts hidden in the layout and is revealed just before its request.
    private fun initBannerAd() {
        adView.visibility = View.VISIBLE
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }
}
