/*
 * Shows the user's mall orders under three tabs: all, unpaid and paid. select() restyles the tab
 * labels, and show() replaces the fragment in the content container. Each tap calls both, in that
 * order. onCreate starts on the all-orders tab.
 */
package com.lorritix.happylife.happymall;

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
 * 我的商城订单: 全部 / 未付款 / 已付款 三个选项卡, 各显示对应的订单列表 Fragment
 */
public class MyOrderActivity extends BaseFragmentActivity {

    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.tab_all)
    private TextView tabAll;
    @ViewInject(R.id.tab_nopay)
    private TextView tabNopay;
    @ViewInject(R.id.tab_pay)
    private TextView tabPay;

    /**
     * Must point at the currently styled tab before select() runs, because select() resets that
     * tab's colours.
     */
    private TextView nowTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_my_order);
        ViewUtils.inject(this);
        title.setText("我的订单");
        nowTab = tabAll;
        // select() is not called here, so tabAll keeps the layout's initial styling until another
        // tab is chosen.
        show(new AllFragment());
    }

    @OnClick({R.id.top_bar_back, R.id.tab_all, R.id.tab_nopay, R.id.tab_pay})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.tab_all:
                // No check for the current tab, so tapping the active tab builds a new fragment
                // and reloads its list.
                select(tabAll);
                show(new AllFragment());
                break;
            case R.id.tab_nopay:
                select(tabNopay);
                show(new NoPayFragment());
                break;
            case R.id.tab_pay:
                select(tabPay);
                show(new PayFragment());
                break;
        }
    }

    /**
     * Resets the old tab before nowTab is reassigned. Selecting the same tab twice therefore ends
     * with it highlighted.
     */
    private void select(TextView tab) {
        nowTab.setTextColor(getResources().getColor(R.color.text_normal));
        nowTab.setBackgroundResource(R.color.white);
        tab.setTextColor(getResources().getColor(R.color.item_checked));
        tab.setBackgroundResource(R.color.top_bar_weak_more);
        nowTab = tab;
    }

    private void show(Fragment fragment) {
        // replace() drops the previous fragment, so every tab switch starts a fresh list.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }
}
