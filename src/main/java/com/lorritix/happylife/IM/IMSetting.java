/*
 * Initialises the RongIM SDK and registers the app's listeners and providers for the conversation
 * list, incoming messages, pushes, users, groups, location and the secondary input panel. It then
 * connects only when the logged-in user has both a non-empty user token and a non-empty Rong
 * token. Registration comes before the login check, so the providers are in place even when no
 * connection is made.
 */
package com.lorritix.happylife.IM;

import android.content.Context;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.IM.listener.ConversationListBehaviorListener;
import com.lorritix.happylife.IM.listener.OnReceiveMessageListener;
import com.lorritix.happylife.IM.listener.OnReceivePushMessageListener;
import com.lorritix.happylife.IM.provider.GroupInfoProvider;
import com.lorritix.happylife.IM.provider.LocationProvider;
import com.lorritix.happylife.IM.provider.SecondaryInputProvider;
import com.lorritix.happylife.IM.provider.UserInfoProvider;
import com.lorritix.happylife.utils.MyLog;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 即时通讯初始化: 注册会话列表点击、收消息、推送的监听和用户/群组/位置/输入面板的提供者,
 * 已登录(有融云 token)时连接. 应用启动时和每次登录成功后调用, 可重复调用.
 */
public class IMSetting {

    public IMSetting() {
    }

    public void init(Context context) {
        RongIM.init(context);

        RongIM.setConversationListBehaviorListener(new ConversationListBehaviorListener());
        RongIM.setOnReceiveMessageListener(new OnReceiveMessageListener());
        RongIM.setOnReceivePushMessageListener(new OnReceivePushMessageListener());
        // The true argument asks RongIM to cache the user info that the provider returns. The
        // group provider below is registered the same way.
        RongIM.setUserInfoProvider(new UserInfoProvider(), true);
        RongIM.setGroupInfoProvider(new GroupInfoProvider(), true);
        RongIM.setLocationProvider(new LocationProvider());
        RongIM.setSecondaryInputProvider(new SecondaryInputProvider(RongContext.getInstance()));

        // 未登录时不连接
        if (AppConfig.user == null || AppConfig.user.getUser_token() == null
                || AppConfig.user.getUser_token().equals("")
                || AppConfig.user.getRong_tokrn() == null || AppConfig.user.getRong_tokrn().equals("")) {
            MyLog.d("IMSetting", "未登录, 不连接融云");
            return;
        }
        // The callback only logs the outcome, either the connected userId or a rejected token.
        RongIM.connect(AppConfig.user.getRong_tokrn(), new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                MyLog.d("IMSetting", "融云连接成功 userId=" + userId);
            }

            @Override
            public void onTokenIncorrect() {
                MyLog.e("IMSetting", "融云token错误");
            }
        });
    }
}
