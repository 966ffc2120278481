/*
 * Runnable that copies the fragment's webViewHeight onto the header's web view container layout
 * params, then reloads the native ad.
 */
package com.garmelix.doorbell.fragment;

import android.widget.FrameLayout;

class ApplyWebViewHeightTask implements Runnable {
    final WebPageFinishedClient client;

    ApplyWebViewHeightTask(WebPageFinishedClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        // Returns without touching the header binding or the ad once the fragment is no longer
        // added.
        if (!client.fragment.isAdded()) return;
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) client.fragment.headerBinding.webViewContainer.getLayoutParams();
        frameParams.height = client.fragment.webViewHeight;
        client.fragment.headerBinding.webViewContainer.setLayoutParams(frameParams);

        // 在WebView高度更新后重新加载原生广告
        client.fragment.loadNativeAd();
    }
}
