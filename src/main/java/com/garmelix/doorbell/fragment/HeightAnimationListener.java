/*
 * Animator update listener that writes each animated integer into the WebView's layout height, so
 * the view grows frame by frame while WebPageFinishedClient animates from zero to the stored
 * height.
 */
package com.garmelix.doorbell.fragment;

import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;

class HeightAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final WebView webView;
    final WebPageFinishedClient client;

    HeightAnimationListener(WebPageFinishedClient client, WebView webView) {
        this.client = client;
        this.webView = webView;
    }

    @Override
    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        layoutParams.height = (int) animation.getAnimatedValue();
        webView.setLayoutParams(layoutParams);
    }
}
