/*
 * Mall home screen. onCreate requests categories and recommended goods for the current city and
 * location. A success with code "200" fills the category grid and the goods list through two
 * adapters. The top bar handles back, keyword search and my orders, and the orders entry requires
 * a logged-in user with a token. Category cells open CateListActivity with the category id and
 * name. Goods rows open GoodsAndServiceDetail in goods mode with the item id.
 */
package com.lorritix.happylife.happymall;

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

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.appointment.GoodsAndServiceDetail;
import com.lorritix.happylife.happymall.model.MainModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyGridView;
import com.lorritix.happylife.utils.MyListView;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 商城首页: 搜索框, 商品分类, 推荐商品; 右上角进入我的商城订单
 */
public class HappyMall extends BaseActivity {

    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.et_keyword)
    private EditText keyword;
    @ViewInject(R.id.cate_grid)
    private MyGridView cateGrid;
    @ViewInject(R.id.list)
    private MyListView listView;

    /**
     * Read once when the activity instance is created. Without a location both become empty
     * strings and are still sent with the request.
     */
    private String lng = AppConfig.bdLocation == null ? "" : String.valueOf(AppConfig.bdLocation.getLongitude());
    private String lat = AppConfig.bdLocation == null ? "" : String.valueOf(AppConfig.bdLocation.getLatitude());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.happy_mall);
        ViewUtils.inject(this);
        title.setText("生活商城");

        // AppConfig.cityId is sent as it is at this moment. Changing city later does not reload
        // this page.
        HappyAdapter.getService().getMallMain(AppConfig.cityId, lng, lat, new Callback<MainModel>() {
            @Override
            public void success(MainModel mainModel, Response response) {
                // Only "200" fills the grid and list. Other codes leave both empty and toast the
                // server's info text.
                if (mainModel.getCode().equals("200")) {
                    cateGrid.setAdapter(new CateAdapter(HappyMall.this, mainModel.getCateList()));
                    listView.setAdapter(new GoodsAdapter(HappyMall.this, mainModel.getGoodsList()));
                } else {
                    MyToast.showToast(HappyMall.this, mainModel.getInfo());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure only prints the stack trace, so the page stays empty with no message to
                // the user.
                error.printStackTrace();
            }
        });
    }

    @OnClick({R.id.top_bar_back, R.id.search, R.id.my_order})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.search:
                // A keyword that is empty or made only of spaces does not open a search and shows
                // a prompt toast.
                if (keyword.getText().toString().trim().equals("")) {
                    MyToast.showToast(this, "请输入关键字");
                    return;
                }
                Intent intent = new Intent(this, SearchMallActivity.class);
                // The trimmed text is passed, so leading or trailing spaces never reach
                // SearchMallActivity.
                intent.putExtra("keyword", keyword.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.my_order:
                // The user counts as logged in only with a non-null user and a non-null, non-empty
                // token. Otherwise a toast is shown and the orders screen is not opened.
                if (AppConfig.user == null || AppConfig.user.getUser_token() == null || AppConfig.user.getUser_token().equals("")) {
                    MyToast.showToast(this, "请先登录");
                    return;
                }
                startActivity(new Intent(this, MyOrderActivity.class));
                break;
        }
    }

    /**
     * 分类格子; 点击进入该分类的商品列表, 带上分类的 id 和 name
     */
    private class CateAdapter extends BaseAdapter {
        private Context context;
        private List<MainModel.CateItem> list;

        public CateAdapter(Context context, List<MainModel.CateItem> list) {
            this.context = context;
            this.list = list;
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
            // Returns the server's category id instead of the position.
            return list.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call, so the listener below always matches this
            // position's item.
            View view = LayoutInflater.from(context).inflate(R.layout.happy_mall_cate_item, parent, false);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView name = (TextView) view.findViewById(R.id.name);
            final MainModel.CateItem item = list.get(position);
            name.setText(item.getName());
            // The icon is loaded only for a non-null, non-empty path. Otherwise the cell keeps the
            // layout's own image.
            if (item.getIcon() != null && !item.getIcon().equals("")) {
                // Icon paths are relative and are joined directly to BASE_API with no separator
                // added.
                Picasso.with(context).load(AppConfig.BASE_API + item.getIcon()).into(icon);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CateListActivity.class);
                    // CateListActivity receives the category as the int "id" and the String
                    // "name".
                    intent.putExtra("id", item.getId());
                    intent.putExtra("name", item.getName());
                    context.startActivity(intent);
                }
            });
            return view;
        }
    }

    /**
     * 推荐商品, 行的样式同分类列表; 点击进入商品详情
     */
    private class GoodsAdapter extends BaseAdapter {
        private Context context;
        private List<MainModel.GoodsItem> list;

        public GoodsAdapter(Context context, List<MainModel.GoodsItem> list) {
            this.context = context;
            this.list = list;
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
            // Returns the goods id from the server.
            return list.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.happy_mall_list_tiem, parent, false);
            ImageView image = (ImageView) view.findViewById(R.id.appo_image);
            TextView name = (TextView) view.findViewById(R.id.appo_name);
            TextView price = (TextView) view.findViewById(R.id.appo_price);
            TextView alias = (TextView) view.findViewById(R.id.appo_description);
            final MainModel.GoodsItem item = list.get(position);
            // Loaded without a null check, so a missing path produces the literal "null" after
            // BASE_API.
            Picasso.with(context).load(AppConfig.BASE_API + item.getImages()).into(image);
            name.setText(item.getName());
            // The discounted price gets a currency sign prefix, so "12.50" shows as "￥12.50".
            price.setText("￥" + item.getDiscount_price());
            alias.setText(item.getAliases());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GoodsAndServiceDetail.class);
                    // TYPE_GOODS tells the detail screen that "id" is a goods id.
                    intent.putExtra("TYPE", GoodsAndServiceDetail.TYPE_GOODS);
                    intent.putExtra("id", item.getId());
                    context.startActivity(intent);
                }
            });
            return view;
        }
    }
}
