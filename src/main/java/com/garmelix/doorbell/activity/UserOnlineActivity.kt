/*
 * Shows a device's customer-service web page inside a plain Activity with a title bar. onCreate
 * reads the Device from "DEVICE_EXTRA", builds the URL from webimIndexUrl, the stored session
 * token and the device's sn, and loads it. The left button closes the screen. Text scale is pinned
 * to 1 in attachBaseContext above N and in getResources on N and below.
 */
package com.garmelix.doorbell.activity

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import app.util.ApiUrls as PathConstants
import app.util.PreferenceUtils as PrefsUtil
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.R
import com.garmelix.doorbell.bean.Device

@Suppress("DEPRECATION")
class UserOnlineActivity : Activity() {
    /**
     * Read from the userAgreementType intent extra, 0 when absent.
     */
    private var sourceFlag: Int = 0
    private fun finishOnClick(activity: UserOnlineActivity, view: View){
        activity.finish()
    }

    /**
     * Above N, a copy of the configuration with fontScale 1 becomes the base context.
     */
    override fun attachBaseContext(newBase: Context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            val configuration = newBase.resources.configuration
            configuration.fontScale = 1f
            val temporaryContext = newBase.createConfigurationContext(configuration)
            super.attachBaseContext(temporaryContext)
        }else{
            super.attachBaseContext(newBase)
        }

    }

    /**
     * On N and below, fontScale 1 is reapplied to the shared configuration on every call.
     */
    override fun getResources(): Resources? {
        val resources = super.getResources()
        //non affected by the font change
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            val configuration = resources.configuration
            configuration.fontScale = 1f
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(com.dravivia.garmelix.R.layout.activity_user_online)
        // A missing extra, or one that is not a Device, throws and the screen fails to open.
        val device = intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA")!! as Device
        sourceFlag = intent.getIntExtra(DoorbellApplication.userAgreementType,0)
        findViewById<TextView>(R.id.activity_title).text = resources!!.getString(com.dravivia.garmelix.R.string.customer_service)
        val sessionId = PrefsUtil.getString(this,"session_id","")
        val deviceSn = device.sn
        // For example, token "abc" and sn "S1" produce webimIndexUrl + "abc/S1".
        val url = PathConstants.webimIndexUrl+sessionId+"/$deviceSn"
        findViewById<WebView>(R.id.web_view).run {
            loadUrl(url)
            zoomBy(5F)
        }
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener(){
            finishOnClick(this,it)
        }
    }

}
