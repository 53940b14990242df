// Stand-in for com.tencent.android.tpush.XGPushClickedResult of the unserved XG push SDK (a push
// service): a click on a notification that the stand-in showed.
package com.tencent.android.tpush;

public class XGPushClickedResult {

    public static final int NOTIFACTION_CLICKED_TYPE = 0;

    /**
     * msgId, title and content are seen only through toString. The SDK's class also has getters
     * for them.
     */
    private final long msgId;
    private final String title;
    private final String content;
    private final String customContent;

    XGPushClickedResult(long msgId, String title, String content, String customContent) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    /** The stand-in reports clicks only. */
    public int getActionType() {
        return NOTIFACTION_CLICKED_TYPE;
    }

    /** The message's own key-value data, as a JSON string. */
    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + "]";
    }
}
