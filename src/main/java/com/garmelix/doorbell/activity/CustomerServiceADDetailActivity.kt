/*
 * Shows a web page whose address arrives in the "jump_url" intent extra, inside a WebView that
 * fills the activity. onCreate accepts only http or https addresses and closes the activity
 * otherwise, then configures the WebView and makes the first load with app, language, version and
 * device headers. Links followed from the page stay in the same WebView through
 * DetailWebViewClient, and the back key walks the WebView's history before leaving. Font scale is
 * pinned to 1 on every API level, with the work split between attachBaseContext and getResources.
 */
package com.garmelix.doorbell.activity

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import app.util.AppUtils
import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.widget.ToastUtils

class CustomerServiceADDetailActivity : Activity() {

    private var jumpUrl = ""

    // Pin the font scale so the system text size setting doesn't affect the layout
    override fun attachBaseContext(newBase: Context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            val configuration = newBase.resources.configuration
            configuration.fontScale = 1f
            super.attachBaseContext(newBase.createConfigurationContext(configuration))
        } else {
            super.attachBaseContext(newBase)
        }
    }
    /**
     * On N and lower the pin is applied here instead, rewriting the configuration each time
     * resources are read; above N, attachBaseContext has already set it.
     */
    override fun getResources(): Resources? {
        val resources = super.getResources()
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            val configuration = resources.configuration
            configuration.fontScale = 1f
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.web_view)
        // Back steps through the page history first, so only back on the first page closes the
        // activity.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_custmoer_service_ad)
        // A missing extra becomes the text "null", which has no scheme and so fails isWebUrl
        // below.
        jumpUrl = intent.getStringExtra("jump_url").toString()
        if (!isWebUrl(jumpUrl)) {
            finish()
            return
        }

        val activityTitle = findViewById<TextView>(R.id.activity_title)

        activityTitle.isSingleLine = true
        activityTitle.text = jumpUrl
        val wv_detail = findViewById<WebView>(R.id.web_view)
        val webSettings = wv_detail.settings
        webSettings.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.builtInZoomControls = true
        wv_detail.webViewClient = DetailWebViewClient()

        val headers =HashMap<String, String>()
        val appName = DoorbellApplication.APP_NAME
        headers["AppName"] = appName
        val appLang = AppUtils.getLanguage()
        headers["AppLang"] = appLang
        val appVersion = DoorbellApplication.mCurrentAPKVersionName
        headers["AppVersion"] = appVersion
        // These headers go only with this first request; later navigations through
        // DetailWebViewClient load the address without them.
        headers["OS"] = "2"
        // Joined with underscores in the order brand_model_osVersion_cpuAbi_ringtoneIndex.
        val systemVersion = ToastUtils.getBrand() + "_" + ToastUtils.getModel() + "_" + ToastUtils.getOsVersion() + "_" + ToastUtils.getCpuAbi() + "_" + DoorbellApplication.ringtoneIndex
        headers["SystemVersion"] = systemVersion

        wv_detail.loadUrl(jumpUrl, headers)
        val btn_left = findViewById<ImageButton>(R.id.btn_left)
        btn_left.setOnClickListener {
            finish()
        }
    }

    private fun isWebUrl(url: String): Boolean {
        val scheme = Uri.parse(url).scheme
        return "http".equals(scheme, ignoreCase = true) || "https".equals(scheme, ignoreCase = true)
    }

    class DetailWebViewClient : WebViewClient() {
        /**
         * Loading the address itself and returning true keeps every followed http or https link in
         * this WebView instead of handing it to another app; links with other schemes are not loaded.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            val scheme = if (url != null) Uri.parse(url).scheme else null
            val isWeb = "http".equals(scheme, ignoreCase = true) || "https".equals(scheme, ignoreCase = true)
            if (view != null && url != null && isWeb) {
                view.loadUrl(url)
            }
            return true
        }
    }
}
