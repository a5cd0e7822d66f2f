/*
 * Hosts four tab labels and swaps one list fragment into circle_container. nowTab remembers the
 * selected label. show() greys the old label, highlights the new one and replaces the fragment.
 * onCreate selects the friends tab first, and each tab click builds a new fragment only when a
 * different tab is tapped.
 */
package com.lorritix.happylife.happycircle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.BaseFragmentActivity;
import com.lorritix.happylife.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 幸福圈: 好友、同城、同小区和排行四个标签页. 各标签页的列表在载入时显示本页的loading_rel_tip.
 */
public class HappyCircle extends BaseFragmentActivity {
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.tab_friend)
    private TextView tabFriend;
    @ViewInject(R.id.tab_city)
    private TextView tabCity;
    @ViewInject(R.id.tab_community)
    private TextView tabCommunity;
    @ViewInject(R.id.tab_rank)
    private TextView tabRank;

    /**
     * Must be non-null before show() runs, because show() recolours it first. onCreate assigns it
     * before the first call.
     */
    private TextView nowTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.happy_circle);
        ViewUtils.inject(this);
        title.setText("幸福圈");
        // Setting nowTab to tabFriend first means the first show() greys and then re-highlights
        // the same label, which leaves it highlighted.
        nowTab = tabFriend;
        show(tabFriend, new FriendsFragment());
    }

    /**
     * 选中一个标签并换上它的列表
     */
    private void show(TextView tab, Fragment fragment) {
        nowTab.setTextColor(getResources().getColor(R.color.text_normal));
        nowTab = tab;
        nowTab.setTextColor(getResources().getColor(R.color.item_checked));
        // replace() discards the previous tab's fragment, so switching back builds and loads that
        // tab's list again from scratch.
        getSupportFragmentManager().beginTransaction().replace(R.id.circle_container, fragment).commit();
    }

    @OnClick({R.id.top_bar_back, R.id.tab_friend, R.id.tab_city, R.id.tab_community, R.id.tab_rank})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.tab_friend:
                // Each guard skips a tap on the tab already shown, so the current list is not
                // rebuilt and reloaded.
                if (nowTab != tabFriend) show(tabFriend, new FriendsFragment());
                break;
            case R.id.tab_city:
                if (nowTab != tabCity) show(tabCity, new SameCityFragment());
                break;
            case R.id.tab_community:
                if (nowTab != tabCommunity) show(tabCommunity, new SameCommunityFragment());
                break;
            case R.id.tab_rank:
                if (nowTab != tabRank) show(tabRank, new RankFragment());
                break;
        }
    }
}
