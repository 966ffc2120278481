// Stand-in for a phone maker's push message: a pushed notification or pass-through message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private final String messageId;
    private final String title;
    private final String description;
    private final String content;

    public MiPushMessage(String messageId, String title, String description, String content) {
        this.messageId = messageId;
        this.title = title;
        this.description = description;
        this.content = content;
    }

    @Override
    public String toString() {
        return "messageId={" + messageId + "},title={" + title + "},description={" + description
                + "},content={" + content + "}";
    }
}
