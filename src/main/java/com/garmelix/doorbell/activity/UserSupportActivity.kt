/*
 * Help-center screen that loads a question-and-answer page, chosen by country code and brand, in a
 * WebView with JavaScript enabled. The left button and the hardware back key step back through web
 * history before leaving the screen. The right button closes it immediately.
 * DoorbellApplication.appHasBackground is set to true in onCreate and set back to false both on
 * close and in onDestroy.
 */
package com.garmelix.doorbell.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import app.util.DebugLog as AppLog
import app.util.BaseActivity
import app.util.AppUtils as DialogHelper
import app.util.ApiUrls as PathConstants
import com.garmelix.doorbell.DoorbellApplication
import com.garmelix.doorbell.R

/**
 * Description: Help center activity
 */
class UserSupportActivity : BaseActivity() {

    /**
     * Logs each page start; the finish handler only calls super. Installing any WebViewClient also
     * keeps link navigation inside this WebView instead of opening a browser.
     */
    class PageLoadClient: WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            AppLog.logError("JJJJJJJ","onPageStarted")
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }
    }

    /**
     * Steps back in web history if there is any, otherwise finishes the screen.
     */
    private fun onBackClicked(activity: UserSupportActivity, view: View){
        if (activity.findViewById<WebView>(R.id.web_view).canGoBack()) {
            activity.findViewById<WebView>(R.id.web_view).goBack()
        }else{
            activity.finish()
        }

    }

    /**
     * Clears the shared flag before finishing; onDestroy clears it again.
     */
    private fun onCloseClicked(activity: UserSupportActivity, view: View){
        DoorbellApplication.appHasBackground = false
        activity.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(com.dravivia.garmelix.R.layout.activity_user_agreement)
        findViewById<TextView>(R.id.activity_title).text = resources?.getText(com.dravivia.garmelix.R.string.left_help_center)
        val brand = DoorbellApplication.brandName
        val countryCode = DialogHelper.getCountryCode()
        // For example, country code "US" and brand "BrandX" give qaUrl + "US/BrandX".
        val urlPath = PathConstants.qaUrl +countryCode+"/"+brand
        DoorbellApplication.appHasBackground = true
        findViewById<WebView>(R.id.web_view).settings.javaScriptEnabled =true
        findViewById<ImageButton>(R.id.btn_right).setImageDrawable(getDrawable(com.dravivia.garmelix.R.mipmap.help_right_btn))
        findViewById<WebView>(R.id.web_view).webViewClient = PageLoadClient()
        findViewById<WebView>(R.id.web_view).loadUrl(urlPath)

        findViewById<ImageButton>(R.id.btn_left).setOnClickListener(){
            onBackClicked(this,it)
        }

        findViewById<ImageButton>(R.id.btn_right).setOnClickListener(){
            onCloseClicked(this,it)
        }
    }

    /**
     * The back key is consumed only when there is web history; otherwise it falls through to the
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (findViewById<WebView>(R.id.web_view).canGoBack()) {
                findViewById<WebView>(R.id.web_view).goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Clears the shared flag however the screen is closed.
     */
    override fun onDestroy() {
        DoorbellApplication.appHasBackground = false
        super.onDestroy()
    }
}
