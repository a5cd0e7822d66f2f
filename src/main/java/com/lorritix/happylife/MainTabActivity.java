/*
 * Hosts three tab fragments in a single container, showing one and hiding the others, and starts
 * the chat-related pages from buttons on the same layout. The fragments are built in onCreate and
 * rebuilt in onResume whenever AppConfig.needRefresh is set, keeping the selected tab index. A
 * static reference to the live instance lets onReceiveNewMessage, which can be called from any
 * thread, mark the message entry on the main thread.
 */
package com.lorritix.happylife;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorritix.happylife.IM.AddFriends;
import com.lorritix.happylife.IM.Blacklist;
import com.lorritix.happylife.IM.MyFriends;
import com.lorritix.happylife.IM.MyGroups;
import com.lorritix.happylife.IM.MyNeighbor;
import com.lorritix.happylife.IM.conversationlist.ConversationListStaticFragmentActivity;
import com.lorritix.happylife.account.PersonalFragment;
import com.lorritix.happylife.discovery.DiscoverFragment;
import com.lorritix.happylife.happyserver.ServeFragment;

/**
 * 主界面: 服务, 发现, 我的 三个标签页, 以及有新消息时标记的消息入口
 */
public class MainTabActivity extends BaseFragmentActivity {

    /**
     * The live activity used by onReceiveNewMessage. It is null while no instance exists.
     */
    private static MainTabActivity instance;

    @ViewInject(R.id.tab_serve)
    private TextView tabServe;
    @ViewInject(R.id.tab_discover)
    private TextView tabDiscover;
    @ViewInject(R.id.tab_personal)
    private TextView tabPersonal;
    @ViewInject(R.id.new_message)
    private TextView newMessage;

    private Fragment[] fragments;
    /**
     * Index into fragments of the tab shown: 0 is serve, 1 is discover, 2 is personal. It is kept
     * across initFragments, so a rebuild shows the same tab.
     */
    private int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab);
        ViewUtils.inject(this);
        instance = this;
        // 新建的标签页已是最新, 无需再刷新
        AppConfig.needRefresh = false;
        initFragments();
    }

    /**
     * 建立三个标签页, 显示当前页
     */
    private void initFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // On a rebuild, the old fragments are removed in the same transaction that adds the new
        // ones.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                transaction.remove(fragment);
            }
        }
        fragments = new Fragment[]{new ServeFragment(), new DiscoverFragment(), new PersonalFragment()};
        for (int i = 0; i < fragments.length; i++) {
            transaction.add(R.id.main_content, fragments[i]);
            // Every fragment except the current one is added hidden. All three stay attached, so
            // switching tabs later only toggles visibility.
            if (i != current) {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
        // Here selectTab hides and shows the same fragment, leaving it visible, so its real effect
        // is marking the tab label as selected.
        selectTab(current);
    }

    private void selectTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Going from 0 to 2, for example, hides ServeFragment and shows PersonalFragment in one
        // commit, and then current becomes 2.
        transaction.hide(fragments[current]).show(fragments[index]).commit();
        current = index;
        TextView[] tabs = {tabServe, tabDiscover, tabPersonal};
        for (int i = 0; i < tabs.length; i++) {
            // Only the label at index is selected. The labels are in the same order as fragments.
            tabs[i].setSelected(i == index);
        }
    }

    @OnClick({R.id.tab_serve, R.id.tab_discover, R.id.tab_personal, R.id.new_message,
            R.id.im_neighbor, R.id.im_friends, R.id.im_groups, R.id.im_add_friends, R.id.im_blacklist})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_serve:
                selectTab(0);
                break;
            case R.id.tab_discover:
                selectTab(1);
                break;
            case R.id.tab_personal:
                selectTab(2);
                break;
            case R.id.new_message:
                // Clears the mark that onReceiveNewMessage sets before opening the conversation
                // list.
                newMessage.setSelected(false);
                startActivity(new Intent(this, ConversationListStaticFragmentActivity.class));
                break;
            case R.id.im_neighbor:
                startActivity(new Intent(this, MyNeighbor.class));
                break;
            case R.id.im_friends:
                startActivity(new Intent(this, MyFriends.class));
                break;
            case R.id.im_groups:
                startActivity(new Intent(this, MyGroups.class));
                break;
            case R.id.im_add_friends:
                startActivity(new Intent(this, AddFriends.class));
                break;
            case R.id.im_blacklist:
                startActivity(new Intent(this, Blacklist.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 登录或资料修改后重建各标签页
        if (AppConfig.needRefresh) {
            AppConfig.needRefresh = false;
            initFragments();
        }
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points at this object, so an older instance being
        // destroyed does not wipe out a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * 收到新消息: 标记消息入口
     */
    public static void onReceiveNewMessage() {
        // Posting to the main looper lets listeners on other threads call this method. The
        // instance is checked when the runnable runs rather than when it is posted, because the
        // activity may be destroyed in between.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (instance != null) {
                    instance.newMessage.setSelected(true);
                }
            }
        });
    }
}
