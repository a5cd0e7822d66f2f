/*
 * Lets the user pick a province, a city and a district in three steps on one ListView, then
 * returns the choice to the caller. getData fetches address entries under a parent id, first "0".
 * A reply with code "200" replaces the adapter and replays a slide-in animation. A tap on a
 * province or city row stores its name and id and fetches its children. A tap on a district row
 * puts the three ids, the three names and a combined name into the result intent, sets RESULT_OK
 * and finishes.
 */
package com.lorritix.happylife.flea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.app.AddressDateModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SelectAddress extends BaseActivity {

    private String provinceId;
    /**
     * These level numbers are the cases of the row-click switch.
     */
    private final int PROVINCE_LIST = 1;
    private final int CITY_LIST = 2;
    private final int DISTRICT_LIST = 3;
    /**
     * Starts at the province level. It moves 1 to 2 to 3 on each tap and never goes back. Each list
     * takes it as its level when it arrives.
     */
    private int nowList = PROVINCE_LIST;
    private LayoutAnimationController controller;
    private Animation animation;

    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.list)
    private ListView listView;

    /**
     * The province, city and district names and ids are filled in by taps and read only when a
     * district is chosen.
     */
    private String province;
    private String city;
    private String district;

    private String cityId;
    private String districtId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flea_select_cate1);
        ViewUtils.inject(this);

        title.setText("选择位置");

        // Parent id "0" loads the first list, whose rows are handled as provinces.
        getData("0");

    }

    @OnClick({R.id.top_bar_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
        }
    }

    private class MyAdapter extends BaseAdapter {
        private AddressDateModel model;
        private Context context;
        /** The level of these rows, so a row is handled at its own level. */
        private final int level = nowList;

        public MyAdapter(Context context, AddressDateModel model) {
            this.context = context;
            this.model = model;
        }

        @Override
        public int getCount() {
            return model.getList() == null ? 0 : model.getList().size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the address entry itself. getView reads the same list directly.
            return model.getList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflated against the list as parent but not attached, so the row keeps its XML
            // layout parameters.
            View view = LayoutInflater.from(context).inflate(R.layout.flea_cate_select_item, parent, false);
            TextView tv = (TextView) view.findViewById(R.id.text);
            // Final so that the click listener below can use it.
            final AddressDateModel.AddressDateItem item = model.getList().get(position);
            tv.setText(item.getName());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The level is advanced before the next list arrives. A tap on an old row
                    // during the request, or after it failed, is still handled at the row's level.
                    switch (level) {
                        case PROVINCE_LIST:
                            nowList = CITY_LIST;
                            province = item.getName();
                            provinceId = item.getId();
                            getData(item.getId());
                            break;
                        case CITY_LIST:
                            nowList = DISTRICT_LIST;
                            city = item.getName();
                            cityId= item.getId();
                            getData(item.getId());
                            break;
                        case DISTRICT_LIST:
                            district = item.getName();
                            districtId = item.getId();
                            // This intent carries no target. It serves only as the result data for
                            // the caller.
                            Intent intent = new Intent();
                            intent.putExtra("provinceId",provinceId);
                            intent.putExtra("cityId",cityId);
                            intent.putExtra("districtId",districtId);
                            intent.putExtra("province",province);
                            intent.putExtra("city",city);
                            intent.putExtra("district",district);

                            // The three names are joined with single spaces, for example "P C D".
                            intent.putExtra("name",province+" "+city+" "+district);
                            // The result is set before finish so that the caller receives it.
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                    }
                }
            });
            return view;
        }
    }

    private void setAnimaion() {
        animation = new TranslateAnimation(-50, 0, 0, 0);  // 从左侧 50 像素处移到原位置
        animation.setDuration(50);    // 设置时间
        // The delay is a fraction of the animation's duration, so 1 makes each row start 50 ms
        // after the one before.
        controller = new LayoutAnimationController(animation, 1);   // 每项之间的延迟
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);          // 正序
        listView.setLayoutAnimation(controller);
    }

    private void getData(String id) {
        HappyAdapter.getService().getAddressDate(id, new Callback<AddressDateModel>() {
            @Override
            public void success(AddressDateModel addressDateModel, Response response) {
                if (addressDateModel.getCode().equals("200")) {
                    // A new controller is set before each adapter, so every new list slides in.
                    setAnimaion();
                    listView.setAdapter(new MyAdapter(SelectAddress.this, addressDateModel));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request is only printed, and the previous list stays on screen.
                error.printStackTrace();
            }
        });
    }
}
