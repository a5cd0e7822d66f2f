// Stand-in for the RongIM library's PushNotificationMessage: a message that arrives while the
// client is not connected, handed to RongIMClient.OnReceivePushMessageListener.
package io.rong.notification;

public class PushNotificationMessage {

    private final String targetId;
    private final String pushContent;

    public PushNotificationMessage(String targetId, String pushContent) {
        this.targetId = targetId;
        this.pushContent = pushContent;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getPushContent() {
        return pushContent;
    }
}
