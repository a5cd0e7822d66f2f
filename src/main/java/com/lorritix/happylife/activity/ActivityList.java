/*
 * Lists city events page by page in an XListView. getData sends the city id, the page number and
 * the last known location to getActivityList. For the first page or a refresh it replaces the
 * adapter; for load-more it appends to the current one. onRefresh resets the shared page field to
 * 1 and onLoadMore increments it, each before a one-second delayed fetch. The send button opens
 * SendActivity only when a user token is present, and each row opens ActivityDetail with its event
 * id. The nested classes define the reply that Gson reads into.
 */
package com.lorritix.happylife.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.TimeConvert;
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
 * 同城活动列表：按城市分页加载，点击进入活动详情，右上角发布活动
 */
public class ActivityList extends BaseActivity implements XListView.IXListViewListener {

    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView topBarTitle;
    @ViewInject(R.id.send)
    private ImageView send;
    @ViewInject(R.id.list)
    private XListView listView;
    @ViewInject(R.id.tips)
    private TextView tips;

    /**
     * Null until the first successful reply that has a list. getData creates it then and reuses it
     * only for load-more appends.
     */
    private MyAdapter adapter;
    /**
     * The page number sent to the server, starting at 1. It is changed before the request goes
     * out, so it already names the page being fetched.
     */
    private int page = 1;
    /**
     * Created with the activity on the main thread, so the delayed runnables also run there and
     * may touch the list view.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ViewUtils.inject(this);
        topBarTitle.setText("同城活动");

        // Turns on both pull gestures and auto-loading. They only take effect through the listener
        // set two lines below.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(getTime());
        // The first load passes false, so its reply builds the adapter and decides whether the
        // empty tip shows.
        getData(false);
    }

    /**
     * Starts this screen with no extras; the list depends only on AppConfig state.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, ActivityList.class));
    }

    @OnClick({R.id.top_bar_back, R.id.send})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.send:
                // A null AppConfig.user or an empty token counts as logged out. The null test
                // comes first, so getUser_token is never called on null.
                if (AppConfig.user == null || AppConfig.user.getUser_token().equals("")) {
                    MyToast.showToast(this, "请先登录");
                } else {
                    // 不带 id 即为发布新活动
                    startActivity(new Intent(this, SendActivity.class));
                }
                break;
        }
    }

    /**
     * Local time as month-day hour:minute in the CHINA locale. It is used for the pull header's
     * last-refresh label.
     */
    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    @Override
    public void onRefresh() {
        // page is reset at once, but the request waits 1000 ms. Both pull indicators are stopped
        // just before the request is sent, not when its reply arrives.
        page = 1;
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
        // page is incremented before the request. A failed request leaves it incremented, so the
        // next load-more asks for the page after it.
        page++;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.stopLoadMore();
                listView.stopRefresh();
                listView.setRefreshTime(getTime());
                // true, so the reply is appended to the rows already shown instead of replacing
                // the adapter.
                getData(true);
            }
        }, 1000);
    }

    private void getData(final boolean isLoadMore) {
        // Without a location fix, both coordinates are sent as "" rather than left out.
        String lng = AppConfig.bdLocation == null ? "" : String.valueOf(AppConfig.bdLocation.getLongitude());
        String lat = AppConfig.bdLocation == null ? "" : String.valueOf(AppConfig.bdLocation.getLatitude());
        // 第三个参数对应表单字段 lng，第四个对应 lat
        HappyAdapter.getService().getActivityList(AppConfig.cityId, page, lng, lat, new Callback<ActivityListModel>() {
            @Override
            public void success(ActivityListModel model, Response response) {
                // Rows change only when code is "200" and list is not null. Any other reply leaves
                // the shown rows as they are.
                if (model.getCode().equals("200") && model.getList() != null) {
                    // A load-more that arrives before any adapter exists falls through and creates
                    // one, so its rows still appear.
                    if (isLoadMore && adapter != null) {
                        // Appends in place to the list the adapter holds, which is the first
                        // page's model list. For example, 10 items on page 1 plus 10 on page 2
                        // give 20 rows after notifyDataSetChanged.
                        adapter.getList().addAll(model.getList());
                        adapter.notifyDataSetChanged();
                    } else {
                        // For the first page or a refresh, a new adapter replaces the old one, so
                        // rows from earlier pages are dropped.
                        adapter = new MyAdapter(ActivityList.this, model.getList());
                        listView.setAdapter(adapter);
                    }
                }
                // 第一页没有数据时显示提示
                if (!isLoadMore) {
                    // This also runs when code is not "200". A first-page error reply with no list
                    // therefore hides the list and shows tips.
                    boolean empty = model.getList() == null || model.getList().isEmpty();
                    // Load-more never changes visibility, so an empty later page keeps the
                    // existing rows on screen.
                    listView.setVisibility(empty ? View.GONE : View.VISIBLE);
                    tips.setVisibility(empty ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure only logs the error and shows a toast; the shown rows are untouched.
                error.printStackTrace();
                MyToast.showNetError(ActivityList.this);
            }
        });
    }

    /**
     * Adapter over a list it holds by reference. getList exposes that same list so getData can
     * append to it.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private List<ActivityListItem> list;

        public MyAdapter(Context context, List<ActivityListItem> list) {
            this.context = context;
            this.list = list;
        }

        public List<ActivityListItem> getList() {
            return list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the position, not the event id; the click handler reads the id from the item
            // instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView.
            View view = LayoutInflater.from(context).inflate(R.layout.activity_list_item, parent, false);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView state = (TextView) view.findViewById(R.id.state);
            TextView time = (TextView) view.findViewById(R.id.time);
            TextView address = (TextView) view.findViewById(R.id.address);
            TextView distance = (TextView) view.findViewById(R.id.distance);

            final ActivityListItem item = list.get(position);
            // A null or empty images path leaves the ImageView as the layout set it.
            if (item.getImages() != null && !item.getImages().equals("")) {
                Picasso.with(context).load(AppConfig.BASE_API + item.getImages()).into(image);
            }
            title.setText(item.getTitle());
            // Any other signStatus, including 0 when the key is missing, leaves state with the
            // layout's text.
            switch (item.getSignStatus()) {
                case -2:
                    state.setText("报名未开始");
                    break;
                case -1:
                    state.setText("报名已结束");
                    break;
                case 1:
                    state.setText("报名进行中");
                    break;
            }
            // Both times must be present; if either is null, the time text is not set.
            if (item.getActivity_start_time() != null && item.getActivity_end_time() != null) {
                time.setText(TimeConvert.timestampToString(item.getActivity_start_time(), "MM-dd HH:mm")
                        + " 至 " + TimeConvert.timestampToString(item.getActivity_end_time(), "MM-dd HH:mm"));
            }
            // Null parts become "" and the parts are joined with no separator. For example, city
            // "A", district null and addr "B" give "AB".
            address.setText((item.getCity() == null ? "" : item.getCity())
                    + (item.getDistrict() == null ? "" : item.getDistrict())
                    + (item.getAddr() == null ? "" : item.getAddr()));
            // distance is shown as the server sent it, with no unit added.
            if (item.getDistance() != null && !item.getDistance().equals("")) {
                distance.setText(item.getDistance());
            }

            // item is final, so each listener keeps its own row's item. The detail screen receives
            // that item's id under the "id" extra.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ActivityDetail.class);
                    intent.putExtra("id", item.getId());
                    context.startActivity(intent);
                }
            });
            return view;
        }
    }

    /**
     * 活动列表
     */
    public static class ActivityListModel extends BaseModel {
        /**
         * Null when the reply has no "list"; getData then treats the first page as empty.
         */
        @Expose @SerializedName("list") private List<ActivityListItem> list;

        public List<ActivityListItem> getList() {
            return list;
        }

        public void setList(List<ActivityListItem> list) {
            this.list = list;
        }
    }

    /**
     * 一个活动。各时间为 10 位秒级时间戳；signStatus：-2 报名未开始，-1 报名已结束，1 报名进行中
     */
    public static class ActivityListItem {
        /**
         * An int, so a missing "id" reads as 0 and would be passed to ActivityDetail as 0.
         */
        @Expose @SerializedName("id") private int id;
        @Expose @SerializedName("title") private String title;
        @Expose @SerializedName("images") private String images;
        /**
         * An int, so a missing key reads as 0, which getView has no case for.
         */
        @Expose @SerializedName("signStatus") private int signStatus;
        @Expose @SerializedName("activity_start_time") private String activity_start_time;
        @Expose @SerializedName("activity_end_time") private String activity_end_time;
        /**
         * The sign-up times and the sex, num_people and content fields are carried as Strings but
         * are not read by this list's adapter.
         */
        @Expose @SerializedName("sign_start_time") private String sign_start_time;
        @Expose @SerializedName("sign_end_time") private String sign_end_time;
        @Expose @SerializedName("sex") private String sex;
        @Expose @SerializedName("num_people") private String num_people;
        @Expose @SerializedName("content") private String content;
        @Expose @SerializedName("province") private String province;
        @Expose @SerializedName("city") private String city;
        @Expose @SerializedName("district") private String district;
        @Expose @SerializedName("addr") private String addr;
        @Expose @SerializedName("distance") private String distance;
        /**
         * A nested object that is null when absent; this adapter never reads it.
         */
        @Expose @SerializedName("userInfo") private UserInfo userInfo;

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

        public int getSignStatus() {
            return signStatus;
        }

        public void setSignStatus(int signStatus) {
            this.signStatus = signStatus;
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

        public String getSign_start_time() {
            return sign_start_time;
        }

        public void setSign_start_time(String sign_start_time) {
            this.sign_start_time = sign_start_time;
        }

        public String getSign_end_time() {
            return sign_end_time;
        }

        public void setSign_end_time(String sign_end_time) {
            this.sign_end_time = sign_end_time;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getNum_people() {
            return num_people;
        }

        public void setNum_people(String num_people) {
            this.num_people = num_people;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getAddr() {
            return addr;
        }

        public void setAddr(String addr) {
            this.addr = addr;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }

    /**
     * 发布人 / 报名人的用户信息，avatar64 为头像相对路径
     */
    public static class UserInfo {
        /**
         * Neither field is read anywhere in this file.
         */
        @Expose @SerializedName("nickname") private String nickname;
        @Expose @SerializedName("avatar64") private String avatar64;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar64() {
            return avatar64;
        }

        public void setAvatar64(String avatar64) {
            this.avatar64 = avatar64;
        }
    }
}
