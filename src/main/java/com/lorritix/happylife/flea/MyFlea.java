/*
 * Shows the user's own second-hand items under two tabs, on sale and taken down, by replacing the
 * fragment in R.id.tab_content. onCreate opens the on-sale tab, and each tab tap calls showTab. No
 * current tab is stored.
 */
package com.lorritix.happylife.flea;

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
 * 我的闲置：出售中（SaleFragment）和已下架（OutDateFragment）两个标签页
 */
public class MyFlea extends BaseActivity {

    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.tab_sale)
    private TextView tabSale;
    @ViewInject(R.id.tab_out_date)
    private TextView tabOutDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flea_my_flea);
        ViewUtils.inject(this);
        title.setText("我的闲置");

        // Opens on the on-sale tab.
        showTab(true);
    }

    @OnClick({R.id.top_bar_back, R.id.tab_sale, R.id.tab_out_date})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.tab_sale:
                showTab(true);
                break;
            case R.id.tab_out_date:
                showTab(false);
                break;
        }
    }

    /**
     * 切换标签页，每次切换都重新加载该页的第一页数据
     */
    private void showTab(boolean isSale) {
        // Both tabs are recoloured on every call, so exactly one shows the checked colour whatever
        // the previous state was.
        tabSale.setTextColor(getResources().getColor(isSale ? R.color.item_checked : R.color.item_normal));
        tabOutDate.setTextColor(getResources().getColor(isSale ? R.color.item_normal : R.color.item_checked));
        // There is no check for the tab already shown, so tapping it again also builds a new
        // fragment.
        Fragment fragment = isSale ? new SaleFragment() : new OutDateFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.tab_content, fragment)
                .commit();
    }
}
