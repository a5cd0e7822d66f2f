/*
 * Builds the breakfast-order tab bar at runtime from TabEnum.BREAKFAST: it inflates that entry's
 * layout into the tab bar and adds one equal-width text view per label. show highlights the chosen
 * tab and swaps in a new list fragment picked by the tab's position.
 */
package com.lorritix.happylife.breakfast;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.utils.tab.TabEnum;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的早餐订单: TabEnum.BREAKFAST 的三个tab "全部"(all), "未付款"(nopay), "已付款"(pay), 每次切换都新建该tab的列表
 */
public class MyBreakfastOrderActivity extends BaseActivity {
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.tab_bar)
    private FrameLayout tabBar;

    private LinearLayout tabs;
    /**
     * Null until the first show; the click listener compares against it, so tapping the current
     * tab does nothing.
     */
    private TextView nowTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_breakfast_order);
        ViewUtils.inject(this);
        title.setText("我的早餐订单");
        // attachToRoot is false so the row can be added explicitly below; inflate then returns the
        // layout's own root, which the cast requires to be a LinearLayout.
        tabs = (LinearLayout) LayoutInflater.from(this).inflate(TabEnum.BREAKFAST.layoutResId, tabBar, false);
        tabBar.addView(tabs);
        for (String name : TabEnum.BREAKFAST.tabs()) {
            TextView tab = new TextView(this);
            tab.setText(name);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(getResources().getColor(R.color.orders_text));
            // Width 0 with weight 1 splits the row evenly, so three tabs each get a third.
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v != nowTab) show((TextView) v);
                }
            });
            tabs.addView(tab);
        }
        // With no labels, getChildAt returns null, which show cannot handle.
        show((TextView) tabs.getChildAt(0));
    }

    private void show(TextView tab) {
        if (nowTab != null) nowTab.setTextColor(getResources().getColor(R.color.orders_text));
        nowTab = tab;
        nowTab.setTextColor(getResources().getColor(R.color.orders_button));
        Fragment fragment;
        // Position 1 maps to unpaid and 2 to paid; 0, or any other index, maps to all. For
        // example, the third label opens PayFragment.
        switch (tabs.indexOfChild(tab)) {
            case 1:
                fragment = new NoPayFragment();
                break;
            case 2:
                fragment = new PayFragment();
                break;
            default:
                fragment = new AllFragment();
                break;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @OnClick(R.id.top_bar_back)
    public void onClick(View v) {
        finish();
    }
}
