/*
 * Shows the user's bookings under three tabs, labelled from TabEnum.APPOINTMENT. nowTab tracks the
 * highlighted button. show recolours the old and new tabs and replaces the container with a newly
 * created list fragment, so each switch gets a fresh instance.
 */
package com.lorritix.happylife.appointment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.utils.tab.TabEnum;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的预约: "全部"(all), "未付款"(nopay), "已付款"(pay) 三个tab, 每次切换都新建该tab的列表
 */
public class MyAppointment extends BaseActivity {
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.tab_all)
    private Button tabAll;
    @ViewInject(R.id.tab_nopay)
    private Button tabNoPay;
    @ViewInject(R.id.tab_pay)
    private Button tabPay;

    /**
     * Must be non-null before show runs, since show recolours it first; onCreate sets it to tabAll
     * for that reason.
     */
    private Button nowTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_appointment);
        ViewUtils.inject(this);
        title.setText("我的预约");
        // Needs at least three labels; fewer would throw ArrayIndexOutOfBoundsException.
        String[] tabs = TabEnum.APPOINTMENT.tabs();
        tabAll.setText(tabs[0]);
        tabNoPay.setText(tabs[1]);
        tabPay.setText(tabs[2]);
        nowTab = tabAll;
        show(tabAll, new AllFragment());
    }

    private void show(Button tab, Fragment fragment) {
        nowTab.setTextColor(getResources().getColor(R.color.black));
        nowTab = tab;
        nowTab.setTextColor(getResources().getColor(R.color.item_checked));
        // commit only schedules the transaction, so the new fragment appears after this method
        // returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @OnClick({R.id.top_bar_back, R.id.tab_all, R.id.tab_nopay, R.id.tab_pay})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.tab_all:
                // Tapping the tab already shown does nothing, so its fragment is not replaced.
                if (nowTab != tabAll) show(tabAll, new AllFragment());
                break;
            case R.id.tab_nopay:
                if (nowTab != tabNoPay) show(tabNoPay, new NoPayFragment());
                break;
            case R.id.tab_pay:
                if (nowTab != tabPay) show(tabPay, new PayFragment());
                break;
        }
    }
}
