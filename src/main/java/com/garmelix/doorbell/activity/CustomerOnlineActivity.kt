/*
 * Shows a web page inside a WebView with JavaScript and DOM storage enabled. The URL comes from
 * WEB_URL_EXTRA and is also shown as the title text. Font scale is pinned to 1.0:
 * attachBaseContext does it above SDK 24, and getResources does it at 24 and below, so the system
 * font size does not change the layout. UrlLoadingWebViewClient loads every link in the same
 * WebView. Both the toolbar back button and the back key step back through its history before
 * finishing the activity.
 */
package com.garmelix.doorbell.activity

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import app.util.ActivityStack
import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.R.id

/**
 * 客服中心
 */
class CustomerOnlineActivity: Activity() {
    private val context: Context = this
    val cachedViews: MutableMap<Int, View> = mutableMapOf()

    override fun attachBaseContext(newBase: Context) {
        // Splits exactly at SDK 24. Above it, a configuration context with scale 1.0 replaces the
        // base. At 24 and below, getResources patches the resources on every call instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            val configuration = newBase.resources.configuration
            configuration.fontScale = 1.0f
            super.attachBaseContext(newBase.createConfigurationContext(configuration))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun getResources(): Resources? {
        val resources = super.getResources()
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            val configuration = resources.configuration
            configuration.fontScale = 1.0f
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_customer_online)
        ActivityStack.getInstance().addActivity(this)
        var webSettings: WebSettings? = (findCachedView(id.web_view) as WebView).settings
        webSettings!!.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        //支持多窗口
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        //自动加载图片
        webSettings.loadsImagesAutomatically = true
        //设置编码格式
        webSettings.defaultTextEncodingName = "utf-8"
        //启用 DOM storage API 功能
        webSettings.domStorageEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT

        (findCachedView(id.web_view) as WebView).setWebViewClient(UrlLoadingWebViewClient())
        // A missing WEB_URL_EXTRA throws here through !!, before any page loads.
        val webUrl = intent.getStringExtra(DoorbellApplication.WEB_URL_EXTRA)!!
        (findCachedView(id.activity_title) as TextView).text = webUrl
        (findCachedView(id.web_view) as WebView).loadUrl(webUrl)

        (findCachedView(id.btn_left) as ImageButton).setOnClickListener { v ->
            if ((findCachedView(id.web_view) as WebView).canGoBack()) {
                (findCachedView(id.web_view) as WebView).goBack()
            } else {
                finish()
            }
        }
    }

    /**
     * 返回键处理
     * @param keyCode 键值
     * @param event 事件对象
     * @return true/false
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed in both cases: goBack when the WebView has history, otherwise
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((findCachedView(id.web_view) as WebView).canGoBack()) {
                (findCachedView(id.web_view) as WebView).goBack()
                return true
            }
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The same lazy id cache as in AddDevicesMenu: found views are kept, and missing ids are
     * looked up again on the next call.
     */
    fun findCachedView(viewId: Int): View? {
        val cache = cachedViews
        var view = cache[viewId]
        if (view == null) {
            view = findViewById<View>(viewId)
            if (view != null) {
                cache[viewId] = view
            }
        }
        return view
    }

    class UrlLoadingWebViewClient : WebViewClient() {
        /**
         * Returning true after loadUrl keeps every navigation, link taps included, inside this
         * WebView instead of passing it elsewhere.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (view != null && url != null) {
                view.loadUrl(url)
            }
            return true
        }
    }
}
