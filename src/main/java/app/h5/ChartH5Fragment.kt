/*
 * Builds a new WebView on each onCreateView, with JavaScript and DOM storage on. It loads the chat
 * page with the stored session token, login name, country code and brand name as query parameters.
 */
package app.h5

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import app.util.ApiUrls
import app.util.AppUtils
import app.util.PreferenceUtils
import com.garmelix.doorbell.DoorbellApplication

/**
 * Chat tab of the home screen: the chat web page in a WebView.
 */
class ChartH5Fragment : Fragment() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val webView = WebView(requireContext())
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps links opening inside this WebView rather than in a browser.
        webView.webViewClient = WebViewClient()
        val token = PreferenceUtils.getString(requireContext(), "session_id", "")
        val username = PreferenceUtils.getString(requireContext(), "login_username", "")
        // h5ChatUrl must already end where a query parameter can begin; only the user name is
        // URL-encoded, and missing preferences become empty values.
        webView.loadUrl(ApiUrls.h5ChatUrl + "token=" + token + "&username=" + Uri.encode(username) + "&lang=" + AppUtils.getCountryCode() + "&app_name=" + DoorbellApplication.brandName)
        return webView
    }
}
