package stubs.cloud;

import java.io.IOException;

/**
 * Starts one cloud stand-in for the test run and points ApiUrls at it. Call start() before
 * anything touches ApiUrls: its hosts are read from the properties when the class loads.
 */
public final class CloudStandIn {
    private static CloudServer server;

    private CloudStandIn() {
    }

    public static synchronized CloudServer start() throws IOException {
        if (server == null) {
            server = new CloudServer(0);
            System.setProperty("doorbell.apiHost", server.baseUrl());
            System.setProperty("doorbell.legacyApiHost", server.baseUrl());
            System.setProperty("doorbell.ossEndpoint", server.store.endpoint());
            // A phone always has it; the OSS SDK puts it in its User-Agent header.
            if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 13)");
        }
        return server;
    }
}
