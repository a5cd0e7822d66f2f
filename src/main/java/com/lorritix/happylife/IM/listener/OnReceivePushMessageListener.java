/*
 * Handles Rong IM push messages by writing a log entry and returning true for each one. The push
 * payload is never read, and no notification or other work is done here.
 */
package com.lorritix.happylife.IM.listener;

import com.lorritix.happylife.utils.MyLog;

import io.rong.imlib.RongIMClient;
import io.rong.notification.PushNotificationMessage;

public class OnReceivePushMessageListener implements RongIMClient.OnReceivePushMessageListener {
    private int messageNum =0;
    @Override
    public boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage) {//后台新消息到达，发出推送
        MyLog.d("OnReceivePushMessageListener", "onReceivedPushMessage");
        /**
         * 在这里可以操作你自己的通知
         * 如何区分群组消息和其他消息，把推送过来的message json化，然后再从json里取出字段来判断就行了
         */
        return true;//如果return true,融云sdk不发通知
    }


}
