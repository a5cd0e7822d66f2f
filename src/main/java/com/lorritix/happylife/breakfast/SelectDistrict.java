/*
 * Loads the breakfast service's districts for the current city from the server and lets the user
 * bind to one. onCreate sends the user token, city and optional coordinates. A response whose code
 * is "200" is stored and handed to setView, which fills two collapsible lists with separate
 * instances of the same adapter. Tapping a row in the first list posts a binding request and
 * closes the screen on success. Tapping a not-yet-opened row in the second list opens a sign-up
 * web page instead. The nested classes are Gson mappings of the response JSON, named field by
 * field through @SerializedName.
 */
package com.lorritix.happylife.breakfast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.WebView;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyListView;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 选择小区
 */
public class SelectDistrict extends Activity implements View.OnClickListener {

    //返回
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    //标题
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    //搜索
    @ViewInject(R.id.search)
    private ImageView search;

    @ViewInject(R.id.et_keyword)
    private EditText et_keyword;
    //当前小区
    @ViewInject(R.id.district)
    private TextView district;

    @ViewInject(R.id.open)
    private TextView open;

    @ViewInject(R.id.close)
    private TextView close;

    @ViewInject(R.id.list1)
    private MyListView openList;

    @ViewInject(R.id.list2)
    private MyListView closeList;

    /**
     * Holds the last response whose code was "200". It is assigned only in the success callback,
     * so it stays null until a good response arrives and after any failure.
     */
    private SelectDistrictModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before ViewUtils.inject, because inject looks up the
        // @ViewInject ids in this layout. If the order is swapped, the injected fields would not
        // be filled from this layout.
        this.setContentView(R.layout.breafast_select_district);
        ViewUtils.inject(this);
        title.setText("早餐猫绑定小区");
        // The server receives an empty string for the token when no user is logged in, and for
        // longitude and latitude when no location fix is held. Longitude is passed before
        // latitude. The lists are filled only when the callback delivers a result.
        HappyAdapter.getService().getBreakfastDistrict(AppConfig.user == null ? "" : AppConfig.user.getUser_token(),
                AppConfig.cityId,
                AppConfig.bdLocation == null ? "" : String.valueOf(AppConfig.bdLocation.getLongitude()),
                AppConfig.bdLocation == null ? "" : String.valueOf(AppConfig.bdLocation.getLatitude()),
                new Callback<SelectDistrictModel>() {
                    @Override
                    public void success(SelectDistrictModel selectDistrictModel, Response response) {
                        // The status code is compared as a string. Any value other than "200" is
                        // only logged, so the lists keep no adapter and show nothing.
                        if (selectDistrictModel.getCode().equals("200")) {
                            model = selectDistrictModel;
                            setView(selectDistrictModel);
                        } else {
                            LogUtils.d(selectDistrictModel.getInfo());
                        }
                    }


                    @Override
                    public void failure(RetrofitError error) {
                        // A network or parse failure is only printed. The user gets no message and
                        // the screen stays empty.
                        error.printStackTrace();
                    }
                });
    }

    /**
     * xUtils binds these four ids to this method during ViewUtils.inject in onCreate. The method
     * also serves as the View.OnClickListener implementation.
     */
    @Override
    @OnClick({R.id.top_bar_back, R.id.open, R.id.close, R.id.search})
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.search:
                if (et_keyword.getText().toString().trim().length() < 1) return;

                break;
            case R.id.open:
                // Toggles the list. GONE becomes VISIBLE, and any other state, including
                // INVISIBLE, becomes GONE. Tapping the header twice therefore hides the list
                // again.
                if (openList.getVisibility() == View.GONE) {
                    openList.setVisibility(View.VISIBLE);
                } else {
                    openList.setVisibility(View.GONE);
                }
                break;
            case R.id.close:
                if (closeList.getVisibility() == View.GONE) {
                    closeList.setVisibility(View.VISIBLE);
                } else {
                    closeList.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Called only with a response whose code was "200". The current district text is replaced only
     * when the response carries a binding; otherwise it keeps whatever the layout gave it. Each
     * list gets a new adapter on every call.
     */
    private void setView(SelectDistrictModel model) {
        if (model.getUserBind() != null) { //判断是否绑定
            district.setText(model.getUserBind().getXiaoqu_title());
        }
        // The two-argument constructor puts the adapter in office mode, in which rows show only a
        // title and a tap binds the user to that district.
        openList.setAdapter(new MyAdapter(this, model.getOfficeList())); //设置已开通小区
        // The trailing 1 only selects the PriList constructor overload. The adapter never stores
        // or reads its value.
        closeList.setAdapter(new MyAdapter(this, model.getPriList(), 1)); //设置其他小区
    }

    /**
     * Gson target for the district response, which extends BaseModel for the code and info fields.
     * Of its lists, setView reads only officeList and priList, plus userBind for the current
     * district name.
     */
    public class SelectDistrictModel extends BaseModel {

        @Expose
        @SerializedName("officeList")
        private List<OfficeItem> officeList;

        @Expose
        @SerializedName("priList")
        private List<PriList> priList;

        @Expose
        @SerializedName("breakfastcount")
        private int breakfastcount;

        @Expose
        @SerializedName("userBind")
        private UserBind userBind;

        @Expose
        @SerializedName("list")
        private List<ListItem> list;

        public int getBreakfastcount() {
            return breakfastcount;
        }

        public void setBreakfastcount(int breakfastcount) {
            this.breakfastcount = breakfastcount;
        }

        public List<ListItem> getList() {
            return list;
        }

        public void setList(List<ListItem> list) {
            this.list = list;
        }

        public List<OfficeItem> getOfficeList() {
            return officeList;
        }

        public void setOfficeList(List<OfficeItem> officeList) {
            this.officeList = officeList;
        }

        public List<PriList> getPriList() {
            return priList;
        }

        public void setPriList(List<PriList> priList) {
            this.priList = priList;
        }

        public UserBind getUserBind() {
            return userBind;
        }

        public void setUserBind(UserBind userBind) {
            this.userBind = userBind;
        }
    }

    /**
     * The user's current binding as sent by the server. Of its fields, setView reads only
     * xiaoqu_title, to show the bound district's name.
     */
    private class UserBind {
        @Expose
        @SerializedName("breakfast")
        private String breakfast; // 是否订阅早餐

        public String getBreakfast() {
            return breakfast;
        }

        public void setBreakfast(String breakfast) {
            this.breakfast = breakfast;
        }

        public int getBreakfast_office_id() {
            return breakfast_office_id;
        }

        public void setBreakfast_office_id(int breakfast_office_id) {
            this.breakfast_office_id = breakfast_office_id;
        }

        @Expose
        @SerializedName("breakfast_office_id")
        private int breakfast_office_id; // 早餐猫小区ID

        @Expose
        @SerializedName("xiaoqu_title")
        private String xiaoqu_title; // 小区名称

        @Expose
        @SerializedName("type")
        private int type; // 是否开通

        @Expose
        @SerializedName("xiaoqu_lng")
        private String xiaoqu_lng; // 小区经度

        @Expose
        @SerializedName("xiaoqu_lat")
        private String xiaoqu_lat; // 小区纬度

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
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

    private class ListItem {

        @Expose
        @SerializedName("id")
        private int id;

        @Expose
        @SerializedName("xiaoqu_title")
        private String xiaoqu_title;

        @Expose
        @SerializedName("xiaoqu_lng")
        private String xiaoqu_lng; // 经度


        @Expose
        @SerializedName("xiaoqu_lat")
        private String xiaoqu_lat;

        @Expose
        @SerializedName("distance")
        private String distance; // 距离


        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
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

    /**
     * One entry of the second list. Its breakfast value decides both the status label and whether
     * a tap opens the sign-up page: 1 reads as opened, and any other value as not opened.
     */
    private class PriList {

        @Expose
        @SerializedName("id")
        private int id;

        @Expose
        @SerializedName("xiaoqu_title")
        private String xiaoqu_title;

        @Expose
        @SerializedName("xiaoqu_lng")
        private String xiaoqu_lng; // 经度


        @Expose
        @SerializedName("xiaoqu_lat")
        private String xiaoqu_lat;

        @Expose
        @SerializedName("breakfast")
        private int breakfast;

        @Expose
        @SerializedName("distance")
        private String distance; // 距离

        /**
         * Kept as a string and shown as-is after the sign-up count label in the row's fourth text
         * view.
         */
        @Expose
        @SerializedName("signCount")
        private String signCount;

        @Expose
        @SerializedName("type")
        private int type;

        public int getBreakfast() {
            return breakfast;
        }

        public void setBreakfast(int breakfast) {
            this.breakfast = breakfast;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getSignCount() {
            return signCount;
        }

        public void setSignCount(String signCount) {
            this.signCount = signCount;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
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

    /**
     * One entry of the first list. Only id and xiaoqu_title are read by the adapter: the title for
     * the row text, the id for the binding request.
     */
    private class OfficeItem {

        @Expose
        @SerializedName("id")
        private int id;

        @Expose
        @SerializedName("xiaoqu_title")
        private String xiaoqu_title; // 小区名称

        @Expose
        @SerializedName("xiaoqu_addr")
        private String xiaoqu_addr; // 地址

        @Expose
        @SerializedName("xiaoqu_lat")
        private String xiaoqu_lat; // 纬度坐标

        @Expose
        @SerializedName("xiaoqu_tel")
        private String xiaoqu_tel; // 客服电话

        @Expose
        @SerializedName("distance")
        private String distance; // 距离

        @Expose
        @SerializedName("xiaoqu_lng")
        private String xiaoqu_lng; // 经度坐标


        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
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

        public String getXiaoqu_tel() {
            return xiaoqu_tel;
        }

        public void setXiaoqu_tel(String xiaoqu_tel) {
            this.xiaoqu_tel = xiaoqu_tel;
        }

        public String getXiaoqu_title() {
            return xiaoqu_title;
        }

        public void setXiaoqu_title(String xiaoqu_title) {
            this.xiaoqu_title = xiaoqu_title;
        }
    }


    /**
     * One adapter class serves both lists. Exactly one of officeItemList or priLists is assigned,
     * depending on the constructor. Every method picks its mode by testing whether officeItemList
     * is null, so a null office list makes an office adapter behave as an empty second-list
     * adapter.
     */
    private class MyAdapter extends BaseAdapter {

        /**
         * Used to inflate rows and to show toasts. Here it is always the enclosing activity.
         */
        private Context context;
        private List<OfficeItem> officeItemList;
        private List<PriList> priLists;


        public MyAdapter(Context context, List<OfficeItem> officeItemList) {
            this.context = context;
            this.officeItemList = officeItemList;
        }

        public MyAdapter(Context context, List<PriList> priLists, int tag) {
            this.context = context;
            this.priLists = priLists;
        }


        @Override
        public int getCount() {
            // Counts whichever list is set. An office list of 3 gives 3. With no office list and 5
            // other entries it gives 5. If both lists are null, as when the server sends no
            // officeList to the first adapter, it gives 0 and getView is never called.
            return officeItemList == null ? (priLists == null ? 0 : priLists.size()) : officeItemList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read their data straight from the lists by position, so nothing here depends on
            // getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Every call inflates a fresh row and finds its four text views by id. The layout must
            // contain text1 to text4.
            View view = LayoutInflater.from(context).inflate(R.layout.breakfast_district_item, parent, false);
            TextView t1 = (TextView) view.findViewById(R.id.text1);
            TextView t2 = (TextView) view.findViewById(R.id.text2);
            TextView t3 = (TextView) view.findViewById(R.id.text3);
            TextView t4 = (TextView) view.findViewById(R.id.text4);


            // In second-list mode all four text views are filled. In office mode only the title is
            // set, and the other three keep their layout text.
            if (officeItemList == null) {
                PriList priList = priLists.get(position);
                t1.setText(priList.getXiaoqu_title());
                t2.setText(priList.getDistance());
                // Shows "已开通" only when breakfast is exactly 1. Any other value, including the
                // default 0 when the field is absent, shows "未开通".
                t3.setText(priList.getBreakfast() == 1 ? "已开通" : "未开通");
                t4.setText("报名人数：" + priList.getSignCount());
            } else {
                OfficeItem item = officeItemList.get(position);
                t1.setText(item.getXiaoqu_title());
            }


            // The listener captures the final position, so each row's tap acts on the entry it was
            // built for when getView ran.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The office mode branch sends the selected id as a string together with the
                    // token. A code of "200" finishes this activity and returns to the previous
                    // screen. Any other code shows the server's info message in a toast. A network
                    // failure is only printed.
                    if (officeItemList != null) {
                        HappyAdapter.getService().setBreakfastDistrict(AppConfig.user == null ? "" : AppConfig.user.getUser_token(), String.valueOf(officeItemList.get(position).getId()), new Callback<BaseModel>() {
                            @Override
                            public void success(BaseModel baseModel, Response response) {
                                if (baseModel.getCode().equals("200")) {
                                    finish();
                                } else {
                                    MyToast.showToast(context, baseModel.getInfo());
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                error.printStackTrace();
                            }
                        });
                    } else {
                        // Entries whose breakfast is 1 ignore taps. Every other entry opens the
                        // sign-up page and leaves this activity on the back stack.
                        if (priLists.get(position).getBreakfast() != 1) {
                            Intent intent = new Intent(SelectDistrict.this, WebView.class);
                            // "xid" is put as an int extra, so the receiving screen has to read it
                            // as an int. "xtitle" carries the district name and "title" the page
                            // heading.
                            intent.putExtra("xid", priLists.get(position).getId());
                            intent.putExtra("xtitle", priLists.get(position).getXiaoqu_title());
                            intent.putExtra("title", "早餐猫报名");
                            startActivity(intent);
                        }
                    }
                }
            });
            return view;
        }
    }
}
