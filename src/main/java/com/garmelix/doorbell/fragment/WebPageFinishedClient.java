/*
 * WebView client that reacts only to a page finishing in a view that is not yet visible: it hides
 * the loading indicator, marks the family web view pending and, if the fragment has a family item,
 * expands the view with a 500 ms height animation from 0 to webViewHeight. It also schedules
 * DelayedHeightFetchTask five seconds later, and posts ApplyWebViewHeightTask when ads are enabled
 * and a height is known.
 */
package com.garmelix.doorbell.fragment;

import app.util.DebugLog;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garmelix.doorbell.bean.Device;

/**
 * 页面加载完成后展开并显示WebView
 */
class WebPageFinishedClient extends WebViewClient {

    final Device device;
    final MainDeviceListFrag fragment;

    WebPageFinishedClient(MainDeviceListFrag fragment, Device device) {
        this.device = device;
        this.fragment = fragment;
    }


    private void showWebView(WebView webView) {
        // A zero or negative stored height skips the expansion and leaves the view hidden.
        if (fragment.webViewHeight > 0) {
            webView.setVisibility(View.VISIBLE);
            fragment.headerBinding.webViewLoading.setVisibility(View.VISIBLE);
            fragment.mRecyclerView.scrollToPosition(0);

            AnimatorSet animatorSet = new AnimatorSet();
            ValueAnimator animator = ValueAnimator.ofInt(0, fragment.webViewHeight);
            animator.addUpdateListener(new HeightAnimationListener(WebPageFinishedClient.this, webView));
            animator.setDuration(500);
            animatorSet.play(animator);
            animatorSet.start();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Returns early for an already visible view, so a repeat finish event neither restarts the
        // animation nor schedules another delayed fetch.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }

        fragment.headerBinding.webViewLoading.setVisibility(View.GONE);
        fragment.familyWebPending = true;
        DebugLog.logError("nice", "webview加载完成");
        //展示WebView
        if (fragment.hasFamilyItem) {
            fragment.headerBinding.webViewRoot.post(()->showWebView(view));
        }

        //5s后重新获取高度
        new Handler(Looper.getMainLooper()).postDelayed(new DelayedHeightFetchTask(WebPageFinishedClient.this, url), 5000);

        // 应用高度到广告布局
        if (fragment.adDisplayEnabled && fragment.webViewHeight > 0) {
            new Handler(Looper.getMainLooper()).post(new ApplyWebViewHeightTask(WebPageFinishedClient.this));
        }

    }
}
