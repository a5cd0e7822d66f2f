/*
 * Lists residential communities near the device's last known location and returns the tapped one's
 * id. getData calls searchxiaoqu with the stored longitude, latitude and page. A first load or a
 * refresh builds a new MyAdapter around the response, while a load-more appends the response rows
 * to the list held by the existing adapter. The XListView pull callbacks change page, wait one
 * second on the main-thread Handler, stop the list's indicators and then fetch. Tapping a title
 * puts its id in the "xiaoquid" extra, sets result code 11 and finishes.
 */
package com.lorritix.happylife.account.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 *         选择小区搜索界面
 */

public class SelectCommunity extends BaseActivity implements XListView.IXListViewListener {

    @ViewInject(R.id.back)
    private TextView back;

    @ViewInject(R.id.toptitle)
    private TextView toptitle;

    @ViewInject(R.id.list)
    private XListView listView;

    /**
     * Coordinates as strings, read once in onCreate; both are empty when AppConfig.bdLocation is
     * null, and the search is still sent with them.
     */
    private String lng;
    private String lat;
    /**
     * Page sent with the next request; starts at 1, is reset by onRefresh and is increased by
     * onLoadMore before the fetch.
     */
    private int page = 1;
    /**
     * Created in onCreate on the main thread, so the delayed refresh and load-more runnables run
     * on the UI thread.
     */
    private Handler handler;
    /**
     * Stays null until a first page arrives, and load-more results need it to append to.
     */
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_account_change_community);
        ViewUtils.inject(this);

        handler = new Handler();

        // The location is read only here, so one that arrives after the screen opens is not used
        // for its searches.
        lng = (AppConfig.bdLocation == null) ? "" : String.valueOf(AppConfig.bdLocation.getLongitude());
        lat = (AppConfig.bdLocation == null) ? "" : String.valueOf(AppConfig.bdLocation.getLatitude());

        toptitle.setText("选择社区");
        initList();
    }

    private void initList() {
        // The listener is registered before the first fetch so pull gestures reach onRefresh and
        // onLoadMore.
        listView.setXListViewListener(this);
        getData(false);
    }

    /**
     * isLoadmore chooses between replacing the adapter and appending to it; the page sent is
     * whatever the field holds when this is called.
     */
    private void getData(final boolean isLoadmore) {
        HappyAdapter.getService().searchxiaoqu(lng, lat, "", page, "", "", new Callback<SelXiaoquList>() {

            @Override
            public void success(SelXiaoquList model, Response response) {
                // A response whose code is not "200", or whose list is null, changes nothing on
                // screen.
                if (model.getCode().equals("200"))
                    if (model.getXiaoquList() != null) {
                        // A fresh load replaces the adapter and its model, dropping any pages
                        // loaded before.
                        if (!isLoadmore) {
                            adapter = new MyAdapter(SelectCommunity.this, model);
                            listView.setAdapter(adapter);
                        } else if (adapter != null){
                            for (SelXiaoquList.XiaoquItem item : model.getXiaoquList()) {
                                adapter.getModel().getXiaoquList().add(item);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Text for the list's last-refreshed label: month-day and 24-hour time, formatted with the
     * China locale.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * Both ids are bound, but only back has a branch; submit falls to default and does nothing.
     */
    @OnClick({R.id.submit, R.id.back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always goes back to page 1 and rebuilds the adapter.
        page = 1;
        // The indicators are stopped and the time is set when the one-second delay ends, before
        // the request is sent, not when its answer returns.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.stopLoadMore();
                listView.stopRefresh();
                listView.setRefreshTime(getTime());
                getData(false);
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the delayed fetch, e.g. after two load-mores from the first screen,
        // page is 3.
        page++;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.stopLoadMore();
                listView.stopRefresh();
                listView.setRefreshTime(getTime());
                getData(true);
            }
        }, 1000);
    }

    /**
     * Keeps the SelXiaoquList it was built with; getData appends into that same object's list
     * through getModel.
     */
    private class MyAdapter extends BaseAdapter {

        private SelXiaoquList xiaoquList = null;
        private Context context = null;

        public MyAdapter(Context context, SelXiaoquList model) {
            this.context = context;
            this.xiaoquList = model;
        }

        @Override
        public int getCount() {
            // Reads the list without a null check; getData only builds the adapter after
            // confirming the list is not null.
            return xiaoquList.getXiaoquList().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart by position only.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Inflating against parent with attachToRoot false gives the row the list's layout
            // params without adding it there; a new row is built on every call.
            View view = LayoutInflater.from(context).inflate(R.layout.select_community_item, parent,false);
            TextView text = (TextView) view.findViewById(R.id.text);
            final SelXiaoquList.XiaoquItem item = xiaoquList.getXiaoquList().get(position);
            text.setText(item.getXiaoqu_title());

            // Only the title TextView takes the tap, not the whole row.
            text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    System.out.println(item.getId());
                    intent.putExtra("xiaoquid", item.getId());
                    // Result code 11 and the id extra are set before finish so the caller receives
                    // them.
                    SelectCommunity.this.setResult(11, intent);
                    finish();
                }
            });
            return view;
        }

        /**
         * Returns the live model, so additions made through it change what getCount and getView
         * see.
         */
        public SelXiaoquList getModel(){
            return xiaoquList;
        }

    }

    @SuppressWarnings("unused")
    public class SelXiaoquList extends BaseModel {

        /**
         * Total reported by the server; this screen never reads it.
         */
        @Expose
        @SerializedName("count")
        private int count;
        @Expose
        @SerializedName("xiaoquList")
        private List<XiaoquItem> xiaoquList;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<XiaoquItem> getXiaoquList() {
            return xiaoquList;
        }

        public void setXiaoquList(List<XiaoquItem> xiaoquList) {
            this.xiaoquList = xiaoquList;
        }

        /**
         * One community row; this screen reads only id and xiaoqu_title, while distance and
         * coordinates are held as strings.
         */
        private class XiaoquItem {

            @Expose
            @SerializedName("city")
            private String city;
            @Expose
            @SerializedName("distance")
            private String distance;
            @Expose
            @SerializedName("district")
            private String district;
            @Expose
            @SerializedName("id")
            private int id;
            @Expose
            @SerializedName("province")
            private String province;
            @Expose
            @SerializedName("xiaoqu_addr")
            private String xiaoqu_addr;
            @Expose
            @SerializedName("xiaoqu_lat")
            private String xiaoqu_lat;
            @Expose
            @SerializedName("xiaoqu_lng")
            private String xiaoqu_lng;
            @Expose
            @SerializedName("xiaoqu_title")
            private String xiaoqu_title;

            public String getCity() {
                return city;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public String getDistance() {
                return distance;
            }

            public void setDistance(String distance) {
                this.distance = distance;
            }

            public String getDistrict() {
                return district;
            }

            public void setDistrict(String district) {
                this.district = district;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getProvince() {
                return province;
            }

            public void setProvince(String province) {
                this.province = province;
            }

            public String getXiaoqu_addr() {
                return xiaoqu_addr;
            }

            public void setXiaoqu_addr(String xiaoqu_addr) {
                this.xiaoqu_addr = xiaoqu_addr;
            }

            public String getXiaoqu_lat() {
                return xiaoqu_lat;
            }

            public void setXiaoqu_lat(String xiaoqu_lat) {
                this.xiaoqu_lat = xiaoqu_lat;
            }

            public String getXiaoqu_lng() {
                return xiaoqu_lng;
            }

            public void setXiaoqu_lng(String xiaoqu_lng) {
                this.xiaoqu_lng = xiaoqu_lng;
            }

            public String getXiaoqu_title() {
                return xiaoqu_title;
            }

            public void setXiaoqu_title(String xiaoqu_title) {
                this.xiaoqu_title = xiaoqu_title;
            }

        }

    }

}
