/*
 * Shows the same help center screen as HelpCenterActivity: a WebView with JavaScript enabled and a
 * loading dialog per page. The content URL is built from the help base URL, the country code and
 * the brand name. This class extends AppCompatActivity directly instead of BaseActivity.
 * onPageStarted shows the shared ProgressDialogs and onPageFinished dismisses it. The close button
 * and the back key both go back in WebView history before they finish the activity.
 */
package com.garmelix.doorbell.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.util.AppUtils
import app.util.ApiUrls
import com.dravivia.garmelix.R
import com.garmelix.doorbell.R as DoorbellR
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.widget.ProgressDialogs

class HelpCenterBeforeLoginActivity : AppCompatActivity() {
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_help_center )
        findViewById<ImageButton>(DoorbellR.id.btn_left).setOnClickListener (this@HelpCenterBeforeLoginActivity::onCloseClick)
        findViewById<ImageButton>(DoorbellR.id.btn_right).visibility = View.INVISIBLE
        findViewById<TextView>(DoorbellR.id.activity_title).text = getString(R.string.left_help_center)
        // Enabled because the loaded help pages rely on scripts. The lint warning is suppressed on
        // onCreate.
        findViewById<android.webkit.WebView>(DoorbellR.id.webview).settings.javaScriptEnabled=true
        findViewById<android.webkit.WebView>(DoorbellR.id.webview).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: android.webkit.WebView?, url: String?) {
                super.onPageFinished(view, url)
                ProgressDialogs.dismiss()
            }

            override fun onPageStarted(view: android.webkit.WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                ProgressDialogs.show(this@HelpCenterBeforeLoginActivity, R.string.loading)
            }
        }
        // For example, a country code of US gives helpV2Url + "US/" + brandName.
        findViewById<android.webkit.WebView>(DoorbellR.id.webview).loadUrl(ApiUrls.helpV2Url + AppUtils.getCountryCode() + "/" + DoorbellApplication.brandName)
    }

    private fun onCloseClick(view: View) {
        // The activity finishes only once the WebView has no earlier page to return to.
        if (findViewById<android.webkit.WebView>(DoorbellR.id.webview).canGoBack()) {
            findViewById<android.webkit.WebView>(DoorbellR.id.webview).goBack()
        } else finish()
    }

    /**
     * Overridden so the system back key navigates pages first, matching the close button.
     */
    override fun onBackPressed() {
        if (findViewById<android.webkit.WebView>(DoorbellR.id.webview).canGoBack()) {
            findViewById<android.webkit.WebView>(DoorbellR.id.webview).goBack()
        } else finish()
    }
}
