/*
 * Hosts the group chat screen and reuses ConversationStaticActivity's helpers. It points the
 * layout's ConversationFragment at a conversation URI of type "group", clears the notification it
 * was opened from, and sets the shared isSaying flag only while it is in the foreground.
 */
package com.lorritix.happylife.IM.conversation;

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
 * 群聊界面: 内嵌 IM 的会话 fragment (群组会话). extras: targetId (群 id), title (群名), notify_id.
 * 在前台时同样置 ConversationStaticActivity.isSaying, 收到消息不弹通知.
 */
public class ConversationGroupStaticActivity extends BaseActivity {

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
        // Without a targetId the fragment gets no URI and shows no conversation.
        if (targetId != null) {
            ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.conversation);
            fragment.setUri(ConversationStaticActivity.conversationUri(this, "group", targetId));
        }
        // A missing notify_id yields -1, which cancelNotification ignores.
        ConversationStaticActivity.cancelNotification(this, getIntent().getIntExtra("notify_id", -1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConversationStaticActivity.isSaying = true;
    }

    @Override
    protected void onPause() {
        // The flag is cleared before super.onPause. Because it is one static shared with the
        // one-to-one chat screen, moving between the two relies on the leaving activity's onPause
        // running before the arriving one's onResume.
        ConversationStaticActivity.isSaying = false;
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
}
