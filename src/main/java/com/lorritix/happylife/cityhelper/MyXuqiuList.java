/*
 * Shows the user's own demand list under two tabs, unfinished and finished, by swapping a fragment
 * into R.id.container. onCreate injects views with xUtils, marks the unfinished tab as current and
 * shows a new NoPayFragment. Later taps reach onClick, which calls show only when a different tab
 * is tapped. show recolours the old and new tab and then replaces the fragment, and nowTab is the
 * one piece of state these methods share. The nested MyXuqiuModel and MyXuqiuItem hold the list
 * response.
 */
package com.lorritix.happylife.cityhelper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 我的需求: "未完成"(nopay) 和 "已完成"(pay) 两个tab, 每次切换都新建该tab的列表
 */
public class MyXuqiuList extends BaseActivity {
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.tab_nopay)
    private Button tabNoPay;
    @ViewInject(R.id.tab_pay)
    private Button tabPay;

    /**
     * Tab currently drawn in the checked colour; show reads it before reassigning it, so it must
     * be non-null before the first show call.
     */
    private Button nowTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_xuqiu_list);
        ViewUtils.inject(this);
        title.setText("我的需求");
        // Set before show because show dereferences nowTab; on this first call the old and new tab
        // are the same button, so it is painted black and then checked.
        nowTab = tabNoPay;
        show(tabNoPay, new NoPayFragment());
    }

    private void show(Button tab, Fragment fragment) {
        nowTab.setTextColor(getResources().getColor(R.color.black));
        nowTab = tab;
        nowTab.setTextColor(getResources().getColor(R.color.item_checked));
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @OnClick({R.id.top_bar_back, R.id.tab_nopay, R.id.tab_pay})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.tab_nopay:
                // The reference comparison skips a rebuild when the active tab is tapped again.
                if (nowTab != tabNoPay) show(tabNoPay, new NoPayFragment());
                break;
            case R.id.tab_pay:
                if (nowTab != tabPay) show(tabPay, new PayFragment());
                break;
        }
    }

    /**
     * 我的需求列表 (getMyXuqiuList)
     */
    public static class MyXuqiuModel extends BaseModel {
        private List<MyXuqiuItem> list;

        public List<MyXuqiuItem> getList() {
            return list;
        }

        public void setList(List<MyXuqiuItem> list) {
            this.list = list;
        }
    }

    /**
     * 我发布的一条需求
     */
    public static class MyXuqiuItem {
        private int id;
        private String title;
        private String price;
        /**
         * 发布时间, 秒
         */
        private String create_time;
        private String view;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getView() {
            return view;
        }
    }
}
