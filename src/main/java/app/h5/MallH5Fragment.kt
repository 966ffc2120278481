package app.h5

import android.annotation.SuppressLint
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
 * Mall tab of the home screen: the mall web page in a WebView. The WebView is kept in the
 * companion so the home screen's back key can step back through the page's history.
 */
class MallH5Fragment : Fragment() {

    companion object {
        lateinit var webView: WebView
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        webView = WebView(requireContext())
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        val token = PreferenceUtils.getString(requireContext(), "session_id", "")
        webView.loadUrl(ApiUrls.h5MallUrl + "index.html?token=" + token + "&lang=" + AppUtils.getCountryCode() + "&app_name=" + DoorbellApplication.brandName)
        return webView
    }
}
