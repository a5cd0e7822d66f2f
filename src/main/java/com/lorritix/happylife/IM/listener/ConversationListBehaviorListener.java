/*
 * Handles taps on rows of the Rong IM conversation list. A tap on a private or group conversation
 * opens the matching static conversation screen and passes the conversation's target id and
 * displayed title as extras. Every other conversation type opens nothing. Long presses are not
 * handled here and return false.
 */
package com.lorritix.happylife.IM.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorritix.happylife.IM.conversation.ConversationGroupStaticActivity;
import com.lorritix.happylife.IM.conversation.ConversationStaticActivity;
import com.lorritix.happylife.utils.MyLog;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;

/**
 * Conversation列表界面的点击事件
 */
public class ConversationListBehaviorListener implements RongIM.ConversationListBehaviorListener {


    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation conversation) {
        return false;
    }

    @Override
    public boolean onConversationClick(Context context, View view, UIConversation conversation) {
        MyLog.d("", "点击类型" + conversation.getConversationType().getName());
        // Both handled cases return true as soon as the activity is started, so they never reach
        // the final return.
        switch (conversation.getConversationType()) {
            case PRIVATE:
                // The extra keys targetId and title are the same ones used by the group branch and
                // by the new-message notification.
                Intent intent = new Intent(context, ConversationStaticActivity.class);
                intent.putExtra("targetId", conversation.getConversationTargetId());
                intent.putExtra("title", conversation.getUIConversationTitle());
                context.startActivity(intent);
                return true;
            case DISCUSSION:
                break;
            case GROUP:
                Intent intent2 = new Intent(context, ConversationGroupStaticActivity.class);
                intent2.putExtra("targetId", conversation.getConversationTargetId());
                intent2.putExtra("title", conversation.getUIConversationTitle());
                context.startActivity(intent2);
                return true;
            case CHATROOM:
                break;
            case CUSTOMER_SERVICE:
                break;
            case SYSTEM:
                break;
            default:
                break;
        }

        // Reached by discussion, chatroom, customer service, system and any other type: they still
        // return true without starting anything.
        return true;
    }
}
