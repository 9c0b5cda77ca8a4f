/*
 * Shows the page at GBConfig.ABOUT_URL in a WebView that onCreate configures before loading:
 * JavaScript on, no cache, page fitted to screen width, scroll bars and zoom buttons hidden, and
 * http content allowed inside https pages on API 21 and up. The action bar's up arrow is turned on
 * after the load starts.
 */
package com.zenreno.gamebooster.ui.main.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import com.zenreno.gamebooster.R
import com.zenreno.gamebooster.utils.GBConfig
import android.support.v7.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // Removes any object bound under this name, so page script cannot call it.
        webView.removeJavascriptInterface("searchBoxJavaBridge_")
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        webView.isVerticalScrollBarEnabled = false// 设置不展示滚动条 VERTICAL
        webView.isHorizontalScrollBarEnabled = false// 设置不展示滚动条 HORIZONTAR
        webView.webChromeClient = WebChromeClient()
        val settings = webView.settings
        settings.javaScriptEnabled = true//java设置支持js
        // Every load skips the cache and fetches from the network.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Together with the next line, the page is laid out at its viewport width and then zoomed
        // out to fit the screen.
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.blockNetworkImage = false
        settings.setDisplayZoomControls(false)//放大缩小按钮
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //在5.0上webView默认不加载Http , 开启混合模式，同时加载http和https
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        webView.loadUrl(GBConfig.ABOUT_URL)
        setupActionBar()
    }

    /**
     * Set up the [android.app.ActionBar], if the API is available.
     */
    private fun setupActionBar() {
        val actionBar = supportActionBar
        // supportActionBar is null when the theme gives no action bar; then no up arrow appears.
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
