// Stand-in for the RongIM library's RongIMClient: the IM cloud as a local, in-memory one. connect
// succeeds for any non-empty token; messages sent and received are kept per conversation; a
// received message (receive(Message), for tests) goes to the registered OnReceiveMessageListener
// while connected, else to the OnReceivePushMessageListener.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.notification.PushNotificationMessage;

public class RongIMClient {

    public interface OnReceiveMessageListener {
        /** @param left how many more received messages follow this one */
        boolean onReceived(Message message, int left);
    }

    public interface OnReceivePushMessageListener {
        /** @return true: the app handled it (the stand-in shows nothing either way) */
        boolean onReceivePushMessage(PushNotificationMessage message);
    }

    public abstract static class ConnectCallback {
        /** The token was accepted; userId is the user it belongs to. */
        public abstract void onSuccess(String userId);

        /** The token is empty or unknown. */
        public abstract void onTokenIncorrect();
    }

    private static final RongIMClient INSTANCE = new RongIMClient();

    private static OnReceiveMessageListener receiveMessageListener;
    private static OnReceivePushMessageListener receivePushMessageListener;

    /** Conversations by "type/targetId", the most recently active last. */
    private final Map<String, Conversation> conversations = new LinkedHashMap<String, Conversation>();
    private final List<Runnable> changeObservers = new ArrayList<Runnable>();
    private String currentUserId;
    private boolean connected;

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static void setOnReceivePushMessageListener(OnReceivePushMessageListener listener) {
        receivePushMessageListener = listener;
    }

    /**
     * Connects with an IM token. The user of a token "USERID:anything" is USERID; any other
     * non-empty token is itself the user id. The result reaches the callback on the main thread:
     * onSuccess(userId), or onTokenIncorrect() for an empty token. A different user than before
     * starts with no conversations.
     */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final RongIMClient client = INSTANCE;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.trim().length() == 0) {
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                    return;
                }
                int colon = token.indexOf(':');
                String userId = colon > 0 ? token.substring(0, colon) : token;
                synchronized (client) {
                    if (client.currentUserId != null && !client.currentUserId.equals(userId)) {
                        client.conversations.clear();
                    }
                    client.currentUserId = userId;
                    client.connected = true;
                }
                client.notifyChanged();
                if (callback != null) {
                    callback.onSuccess(userId);
                }
            }
        });
        return client;
    }

    /** Ends the connection; getCurrentUserId() is null until the next connect. */
    public synchronized void disconnect() {
        connected = false;
        currentUserId = null;
    }

    /** The connected user's id, or null. */
    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    /** The number of received messages of the conversation not yet shown in it. */
    public synchronized int getUnreadCount(Conversation.ConversationType type, String targetId) {
        Conversation conversation = conversations.get(key(type, targetId));
        return conversation == null ? 0 : conversation.getUnreadMessageCount();
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        synchronized (this) {
            Conversation conversation = conversations.get(key(type, targetId));
            if (conversation == null || conversation.getUnreadMessageCount() == 0) {
                return;
            }
            conversation.setUnreadMessageCount(0);
        }
        notifyChanged();
    }

    /** Sends (keeps) a message from the current user in the conversation (type, targetId). */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        Message message = Message.obtain(targetId, type, content);
        synchronized (this) {
            message.setSenderUserId(currentUserId);
            keep(message);
        }
        notifyChanged();
        return message;
    }

    /**
     * A message arrives from the cloud (tests call this). A PRIVATE message without a sender is
     * from its target. It is kept as unread, then given to the OnReceiveMessageListener on this
     * thread when connected, else to the OnReceivePushMessageListener.
     */
    public void receive(Message message) {
        boolean online;
        synchronized (this) {
            if (message.getSenderUserId() == null && message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                message.setSenderUserId(message.getTargetId());
            }
            Conversation conversation = keep(message);
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
            online = connected;
        }
        if (online) {
            if (receiveMessageListener != null) {
                receiveMessageListener.onReceived(message, 0);
            }
        } else if (receivePushMessageListener != null) {
            receivePushMessageListener.onReceivePushMessage(new PushNotificationMessage(message.getTargetId(),
                    new String(message.getContent().encode(), java.nio.charset.StandardCharsets.UTF_8)));
        }
        notifyChanged();
    }

    /** The kept conversations, the most recently active first. */
    public synchronized List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<Conversation>(conversations.values());
        java.util.Collections.reverse(list);
        return list;
    }

    /** The kept messages of the conversation, oldest first. */
    public synchronized List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        Conversation conversation = conversations.get(key(type, targetId));
        return conversation == null ? new ArrayList<Message>() : new ArrayList<Message>(conversation.getMessages());
    }

    /** Runs the observer on the main thread after every change of the kept conversations. */
    public synchronized void addChangeObserver(Runnable observer) {
        if (!changeObservers.contains(observer)) {
            changeObservers.add(observer);
        }
    }

    public synchronized void removeChangeObserver(Runnable observer) {
        changeObservers.remove(observer);
    }

    private Conversation keep(Message message) {
        String key = key(message.getConversationType(), message.getTargetId());
        Conversation conversation = conversations.remove(key);
        if (conversation == null) {
            conversation = new Conversation(message.getConversationType(), message.getTargetId());
        }
        conversations.put(key, conversation);
        conversation.getMessages().add(message);
        return conversation;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return (type == null ? "" : type.getName()) + "/" + targetId;
    }

    private void notifyChanged() {
        final List<Runnable> observers;
        synchronized (this) {
            observers = new ArrayList<Runnable>(changeObservers);
        }
        if (observers.isEmpty()) {
            return;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                for (Runnable observer : observers) {
                    observer.run();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }
}
