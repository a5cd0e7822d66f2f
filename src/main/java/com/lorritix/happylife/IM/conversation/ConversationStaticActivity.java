/*
 * Hosts a one-to-one chat in the ConversationFragment from the layout and provides two static
 * helpers that the group chat screen also uses: one builds the conversation URI, the other cancels
 * the notification that opened the screen. The static isSaying flag is set in onResume and cleared
 * in onPause by both chat screens, so it tracks whether either one is in front.
 */
package com.lorritix.happylife.IM.conversation;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import io.rong.imkit.fragment.ConversationFragment;

/**
 * 单聊界面: 内嵌 IM 的会话 fragment. extras: targetId (对方 id), title (标题), notify_id (从通知进入时,
 * 该通知的 id, 进入后清除). 界面在前台时 isSaying 为 true, 收到消息不再弹通知.
 */
public class ConversationStaticActivity extends BaseActivity {

    /**
     * 正在聊天界面中: OnReceiveMessageListener 据此不发系统通知
     */
    public static boolean isSaying = false;

    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_conversation);
        ViewUtils.inject(this);
        title.setText(getIntent().getStringExtra("title"));
        String targetId = getIntent().getStringExtra("targetId");
        if (targetId != null) {
            ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.conversation);
            // Without a targetId no URI is set, and the fragment shows no conversation.
            fragment.setUri(conversationUri(this, "private", targetId));
        }
        cancelNotification(this, getIntent().getIntExtra("notify_id", -1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set in onResume rather than onCreate, so it is restored when the user comes
        // back from another screen.
        isSaying = true;
    }

    @Override
    protected void onPause() {
        isSaying = false;
        super.onPause();
    }

    @OnClick(R.id.top_bar_back)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
        }
    }

    /**
     * 会话地址 rong://包名/conversation/类型?targetId=id
     */
    static Uri conversationUri(Context context, String type, String targetId) {
        return new Uri.Builder().scheme("rong").authority(context.getPackageName())
                .appendPath("conversation").appendPath(type)
                .appendQueryParameter("targetId", targetId).build();
    }

    /**
     * 从新消息通知进入时, 清除那条通知
     */
    static void cancelNotification(Context context, int notifyId) {
        // -1 is the default both callers pass when the Intent has no notify_id, meaning the screen
        // was not opened from a notification.
        if (notifyId != -1) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(notifyId);
        }
    }
}
