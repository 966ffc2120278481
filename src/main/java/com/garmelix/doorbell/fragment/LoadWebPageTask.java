/*
 * Runnable that configures the fragment's WebView, loads the family H5 page and installs
 * MeasureWebViewClient, which later measures the rendered height. The URL gains event, discount,
 * countdown, language, version and app name query parameters only when the device's expand-item
 * data has a positive countdown. That case also sets displayMode to 2, which becomes part of the
 * preference key the measured height is stored under. The loadFamily flag is carried to
 * MeasureWebViewTask, where it decides whether the family view is loaded after measuring.
 */
package com.garmelix.doorbell.fragment;

import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.DebugLog;

import android.webkit.WebSettings;

import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;

class LoadWebPageTask implements  Runnable {
    final MainDeviceListFrag fragment;
    final Device device;
    final boolean loadFamily;

    LoadWebPageTask(MainDeviceListFrag fragment, Device device, boolean loadFamily) {
        this.fragment = fragment;
        this.device = device;
        this.loadFamily = loadFamily;
    }

    @Override
    public void run() {
        String url = ApiUrls.h5HomeFamilyUrl + "garmelix/index.html";
        // Each link in the chain is null-checked; a null device, missing data or a countdown of
        // zero or less keeps the plain URL and leaves displayMode unchanged.
        if (device != null && device.getExpandItemClick() != null && device.getExpandItemClick().getData() != null && device.getExpandItemClick().getData().getCountdown() > 0) {
            fragment.displayMode = 2;
            url = ApiUrls.h5HomeFamilyUrl + "garmelix/index.html?&event=" + device.getExpandItemClick().getEvent() + "&discount=" + device.getExpandItemClick().getData().getDiscount() + "&countdown=" + device.getExpandItemClick().getData().getCountdown() + "&lang=" + AppUtils.getCountryCode() + "&version=" + DoorbellApplication.appVersionName + "&app_name=" + DoorbellApplication.brandName;
        }
        DebugLog.logError("aaaaaaaaa", url);

        WebSettings webSettings = fragment.mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        //设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setDomStorageEnabled(true);// 开启 DOM storage API 功能

        webSettings.setLoadWithOverviewMode(true);
        // 使用 JS 打开新窗口，默认false
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置图片自动加载，默认true
        webSettings.setLoadsImagesAutomatically(true);
        // 设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");

        // Cached content is used only while its cache headers allow, otherwise the network is used.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 注册JS接口
        fragment.mWebview.addJavascriptInterface(fragment.new JsInterface(), "android");

        fragment.mWebview.loadUrl(url);

        fragment.mWebview.setWebViewClient(new MeasureWebViewClient(this));
    }
}
