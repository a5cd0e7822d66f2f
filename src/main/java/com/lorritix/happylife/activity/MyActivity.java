/*
 * Shows the user's events in two tabs. onCreate and each tab tap call showTab, which colors the
 * two tab labels and puts a new AllFragment or SignFragment in the tab_content frame.
 * MyActivityModel and MyActivityItem describe the list reply. Each item is a smaller form of
 * ActivityList's item, with only an id, a title, an image path and the start and end times.
 */
package com.lorritix.happylife.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 我的活动：全部（AllFragment，tab "all"）和我报名的（SignFragment，tab "sign"）两个标签页
 */
public class MyActivity extends BaseActivity {

    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.tab_all)
    private TextView tabAll;
    @ViewInject(R.id.tab_sign)
    private TextView tabSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_activity);
        ViewUtils.inject(this);
        title.setText("我的活动");

        // Opens on the first tab.
        showTab(true);
    }

    @OnClick({R.id.top_bar_back, R.id.tab_all, R.id.tab_sign})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.tab_all:
                // There is no check for the tab already shown, so tapping it again builds and
                // loads a new fragment.
                showTab(true);
                break;
            case R.id.tab_sign:
                showTab(false);
                break;
        }
    }

    /**
     * 切换标签页，每次切换都重新加载该页的第一页数据
     */
    private void showTab(boolean isAll) {
        // Both colors are set on every call, so exactly one label shows item_checked.
        tabAll.setTextColor(getResources().getColor(isAll ? R.color.item_checked : R.color.item_normal));
        tabSign.setTextColor(getResources().getColor(isAll ? R.color.item_normal : R.color.item_checked));
        // A new instance on each call; replace drops the old fragment together with the data it
        // had loaded.
        Fragment fragment = isAll ? new AllFragment() : new SignFragment();
        // commit schedules the swap on the main thread rather than doing it at once.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.tab_content, fragment)
                .commit();
    }

    /**
     * 我的活动列表
     */
    public static class MyActivityModel extends BaseModel {
        /**
         * Null when the reply has no "list", so readers must check for null before use.
         */
        @Expose @SerializedName("list") private List<MyActivityItem> list;

        public List<MyActivityItem> getList() {
            return list;
        }

        public void setList(List<MyActivityItem> list) {
            this.list = list;
        }
    }

    /**
     * 一个活动，开始、结束时间为 10 位秒级时间戳
     */
    public static class MyActivityItem {
        /**
         * An int, so a missing "id" reads as 0.
         */
        @Expose @SerializedName("id") private int id;
        @Expose @SerializedName("title") private String title;
        @Expose @SerializedName("images") private String images;
        @Expose @SerializedName("activity_start_time") private String activity_start_time;
        @Expose @SerializedName("activity_end_time") private String activity_end_time;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImages() {
            return images;
        }

        public void setImages(String images) {
            this.images = images;
        }

        public String getActivity_start_time() {
            return activity_start_time;
        }

        public void setActivity_start_time(String activity_start_time) {
            this.activity_start_time = activity_start_time;
        }

        public String getActivity_end_time() {
            return activity_end_time;
        }

        public void setActivity_end_time(String activity_end_time) {
            this.activity_end_time = activity_end_time;
        }
    }
}
