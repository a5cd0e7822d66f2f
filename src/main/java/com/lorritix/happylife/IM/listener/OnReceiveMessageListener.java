/*
 * Turns incoming Rong IM messages into system notifications. For every message it first tells the
 * main tab screen that a message arrived. When the static flag ConversationStaticActivity.isSaying
 * is false, it decodes the message body as JSON to get its text, looks up the sender and the
 * unread count, and posts a notification. Tapping that notification opens the private or group
 * conversation screen. Only private and group messages produce a notification.
 */
package com.lorritix.happylife.IM.listener;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.IM.conversation.ConversationGroupStaticActivity;
import com.lorritix.happylife.IM.conversation.ConversationStaticActivity;
import com.lorritix.happylife.IM.provider.GroupInfoProvider;
import com.lorritix.happylife.IM.provider.UserInfoProvider;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.utils.MyLog;

import io.rong.imkit.RongContext;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.Random;

public class OnReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {


    /**
     * Gson target for the message's encoded JSON body: only the content key is read, and its text
     * becomes the notification's ticker and body.
     */
    private class Content {
        @Expose
        @SerializedName("content")
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }


    }

    /**
     * Overwritten before each notification is built, where it serves as both the notification id
     * and the PendingIntent request code.
     */
    private int notify_id = 12131;

    @Override
    public boolean onReceived(Message message, int i) {
        // The body is encoded once here for the log and again below for parsing.
        MyLog.d("OnReceiveMessageListener", "onReceivedMessage\tTargetId = " + message.getTargetId() + "\tencode = " + new String(message.getContent().encode()));

        // Runs for every message, including those that get no notification.
        MainTabActivity.onReceiveNewMessage();
        System.out.println(ConversationStaticActivity.isSaying);
        if (!ConversationStaticActivity.isSaying) {
            MyLog.d("MainTabActivity", "收到消息发送通知");
            NotificationManager nm = (NotificationManager) RongContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification();
            // Seeding Random with the numeric target id ties the id to the conversation: the same
            // target always yields the same value from 0 to 4, so a later message replaces the
            // earlier notification from that conversation instead of adding another one. The
            // target id must parse as a long, or Long.valueOf throws NumberFormatException.
            notify_id = new Random(Long.valueOf(message.getTargetId())).nextInt(5);

            // Expects the encoded body to be a JSON object; if the content key is absent,
            // Content.content stays null.
            Content content = new Gson().fromJson(new String(message.getContent().encode()), Content.class);
            // The sender is looked up for both branches: its name is the private title, and in
            // groups it prefixes the text when several messages are unread.
            UserInfo userInfo = new UserInfoProvider().getUserInfo(message.getSenderUserId());

            switch (message.getConversationType()) {
                case PRIVATE:
                    // The unread count only chooses which text format is used below.
                    int count = RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, userInfo.getUserId());
                    Intent intent = new Intent(RongContext.getInstance(), ConversationStaticActivity.class);
                    intent.putExtra("targetId", message.getTargetId());
                    intent.putExtra("title", userInfo.getName());
                    intent.putExtra("notify_id", notify_id);


                    // Because the request code equals the notification id, a later message from
                    // the same conversation reuses this pending intent and FLAG_UPDATE_CURRENT
                    // refreshes its extras; FLAG_IMMUTABLE stops the receiving side from changing
                    // the intent.
                    PendingIntent pi = PendingIntent.getActivity(RongContext.getInstance(), notify_id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    Notification.Builder build = new Notification.Builder(RongContext.getInstance()).setSmallIcon(R.drawable.ic_launcher).setWhen(System.currentTimeMillis())
                            .setTicker(userInfo.getName() + "：" + content.getContent()).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS).setContentIntent(pi);
                    // With more than one unread message, the text gets a count prefix plus the
                    // sender name: count 3, sender X and text hi give "[3条]X：hi". With 0 or 1
                    // unread, only the text is shown.
                    if (count > 1)
                        build.setContentTitle(userInfo.getName()).setContentText("[" + count + "条]" + userInfo.getName() + "：" + content.getContent());
                    else
                        build.setContentTitle(userInfo.getName()).setContentText(content.getContent());
                    notification = build.getNotification();
                    nm.notify(notify_id, notification);
                    break;
                case GROUP:
                    // The target id serves here as the group id for both the name lookup and the
                    // unread count.
                    Group groupInfo = new GroupInfoProvider().getGroupInfo(message.getTargetId());
                    count = RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.GROUP, message.getTargetId());
                    intent = new Intent(RongContext.getInstance(), ConversationGroupStaticActivity.class);
                    intent.putExtra("targetId", message.getTargetId());
                    intent.putExtra("title", groupInfo.getName());
                    intent.putExtra("notify_id", notify_id);


                    pi = PendingIntent.getActivity(RongContext.getInstance(), notify_id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    build = new Notification.Builder(RongContext.getInstance()).setSmallIcon(R.drawable.ic_launcher).setWhen(System.currentTimeMillis())
                            .setTicker(groupInfo.getName() + "：" + content.getContent()).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS).setContentIntent(pi);
                    // Uses the same format rule as the private case, but the title is the group
                    // name while the prefixed text still names the sender, for example "[2条]X：hi".
                    if (count > 1)
                        build.setContentTitle(groupInfo.getName()).setContentText("[" + count + "条]" + userInfo.getName() + "：" + content.getContent());
                    else
                        build.setContentTitle(groupInfo.getName()).setContentText(content.getContent());
                    notification = build.getNotification();
                    nm.notify(notify_id, notification);
                    break;
                // Discussion, chatroom and other types post nothing, although notify_id has
                // already been recomputed and the body parsed.
                case DISCUSSION:
                    break;
                case CHATROOM:
                    break;
            }
        }


        // Returns true for every message, whether or not a notification was posted.
        return true;
    }

}
