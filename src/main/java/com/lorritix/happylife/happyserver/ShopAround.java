/*
 * Shows nearby shops in a pull-to-refresh list that loads one page at a time. The first load and
 * each refresh fetch page 1 and replace the adapter, while load-more increments page and appends
 * the new items to the adapter's model. Refresh and load-more both wait 1.5 seconds on a Handler
 * before sending the request. Each request sends the user token, city id and location, with empty
 * strings when they are absent. Tapping a row opens ShopDetailActivity with that shop's id.
 */
package com.lorritix.happylife.happyserver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.happymall.ShopDetailActivity;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyLog;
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

public class ShopAround extends BaseActivity implements XListView.IXListViewListener {

    @ViewInject(R.id.list)
    private XListView listView;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;

    /**
     * Null until the first successful replacing load; the appending branch reads and extends the
     * model this adapter holds.
     */
    private MyAdapter mAdapter;
    /**
     * Runs the delayed refresh and load-more work on the thread that created the activity.
     */
    private Handler mHandler = new Handler();
    /**
     * One-based page number read by show when it builds each request.
     */
    private int page = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_around);
        ViewUtils.inject(this);
        title.setText(R.string.shop_around);
        initList();
    }

    /**
     * Turns on pull-to-refresh, load-more and auto-load, registers this activity as the listener,
     * and loads page 1 in replace mode.
     */
    private void initList(){
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setRefreshTime(getTime());
        listView.setXListViewListener(this);
        show(false);
    }

    @OnClick(R.id.top_bar_back)
    public void onClick(View v){
        switch (v.getId()){
            case R.id.top_bar_back:
                finish();
                break;
        }
    }

    /**
     * Formats the current moment as month-day hour:minute for the list's last-refresh label.
     */
    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    @Override
    public void onRefresh() {
        // After a 1500 ms delay it resets to page 1, stops both indicators and stamps the time
        // before the request is sent, so the indicators end before the response arrives.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                page=1;
                Log.d("", "刷新");
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime(getTime());
                show(false);
            }
        }, 1500);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.d("", "加载更多");
                // The page is advanced before the request is sent; refresh resets it, and a failed
                // load-more steps it back.
                page++;
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime(getTime());
                show(true);
            }
        }, 1500);
    }

    /**
     * When isShowMOre is true the response is appended to the current list; when false it replaces
     * the list with a new adapter.
     */
    private void show(final boolean isShowMOre){
        // The arguments "0" and "time_asc" are fixed; a missing user or location is sent as empty
        // strings.
        HappyAdapter.getService().getShopAround(AppConfig.user==null?"":AppConfig.user.getUser_token(), AppConfig.cityId, "0",
                AppConfig.bdLocation==null?"":String.valueOf(AppConfig.bdLocation.getLongitude()),
                AppConfig.bdLocation==null?"":String.valueOf(AppConfig.bdLocation.getLatitude()), "time_asc", page,
                new Callback<ShopAroundModel>() {
                    @Override
                    public void success(ShopAroundModel model, Response response) {
                        MyLog.d("TaobaoListActivity", model.getInfo());
                        // A response with another code or with no list leaves the shown items as
                        // they are.
                        if(model.getCode().equals("200") && model.getList() != null){
                            if(isShowMOre){
                                // Items are added to the list held by the adapter's model, set
                                // back on it, and notifyDataSetChanged redraws the rows.
                                List<ShopAroundModel.Item> list = mAdapter.getModel().getList();
                                for(ShopAroundModel.Item item : model.getList()){
                                    list.add(item);
                                }
                                mAdapter.getModel().setList(list);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // A new adapter replaces every row shown before.
                                mAdapter = new MyAdapter(ShopAround.this, model);
                                listView.setAdapter(mAdapter);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Undoes the increment made in onLoadMore, so the next load-more asks for
                        // the same page again.
                        if (isShowMOre) page--;
                        error.printStackTrace();
                    }
                });
    }


    /**
     * Reads rows straight from the model's list and reports a count of 0 when that list is null.
     */
    private class MyAdapter extends BaseAdapter{
        private ShopAroundModel model;
        private Context context;

        public MyAdapter(Context context, ShopAroundModel model){
            this.model=model;
            this.context=context;
        }

        @Override
        public int getCount() {
            return model.getList()==null?0:model.getList().size();
        }

        @Override
        public Object getItem(int position) {
            // Always returns null; getView takes its data from the model instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and fills it from the item at this position, trimming
            // the name, description and address.
            View view = LayoutInflater.from(context).inflate(R.layout.taobao_list_item, null, false);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView desc = (TextView) view.findViewById(R.id.description);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            TextView addr = (TextView) view.findViewById(R.id.address);
            final ShopAroundModel.Item item = model.getList().get(position);
            name.setText(item.getName().trim());
            desc.setText(item.getDesc().trim());
            addr.setText(item.getAddr().trim());
            // The image address is the item's image path appended to AppConfig.BASE_API.
            Picasso.with(context).load(AppConfig.BASE_API + item.getImages()).into(image);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyLog.d("TaobaoListAdapter", "Item onClick");
                    Intent intent = new Intent(context, ShopDetailActivity.class);
                    // The detail screen receives the shop id under the key "id".
                    intent.putExtra("id", item.getId());
                    context.startActivity(intent);
                }
            });

            return view;
        }

        /**
         * Gives show access to the model so load-more can append to its list.
         */
        public ShopAroundModel getModel() {
            return model;
        }
    }
}
