// Stand-in for the push client's MiPushMessage: the text of one push.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Holds only content; the SDK's message also carries fields such as title, description and extras.
 */
public class MiPushMessage implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
