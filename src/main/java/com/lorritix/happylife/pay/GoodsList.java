/*
 * Activity listing the goods of an order being confirmed. launch stores the list in a static field
 * and starts the screen. onCreate injects the views and, if the list is set, binds it through
 * MyAdapter, which shows each item's image, price and quantity. The back button finishes the
 * screen.
 */
package com.lorritix.happylife.pay;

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
import com.lorritix.happylife.appointment.SubmitOrderModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 商品列表: 确认订单页中全部商品(由 launch 传入)
 */
public class GoodsList extends BaseActivity {
    /**
     * Static hand-off between launch and onCreate. Every instance shares it, and it keeps the last
     * list until launch is called again.
     */
    private static List<SubmitOrderModel> goods;

    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.list)
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_list);
        ViewUtils.inject(this);
        title.setText("商品列表");
        // If the activity starts without launch having set the list in this process, the screen
        // stays empty rather than failing.
        if (goods != null) {
            listView.setAdapter(new MyAdapter(this, goods));
        }
    }

    public static void launch(Context context, List<SubmitOrderModel> list) {
        // Must be assigned before startActivity, because onCreate reads it when the new activity
        // is created.
        goods = list;
        context.startActivity(new Intent(context, GoodsList.class));
    }

    @OnClick(R.id.top_bar_back)
    public void onClick(View v) {
        finish();
    }

    private class MyAdapter extends BaseAdapter {
        private Context context;
        private List<SubmitOrderModel> list;

        public MyAdapter(Context context, List<SubmitOrderModel> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.goods_list_item, parent, false);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            TextView price = (TextView) view.findViewById(R.id.price);
            TextView num = (TextView) view.findViewById(R.id.num);
            SubmitOrderModel item = list.get(position);
            // The image path is relative, so it is joined to BASE_API, as AdapterServe also does.
            Picasso.with(context).load(AppConfig.BASE_API + item.getImage()).into(image);
            price.setText("￥" + item.getPrice());
            // Example: a price of 12.5 and a num of 3 show as ￥12.5 and X3.
            num.setText("X" + item.getNum());
            return view;
        }
    }
}
