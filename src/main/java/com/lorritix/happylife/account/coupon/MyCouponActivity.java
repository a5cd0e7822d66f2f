/*
 * Hosts the coupon tabs. onCreate selects 全部, and each tab tap builds a new fragment for that tab
 * and puts it in the coupon_content frame in place of the old one. nowTab holds the selected tab
 * view, so its selected state can be moved and a repeat tap can be ignored.
 */
package com.lorritix.happylife.account.coupon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的优惠券: four tabs (全部 / 未领取 / 未使用 / 已使用), each a list fragment that asks the server
 * for its own tab.
 */
public class MyCouponActivity extends BaseActivity {

    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.coupon_all)
    private TextView tabAll;
    @ViewInject(R.id.coupon_notreceive)
    private TextView tabNotReceive;
    @ViewInject(R.id.coupon_notused)
    private TextView tabNotUse;
    @ViewInject(R.id.coupon_used)
    private TextView tabUsed;

    /**
     * Null only before the first show call; after that it is always one of the four tab views.
     */
    private TextView nowTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_coupon);
        ViewUtils.inject(this);
        title.setText("我的优惠券");
        // The opening tab goes through the same show path as taps, so the selection and the
        // content stay in step from the start.
        show(tabAll, new AllFragment());
    }

    /**
     * Marks the tab and puts a new fragment of it in the content frame.
     */
    private void show(TextView tab, Fragment fragment) {
        // This null check covers the first call, made from onCreate.
        if (nowTab != null) {
            nowTab.setSelected(false);
        }
        nowTab = tab;
        // setSelected lets the tab's state-based drawables or colors show which tab is chosen.
        nowTab.setSelected(true);
        // Each switch uses a new fragment, so going back to a tab rebuilds it from scratch rather
        // than keeping its earlier list.
        getSupportFragmentManager().beginTransaction().replace(R.id.coupon_content, fragment).commit();
    }

    @OnClick({R.id.top_bar_back, R.id.coupon_all, R.id.coupon_notreceive, R.id.coupon_notused, R.id.coupon_used})
    public void onClick(View v) {
        // A tap on the tab already shown does nothing.
        if (v == nowTab) {
            return;
        }
        switch (v.getId()) {
            // The back button is never nowTab, so it always gets past the early return and reaches
            // this case.
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.coupon_all:
                show(tabAll, new AllFragment());
                break;
            case R.id.coupon_notreceive:
                show(tabNotReceive, new NotReceiveFragment());
                break;
            case R.id.coupon_notused:
                show(tabNotUse, new NotUseFragment());
                break;
            case R.id.coupon_used:
                show(tabUsed, new UsedFragment());
                break;
        }
    }
}
