// Stand-in for the RongIM kit's RongIM: the app's entry to the IM stand-in (RongIMClient keeps the
// conversations). It takes the providers and listeners the app registers and calls them: user and
// group providers name the conversations in the kit's fragments (io.rong.imkit.fragment), the
// behavior listener gets the conversation list's taps, the location provider and the secondary
// input provider serve the conversation screen's input bar.
package io.rong.imkit;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

public class RongIM {

    public interface UserInfoProvider {
        /** The user's name and avatar, or null when unknown. May do a blocking request. */
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        /** The group's name and avatar, or null when unknown. May do a blocking request. */
        Group getGroupInfo(String groupId);
    }

    public interface LocationProvider {
        /** The conversation screen asks for a position to send; answer through the callback. */
        void onStartLocation(Context context, LocationCallback callback);

        interface LocationCallback {
            /** Sends the position into the conversation that asked. */
            void onSuccess(LocationMessage message);

            void onFailure(String msg);
        }
    }

    public interface ConversationListBehaviorListener {
        /** @return true when handled (the stand-in list does nothing else on a tap either way) */
        boolean onConversationClick(Context context, View view, UIConversation conversation);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);
    }

    private static final RongIM INSTANCE = new RongIM();

    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static GroupInfoProvider groupInfoProvider;
    private static boolean cacheGroupInfo;
    private static LocationProvider locationProvider;
    private static ConversationListBehaviorListener conversationListBehaviorListener;
    private static InputProvider.MainInputProvider secondaryInputProvider;
    private static final Map<String, String> userNames = new HashMap<String, String>();
    private static final Map<String, String> groupNames = new HashMap<String, String>();

    private RongIM() {
    }

    /** Sets up the kit over the application context (RongContext). Repeated calls are harmless. */
    public static void init(Context context) {
        RongContext.init(context);
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** See RongIMClient.connect: onSuccess(userId) for a non-empty token, on the main thread. */
    public static RongIM connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
        return INSTANCE;
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    /** @param isCacheUserInfo true: ask the provider once per user */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
        synchronized (userNames) {
            userNames.clear();
        }
    }

    /** @param isCacheGroupInfo true: ask the provider once per group */
    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        groupInfoProvider = provider;
        cacheGroupInfo = isCacheGroupInfo;
        synchronized (groupNames) {
            groupNames.clear();
        }
    }

    public static void setLocationProvider(LocationProvider provider) {
        locationProvider = provider;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setOnReceivePushMessageListener(RongIMClient.OnReceivePushMessageListener listener) {
        RongIMClient.setOnReceivePushMessageListener(listener);
    }

    /** The extra panel of the conversation screen's input bar. */
    public static void setSecondaryInputProvider(InputProvider.MainInputProvider provider) {
        secondaryInputProvider = provider;
    }

    // ---- used by the kit's fragments ----

    public static LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    public static InputProvider.MainInputProvider getSecondaryInputProvider() {
        return secondaryInputProvider;
    }

    /** A user's name from the UserInfoProvider; the id itself when there is none or it fails. */
    public static String getUserName(String userId) {
        synchronized (userNames) {
            if (userNames.containsKey(userId)) {
                return userNames.get(userId);
            }
        }
        String name = null;
        UserInfoProvider provider = userInfoProvider;
        if (provider != null && userId != null) {
            try {
                UserInfo info = provider.getUserInfo(userId);
                name = info == null ? null : info.getName();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (name == null) {
            return userId;
        }
        if (cacheUserInfo) {
            synchronized (userNames) {
                userNames.put(userId, name);
            }
        }
        return name;
    }

    /** A group's name from the GroupInfoProvider; the id itself when there is none or it fails. */
    public static String getGroupName(String groupId) {
        synchronized (groupNames) {
            if (groupNames.containsKey(groupId)) {
                return groupNames.get(groupId);
            }
        }
        String name = null;
        GroupInfoProvider provider = groupInfoProvider;
        if (provider != null && groupId != null) {
            try {
                Group group = provider.getGroupInfo(groupId);
                name = group == null ? null : group.getName();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (name == null) {
            return groupId;
        }
        if (cacheGroupInfo) {
            synchronized (groupNames) {
                groupNames.put(groupId, name);
            }
        }
        return name;
    }

    /** The title of a conversation: the user's or group's name, else the target id. */
    public static String getConversationTitle(Conversation.ConversationType type, String targetId) {
        if (type == Conversation.ConversationType.GROUP) {
            return getGroupName(targetId);
        }
        if (type == Conversation.ConversationType.PRIVATE) {
            return getUserName(targetId);
        }
        return targetId;
    }
}
