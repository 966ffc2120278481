/*
 * Shows either the user agreement or the privacy policy in a WebView, chosen by an int extra, and
 * sends the app name, language, app version and an OS value as request headers with the page load.
 * It also pins the font scale to 1 so the system text size setting does not resize this screen. On
 * newer API levels it does this through a configuration context, and on older ones by rewriting
 * the resource configuration.
 */
package com.garmelix.doorbell.activity

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.util.ApiUrls
import app.util.AppUtils
import com.dravivia.garmelix.R
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.R as DoorbellR

class UserAgreementActivity : Activity() {
    private var pageType = 0
    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * Above API 24 the base context is swapped for one whose configuration has fontScale 1, so
     * every resource lookup on this screen uses unscaled text.
     */
    override fun attachBaseContext(newBase: Context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            val override = Configuration(newBase.resources.configuration)
            override.fontScale = 1f
            val context = newBase.createConfigurationContext(override)
            super.attachBaseContext(context)
        } else {
            super.attachBaseContext(newBase)
        }
    }

    /**
     * At API 24 and below, the same effect comes from overwriting fontScale on the live resources
     * each time they are fetched; both branches split on the same version check, so exactly one of
     * them applies.
     */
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
        setContentView(R.layout.activity_user_agreement)
        // A missing extra falls back to 0, which loads the user agreement; any other value loads
        // the privacy policy.
        pageType = intent.getIntExtra(DoorbellApplication.userAgreementType, 0)
        // These headers go with the loadUrl request of whichever page is chosen below.
        val httpHeader: MutableMap<String, String> = HashMap()
        httpHeader["AppName"] = resources!!.getString(R.string.app_name)
        httpHeader["AppLang"] = AppUtils.getLanguage()
        httpHeader["AppVersion"] = DoorbellApplication.mCurrentAPKVersionName
        httpHeader["OS"] = "2"
        if (pageType == 0) {
            (findViewById<View>(DoorbellR.id.activity_title) as TextView).text =
                resources?.getText(R.string.user_agreement)
            (findViewById<View>(DoorbellR.id.web_view) as WebView).loadUrl(
                ApiUrls.installAgreementV2Url,
                httpHeader
            )
        } else {
            (findViewById<View>(DoorbellR.id.activity_title) as TextView).text =
                resources?.getText(R.string.privacy_policy)
            (findViewById<View>(DoorbellR.id.web_view) as WebView).loadUrl(
                ApiUrls.privacyAgreementUrl,
                httpHeader
            )
        }
        findViewById<View>(DoorbellR.id.btn_left).setOnClickListener { view: View ->
            this?.onBackClick(
                view
            )
        }
    }
}
