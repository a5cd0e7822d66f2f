/*
 * Runs a mall search for the keyword passed in the starting intent and lists the results. onCreate
 * injects the views, then sends the search with the keyword, the fixed "Mall" and "all" arguments
 * and the current city. A successful response with a list gets a MyAdapter, any other response
 * hides the list, and a network failure only prints the stack trace. Tapping a row opens the goods
 * detail screen for that item's id.
 */
package com.lorritix.happylife.happymall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.appointment.GoodsAndServiceDetail;
import com.lorritix.happylife.happymall.model.SearchModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchMallActivity extends BaseActivity {

    /**
     * These fields are filled by ViewUtils.inject in onCreate, so they are null before that call.
     */
    @ViewInject(R.id.list)
    private ListView listView;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.happy_mall_search_list);
        ViewUtils.inject(this);
        // Set before the request so the title shows while results load.
        title.setText("搜索结果");
        // Null if the starting intent has no "keyword" extra; it is sent as is.
        String keyword = getIntent().getStringExtra("keyword");
        HappyAdapter.getService().searchMall(keyword, "Mall", "all", AppConfig.cityName, new Callback<SearchModel>() {
            @Override
            public void success(SearchModel searchModel, Response response) {
                // A 200 code is not enough on its own; a null list also takes the hidden branch.
                if (searchModel.getCode().equals("200") && searchModel.getList() != null) {
                    listView.setAdapter(new MyAdapter(SearchMallActivity.this, searchModel.getList()));
                } else {
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Nothing is shown to the user here, and the list is left without an adapter.
                error.printStackTrace();
            }
        });
    }

    /**
     * Bound by ViewUtils only to the back button, so the switch sees only that id.
     */
    @OnClick(R.id.top_bar_back)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            default:
                break;
        }
    }

    private class MyAdapter extends BaseAdapter {

        private Context context;
        private List<SearchModel.SearchItem> list;

        public MyAdapter(Context context, List<SearchModel.SearchItem> list) {
            this.context = context;
            this.list = list;
        }

        private List<SearchModel.SearchItem> getModel() {
            return this.list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public SearchModel.SearchItem getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the server's item ids, not positions.
            return list.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row has
            // its own click listener bound to its own item.
            View view = LayoutInflater.from(context).inflate(R.layout.happy_mall_list_tiem, parent, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.appo_image);
            TextView name = (TextView) view.findViewById(R.id.appo_name);
            TextView price = (TextView) view.findViewById(R.id.appo_price);
            TextView alias = (TextView) view.findViewById(R.id.appo_description);
            final SearchModel.SearchItem item = list.get(position);
            // Image paths from the server are appended to the API base address to form the load
            // URL.
            Picasso.with(context).load(AppConfig.BASE_API + item.getImages()).into(imageView);
            name.setText(item.getName());
            // The discounted price is shown after a currency sign.
            price.setText("￥" + item.getDiscount_price());
            alias.setText(item.getAliases());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GoodsAndServiceDetail.class);
                    // TYPE_GOODS matches the value ShopDetailActivity sends for goods rows.
                    intent.putExtra("TYPE", GoodsAndServiceDetail.TYPE_GOODS);
                    // The detail screen loads the item by this id.
                    intent.putExtra("id", item.getId());
                    startActivity(intent);
                }
            });
            return view;
        }
    }
}
