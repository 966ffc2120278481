/*
 * Runs one second after MeasureWebViewClient sees a page finish, and only while the fragment is
 * added. The capped height goes both to the fragment's webViewHeight field and to preferences
 * under a key ending in displayMode, so the plain page and the countdown page keep separate
 * heights. When loadFamily is set, the same device and URL are then handed to loadFamilyWebView.
 */
package com.garmelix.doorbell.fragment;

import app.util.DebugLog;
import app.util.PreferenceUtils;
import app.util.ScreenUtils;

import android.view.View;
import android.webkit.WebView;

/**
 * Reads the rendered WebView height, caps it at 9/16 of screenSize[0], stores it, then hides the view.
 */
class MeasureWebViewTask implements Runnable {
    final WebView webView;
    final MeasureWebViewClient client;
    final String url;
    MeasureWebViewTask(MeasureWebViewClient client, WebView view, String url) {
        this.client = client;
        this.webView = view;
        this.url = url;
    }
    @Override
    public void run() {
        if (client.task.fragment.isAdded()) {
            int[] screenSize = ScreenUtils.getScreenSize(client.task.fragment.requireActivity());
            // A null or short array ends the task with webViewHeight unchanged and nothing stored.
            if (screenSize == null || screenSize.length < 2) {
                return;
            }
            // For example, screenSize[0] = 1080 gives 1080 * 9 / 16 = 607 after integer division.
            int maxHeight = screenSize[0] * 9 / 16;
            client.task.fragment.webViewHeight = webView.getHeight();
            // Only the upper bound is applied; a height of 0 is stored as 0.
            if (client.task.fragment.webViewHeight > maxHeight) {
                client.task.fragment.webViewHeight = maxHeight;
            }
            DebugLog.logError("JJJJJ", "mWebViewHeight2 :" + client.task.fragment.webViewHeight + "   " + webView.getMeasuredHeight() + "   " + webView.getHeight());

            webView.setVisibility(View.GONE);
            //获取高度后保存起来
            PreferenceUtils.putInt(client.task.fragment.requireActivity(), "webViewHeightxm" + client.task.fragment.displayMode, client.task.fragment.webViewHeight);
            if (client.task.loadFamily) {
                client.task.fragment.loadFamilyWebView(client.task.device, url);
            }
        }
    }
}
