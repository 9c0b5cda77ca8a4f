/*
 * Stand-in for the Google Mobile Ads classes (com.google.android.gms.ads), an ad service that is not
 * rebuilt here. It only lets the app's code run: nothing is fetched or shown, and every load
 * reports success to its listener on the main thread.
 */
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

object MobileAds {
    @Suppress("UNUSED_PARAMETER")
    fun initialize(context: Context, appId: String) {
    }
}

open class AdListener {
    open fun onAdLoaded() {}

    open fun onAdClosed() {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class InterstitialAd(@Suppress("UNUSED_PARAMETER") context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    @Suppress("UNUSED_PARAMETER")
    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            isLoaded = true
            adListener?.onAdLoaded()
        }
    }

    /** Nothing is shown. */
    fun show() {}
}

/** The banner: an empty view. */
class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    @Suppress("UNUSED_PARAMETER")
    fun loadAd(request: AdRequest) {
    }
}
