// Stand-in for com.tencent.android.tpush.XGPushTextMessage of the unserved XG push SDK (a push
// service): a pass-through message, delivered to the app's receiver without a notification.
package com.tencent.android.tpush;

public class XGPushTextMessage {

    /**
     * Title and content appear only in toString; the SDK's class also has getters for them.
     */
    private final String title;
    private final String content;
    private final String customContent;

    XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    /** The message's own key-value data, as a JSON string. */
    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage [title=" + title + ", content=" + content
                + ", customContent=" + customContent + "]";
    }
}
