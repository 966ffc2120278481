/*
 * Runnable that WebPageFinishedClient posts five seconds after a page finishes; it asks the
 * fragment to load the family web view again for the same device and URL, if still added.
 */
package com.garmelix.doorbell.fragment;

import app.util.DebugLog;

class DelayedHeightFetchTask implements Runnable {
    final WebPageFinishedClient client;
    final String url;

    DelayedHeightFetchTask(WebPageFinishedClient client, String url) {
        this.client = client;
        this.url = url;
    }

    @Override
    public void run() {
        DebugLog.logError("JJJJJJJJJ", "5s后再获取高度");
        if (client.fragment.isAdded()) {
            DebugLog.logError("JJJJJJJJJ", "5s后再获取高度1");
            client.fragment.loadFamilyWebViewOnUi(client.device, url, false);
        }
    }
}
