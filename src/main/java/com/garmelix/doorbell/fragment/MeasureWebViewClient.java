/*
 * WebView client installed by LoadWebPageTask; when a page finishes it waits one second on the
 * main looper, then runs MeasureWebViewTask to read the rendered height.
 */
package com.garmelix.doorbell.fragment;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class MeasureWebViewClient extends WebViewClient {
    final LoadWebPageTask task;

    MeasureWebViewClient(LoadWebPageTask task) {
        this.task = task;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        new Handler(Looper.getMainLooper()).postDelayed(new MeasureWebViewTask(MeasureWebViewClient.this, view, url), 1000);
    }
}
