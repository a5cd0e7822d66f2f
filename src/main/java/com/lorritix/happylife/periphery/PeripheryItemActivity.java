/*
 * Loads places in one category from the server a page at a time and shows them in a
 * pull-to-refresh list, filtered by the user's token, the city, the location and xiaoquId.
 * Pull-down and pull-up each post a one-second delayed task on the main-thread handler that
 * adjusts page, closes both list indicators and calls show. show either replaces the adapter with
 * the returned page or appends the page to the adapter's own list, so page and mAdapter are the
 * state the gestures share. Item images load with Picasso from server-relative paths.
 */
package com.lorritix.happylife.periphery;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 一个周边分类的列表(按当前城市、位置和小区), 下拉回到第一页, 上拉加载下一页.
 * 由PeripheryMain带着"cateId"(int)和"title"(String)打开.
 */
public class PeripheryItemActivity extends BaseActivity implements XListView.IXListViewListener {
    @ViewInject(R.id.list)
    private XListView listView;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;

    /**
     * Null until the first successful load; show appends to it on load-more only once it exists.
     */
    private MyAdapter mAdapter;
    /**
     * Created on the main thread, so the delayed refresh and load-more tasks run there and may
     * touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * One-based page number sent with each request: reset to 1 on refresh, raised by one before
     * each load-more.
     */
    private int page = 1;
    private int cateId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.periphery_item);
        ViewUtils.inject(this);
        // A missing "cateId" extra falls back to 0, which is still sent as the category.
        cateId = getIntent().getIntExtra("cateId", 0);
        title.setText(getIntent().getStringExtra("title"));
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setRefreshTime(getTime());
        listView.setXListViewListener(this);
        // First load: page is 1 and isShowMore is false, so the result becomes a new adapter.
        show(false);
    }

    @OnClick(R.id.top_bar_back)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
        }
    }

    /**
     * Month-day and 24-hour hour:minute, formatted with the China locale, used as the list's last
     * refresh label.
     */
    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Back to the first page; show(false) then replaces the adapter, dropping all
                // pages loaded so far.
                page = 1;
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime(getTime());
                show(false);
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Raised before the request, so after the first page the first pull-up asks for
                // page 2.
                page++;
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime(getTime());
                show(true);
            }
        }, 1000);
    }

    /**
     * 未登录时token和小区id传"", 没有定位时经纬度传""
     */
    private void show(final boolean isShowMore) {
        String token = AppConfig.user == null ? "" : AppConfig.user.getUser_token();
        // Checked apart from the user because a logged-in user can still have a null xiaoquId.
        String xiaoquId = AppConfig.user == null || AppConfig.user.getXiaoqu_id() == null ? "" : AppConfig.user.getXiaoqu_id();
        // Longitude is passed before latitude; each is an empty string when no location is known.
        HappyAdapter.getService().getPeripheryCates(token, page, AppConfig.cityId, cateId,
                AppConfig.bdLocation == null ? "" : String.valueOf(AppConfig.bdLocation.getLongitude()),
                AppConfig.bdLocation == null ? "" : String.valueOf(AppConfig.bdLocation.getLatitude()),
                xiaoquId, new Callback<PeripheryItemListModel>() {
                    @Override
                    public void success(PeripheryItemListModel model, Response response) {
                        MyLog.d("PeripheryItemActivity", model.getInfo());
                        // Anything but code "200" with a list, including a 200 reply with a null
                        // list, shows the server's info text instead.
                        if (model.getCode().equals("200") && model.getList() != null) {
                            // A load-more that arrives before any adapter exists falls through and
                            // builds the adapter from that page alone.
                            if (isShowMore && mAdapter != null) {
                                // getModel hands back the adapter's own model, so adding to its
                                // list changes what getCount and getView read after
                                // notifyDataSetChanged.
                                mAdapter.getModel().getList().addAll(model.getList());
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mAdapter = new MyAdapter(PeripheryItemActivity.this, model);
                                listView.setAdapter(mAdapter);
                            }
                        } else {
                            MyToast.showToast(PeripheryItemActivity.this, model.getInfo());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        MyToast.showToast(PeripheryItemActivity.this, "加载失败,请检查您的网络");
                        error.printStackTrace();
                    }
                });
    }

    private class MyAdapter extends BaseAdapter {
        private PeripheryItemListModel model;
        private Context context;

        public MyAdapter(Context context, PeripheryItemListModel model) {
            this.model = model;
            this.context = context;
        }

        @Override
        public int getCount() {
            return model.getList() == null ? 0 : model.getList().size();
        }

        @Override
        public Object getItem(int position) {
            return model.getList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so no earlier image or text can carry over
            // into it.
            View view = LayoutInflater.from(context).inflate(R.layout.taobao_list_item, null, false);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView desc = (TextView) view.findViewById(R.id.description);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            TextView addr = (TextView) view.findViewById(R.id.address);
            PeripheryItem item = model.getList().get(position);
            name.setText(item.getName());
            desc.setText(item.getDesc());
            addr.setText(item.getAddr());
            // 图片是相对于服务器地址的路径
            if (item.getImages() != null && !item.getImages().equals("")) {
                // The path is appended to BASE_API as is, with no separator added; a null or empty
                // path leaves the layout's own image.
                Picasso.with(context).load(AppConfig.BASE_API + item.getImages()).into(image);
            }
            return view;
        }

        public PeripheryItemListModel getModel() {
            return model;
        }
    }

    /**
     * 一个分类下的周边列表(getPeripheryCates)
     */
    public static class PeripheryItemListModel extends BaseModel {
        /**
         * Only read here; its value comes from the parsed response, and it may be null.
         */
        private List<PeripheryItem> list;

        public List<PeripheryItem> getList() {
            return list;
        }
    }

    /**
     * 周边的一处: 名称、简介、地址和图片
     */
    public static class PeripheryItem {
        private String name;
        private String desc;
        private String addr;
        private String images;

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getAddr() {
            return addr;
        }

        public String getImages() {
            return images;
        }
    }
}
