/*
 * Drives the chat screens under Robolectric by injecting incoming messages into the IM client with
 * receive. The tests then read the main tab's entry mark, the shadow notification manager, and the
 * text of conversation screens, which are opened from notification intents or by tapping list
 * rows. withText walks a view tree depth-first to find a TextView by exact text. tapConversation
 * climbs from that label to its row and ListView and clicks the row as the list itself would.
 * ConversationStaticActivity.isSaying is static, so it is shared across tests and is reset after
 * each one.
 */
package com.lorritix.happylife.IM;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.happylife.IM.conversation.ConversationGroupStaticActivity;
import com.lorritix.happylife.IM.conversation.ConversationStaticActivity;
import com.lorritix.happylife.IM.conversation.ConversationStaticFragmentActivtiy;
import com.lorritix.happylife.IM.conversationlist.ConversationListDynamicFragmentActivity;
import com.lorritix.happylife.IM.conversationlist.ConversationListStaticFragmentActivity;
import com.lorritix.happylife.IM.subconversationlist.SubConversationListStaticActivity;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages arriving (entry mark, notifications), the conversation list and screens, location and voice input. */
public class ChatTest extends ImTestBase {

    @After
    public void leaveChats() {
        // The flag lives on the class, not on any activity, so it outlives the screens of a test;
        // clearing it keeps state left by one test out of the next.
        ConversationStaticActivity.isSaying = false;
    }

    /**
     * Builds a text message for the target conversation and hands it to the client as if it had
     * arrived; a null sender is passed on as is.
     */
    static void receive(String target, Conversation.ConversationType type, String sender, String text) {
        Message message = Message.obtain(target, type, TextMessage.obtain(text));
        message.setSenderUserId(sender);
        RongIMClient.getInstance().receive(message);
        // The condition is met at once, so this only passes through the wait helper once after
        // delivery, before the caller asserts.
        waitFor(() -> true);
    }

    /**
     * Returns root when it is a TextView whose text equals text exactly; otherwise it returns the
     * first match among its children, in child order, or null. Buttons are TextViews too, so
     * button labels such as the location and more buttons are found this way.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        // The instanceof test sits in the loop condition, so a leaf that did not match ends at
        // once with no children visited.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static void tapConversation(Activity a, String text) {
        // Assumes the label sits directly in the row and the row directly in the ListView; if no
        // label matches, withText returns null and this line throws.
        View row = (View) withText(a.getWindow().getDecorView(), text).getParent();
        ListView list = (ListView) row.getParent();
        // The row's index among the list's children is passed as both position and id, so this
        // relies on that index matching the adapter position.
        list.performItemClick(row, list.indexOfChild(row), list.indexOfChild(row));
    }

    static ShadowNotificationManager notifications() {
        // The shadow lets tests read notifications by the id they were posted under and see which
        // ones were cancelled.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void newMessagesMarkTheEntryNotifyAndOpenTheirConversation() {
        login("13918000001");
        MainTabActivity main = launch();
        // Before any message arrives the entry is not selected; the selected state is what marks
        // new messages.
        assertFalse(main.findViewById(R.id.new_message).isSelected());
        // Two messages go to private target 1, one to private target 3, and one group message from
        // sender 2 to group 2: that is three conversations, hence the three notifications checked
        // below.
        receive("1", Conversation.ConversationType.PRIVATE, null, "你好，快递到了");
        receive("1", Conversation.ConversationType.PRIVATE, null, "放在门卫了");
        receive("3", Conversation.ConversationType.PRIVATE, null, "电梯坏了");
        receive("2", Conversation.ConversationType.GROUP, "2", "周六六点集合");
        assertTrue(main.findViewById(R.id.new_message).isSelected());

        // one notification per conversation (ids 0, 4 and 3 from the targets 1, 3 and 2), each opening its own
        Notification mine = notifications().getNotification(0), group = notifications().getNotification(3);
        assertEquals(3, notifications().size());
        Notification other = notifications().getNotification(4);
        assertEquals("邻居小李", other.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("3", shadowOf(other.contentIntent).getSavedIntent().getStringExtra("targetId"));
        assertEquals("幸福商家", mine.extras.getString(Notification.EXTRA_TITLE));
        // The first conversation's two messages collapse into one notification whose text holds
        // the count, [2条], and the latest message only.
        assertEquals("[2条]幸福商家：放在门卫了", mine.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("珠海跑步群", group.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("周六六点集合", group.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opensGroup = shadowOf(group.contentIntent).getSavedIntent();
        assertEquals(ConversationGroupStaticActivity.class.getName(), opensGroup.getComponent().getClassName());
        assertEquals("2", opensGroup.getStringExtra("targetId"));
        Intent opensMine = shadowOf(mine.contentIntent).getSavedIntent();
        assertEquals("1", opensMine.getStringExtra("targetId"));

        // Starting the chat from the notification's own saved intent checks that this intent
        // carries everything the screen needs.
        ActivityController<ConversationStaticActivity> open = Robolectric.buildActivity(ConversationStaticActivity.class, opensMine).setup();
        ConversationStaticActivity chat = open.get();
        assertEquals("幸福商家", text(chat, R.id.top_bar_title));
        assertTrue(texts(chat).containsAll(java.util.Arrays.asList("幸福商家：你好，快递到了", "幸福商家：放在门卫了")));
        // Opening the conversation cancels its notification, id 0, leaving two. A further message
        // to the open chat shows up in it and posts no new notification, so the count stays at 2.
        assertNull(notifications().getNotification(0));
        receive("1", Conversation.ConversationType.PRIVATE, null, "还有一个包裹");
        assertTrue(texts(chat).contains("幸福商家：还有一个包裹"));
        assertEquals(2, notifications().size());
        // Pausing the chat puts it in the background, as when the user goes back to the main tab.
        open.pause();

        // Clicking the entry clears its mark and starts the conversation list.
        main.findViewById(R.id.new_message).performClick();
        assertFalse(main.findViewById(R.id.new_message).isSelected());
        ConversationListStaticFragmentActivity list = next(main);
        // A row title carries the unread count in parentheses only while the conversation has
        // unread messages; the first conversation was read in the chat above, so its title has
        // none.
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("幸福商家", "还有一个包裹", "珠海跑步群 (1)", "周六六点集合")));
        tapConversation(list, "珠海跑步群 (1)");
        ConversationGroupStaticActivity groupChat = next(list);
        assertEquals("珠海跑步群", text(groupChat, R.id.top_bar_title));
        assertTrue(texts(groupChat).contains("邻居小王：周六六点集合"));
        // The list activity stays alive under the group chat, so its rows can still be tapped.
        tapConversation(list, "幸福商家");
        assertEquals("1", ((ConversationStaticActivity) next(list)).getIntent().getStringExtra("targetId"));
    }

    @Test
    public void theKitsHostScreensShowTheirConversations() {
        login("13918000002");
        receive("3", Conversation.ConversationType.PRIVATE, null, "楼上漏水了");
        receive("1", Conversation.ConversationType.GROUP, "1", "今晚停水");
        // The subconversation list takes its conversation type from the type query parameter of
        // the data URI; with group it shows the group conversation but not the private one.
        Intent data = new Intent().setData(Uri.parse("rong://com.lorritix.happylife/subconversationlist?type=group"));
        List<String> groups = texts(Robolectric.buildActivity(SubConversationListStaticActivity.class, data).setup().get());
        assertTrue(groups.contains("幸福花园业主群 (1)") && !groups.contains("邻居小李 (1)"));
        // The dynamic list host shows private conversations as well.
        assertTrue(texts(Robolectric.buildActivity(ConversationListDynamicFragmentActivity.class).setup().get()).contains("邻居小李 (1)"));
        // The fragment chat host finds its conversation from the targetId extra alone, with no
        // title extra.
        Intent chat = new Intent().putExtra("targetId", "3");
        assertTrue(texts(Robolectric.buildActivity(ConversationStaticFragmentActivtiy.class, chat).setup().get()).contains("邻居小李：楼上漏水了"));
    }

    @Test
    public void myLocationIsSentIntoTheChat() {
        login("13918000003");
        MainTabActivity main = launch();
        // An incoming message creates the conversation and a list row with one unread message.
        receive("2", Conversation.ConversationType.PRIVATE, null, "你在哪");
        main.findViewById(R.id.new_message).performClick();
        ConversationListStaticFragmentActivity list = next(main);
        tapConversation(list, "邻居小王 (1)");
        ConversationStaticActivity chat = next(list);

        withText(chat.getWindow().getDecorView(), "位置").performClick();
        SOSOLocationActivity location = next(chat);
        waitFor(() -> texts(location).contains("珠海市香洲区"));
        // Backing out of the location screen finishes it without sending, so the history still
        // holds only the received message.
        location.findViewById(R.id.top_bar_back).performClick();
        assertTrue(location.isFinishing());
        assertEquals(1, RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "2").size());

        // A second location screen is opened from the same chat, this time to send.
        withText(chat.getWindow().getDecorView(), "位置").performClick();
        SOSOLocationActivity again = next(chat);
        waitFor(() -> texts(again).contains("珠海市香洲区"));
        // Sending adds the location message after the received one, so it is index 1 of the
        // history, and the chat shows it with the sender prefix 我.
        again.findViewById(R.id.send).performClick();
        waitFor(() -> texts(chat).contains("我：[位置] 珠海市香洲区"));
        List<Message> sent = RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "2");
        // The latitude is compared within 1e-6.
        assertEquals(22.2710, ((LocationMessage) sent.get(1).getContent()).getLat(), 1e-6);
    }

    @Test
    public void theVoicePanelCountsWhileOpenAndStartsAgain() {
        login("13918000004");
        // Started directly with targetId and title extras, without passing through the list.
        ConversationStaticActivity chat = Robolectric.buildActivity(ConversationStaticActivity.class,
                new Intent().putExtra("targetId", "3").putExtra("title", "邻居小李")).setup().get();
        Button more = (Button) withText(chat.getWindow().getDecorView(), "更多");
        // The first press opens the voice panel, whose counter counts up from 1 while it is open;
        // the second press shows the hold-to-talk label again; the third press counts afresh from
        // 1.
        more.performClick();
        TextView counter = (TextView) chat.findViewById(R.id.text);
        waitFor(() -> "1".equals(counter.getText().toString()));
        more.performClick();
        assertEquals("按住说话", counter.getText().toString());
        more.performClick();
        waitFor(() -> "1".equals(counter.getText().toString()));
        // The final press leaves the panel closed at the end of the test.
        more.performClick();
    }
}
