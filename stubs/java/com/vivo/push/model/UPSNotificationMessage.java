// Stand-in for a phone maker's push notification message: id, custom parameters and skip content.
package com.vivo.push.model;

import java.util.HashMap;
import java.util.Map;

public class UPSNotificationMessage {
    private final long msgId;
    private final Map<String, String> params;
    private final String skipContent;

    public UPSNotificationMessage(long msgId, Map<String, String> params, String skipContent) {
        this.msgId = msgId;
        this.params = params != null ? params : new HashMap<>();
        this.skipContent = skipContent;
    }

    public long getMsgId() {
        return msgId;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getSkipContent() {
        return skipContent;
    }

    @Override
    public String toString() {
        return "UPSNotificationMessage{msgId=" + msgId + ", params=" + params + ", skipContent='" + skipContent + "'}";
    }
}
