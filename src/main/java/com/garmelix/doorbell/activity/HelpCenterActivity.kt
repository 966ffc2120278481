/*
 * Shows the help center web page in a WebView, with a progress dialog while each page loads.
 * onCreate sets up the title bar and enables JavaScript. It installs a WebViewClient whose
 * onPageStarted shows the shared ProgressDialogs and whose onPageFinished dismisses it, so every
 * navigation inside the page shows the spinner again. It then loads a URL built from the help base
 * URL, the country code and the brand name. Both the header close button and the system back key
 * step back through the WebView history first. They finish the activity only when there is no
 * history left.
 */
package com.garmelix.doorbell.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import app.util.AppUtils
import app.util.ApiUrls
import app.util.BaseActivity
import com.dravivia.garmelix.R
import com.garmelix.doorbell.R as DoorbellR
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.widget.ProgressDialogs

class HelpCenterActivity : BaseActivity() {
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_help_center )
        findViewById<ImageButton>(DoorbellR.id.btn_left).setOnClickListener (this@HelpCenterActivity::onCloseClick)
        findViewById<ImageButton>(DoorbellR.id.btn_right).visibility = View.INVISIBLE
        findViewById<TextView>(DoorbellR.id.activity_title).text = getString(R.string.left_help_center)
        // The help pages run scripts. The lint warning for this is suppressed on onCreate.
        findViewById<android.webkit.WebView>(DoorbellR.id.webview).settings.javaScriptEnabled=true
        findViewById<android.webkit.WebView>(DoorbellR.id.webview).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: android.webkit.WebView?, url: String?) {
                super.onPageFinished(view, url)
                ProgressDialogs.dismiss()
            }

            override fun onPageStarted(view: android.webkit.WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                ProgressDialogs.show(this@HelpCenterActivity, R.string.loading)
            }
        }
        // The country code and the brand become path segments. For example, a country code of US
        // gives helpV2Url + "US/" + brandName.
        findViewById<android.webkit.WebView>(DoorbellR.id.webview).loadUrl(ApiUrls.helpV2Url + AppUtils.getCountryCode() + "/" + DoorbellApplication.brandName)
    }

    private fun onCloseClick(view: View) {
        // Steps back one page while history exists, so the user can leave only from the first
        // page.
        if (findViewById<android.webkit.WebView>(DoorbellR.id.webview).canGoBack()) {
            findViewById<android.webkit.WebView>(DoorbellR.id.webview).goBack()
        } else finish()
    }

    /**
     * Overridden so that the hardware back key follows the same page-history rule as the close
     * button.
     */
    override fun onBackPressed() {
        if (findViewById<android.webkit.WebView>(DoorbellR.id.webview).canGoBack()) {
            findViewById<android.webkit.WebView>(DoorbellR.id.webview).goBack()
        } else finish()
    }
}
