/*
 * Shows the coupons the caller put in the static coupons list and hands the tapped one back
 * through setResult as extras "name" and "id", then closes. When the list is null or empty it only
 * shows the tips view and attaches no adapter or click listener, so leaving by the back button
 * sets no result. The adapter and the click listener index the same list, so row n always stands
 * for coupon n.
 */
package com.lorritix.happylife.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 选择优惠券: 列出本单可用的优惠券(由调用者放进 coupons), 选中后返回 "name" 和 "id"
 */
public class SelectCoupon extends BaseActivity {
    /**
     * Must be set before this activity starts; onCreate reads it, and each click reads it again,
     * and the adapter keeps this same list reference.
     */
    public static List<Coupon> coupons;

    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.list)
    private ListView listView;
    @ViewInject(R.id.tips)
    private TextView tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_coupon);
        // Must follow setContentView so the annotated fields can be found in the inflated layout;
        // until then they are null.
        ViewUtils.inject(this);
        title.setText("选择优惠券");
        if (coupons == null || coupons.isEmpty()) {
            tips.setVisibility(View.VISIBLE);
            return;
        }
        listView.setAdapter(new MyAdapter(this, coupons));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("name", coupons.get(position).getName());
                intent.putExtra("id", coupons.get(position).getId());
                // Set before finish so the caller receives RESULT_OK together with the chosen
                // coupon.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @OnClick(R.id.top_bar_back)
    public void onClick(View v) {
        finish();
    }

    private class MyAdapter extends BaseAdapter {
        private Context context;
        private List<Coupon> list;

        public MyAdapter(Context context, List<Coupon> list) {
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
            // Inflated against parent without attaching, so the row takes the list's layout
            // parameters; a new row view is built on every call.
            View view = LayoutInflater.from(context).inflate(R.layout.select_coupon_item, parent, false);
            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(list.get(position).getName());
            return view;
        }
    }
}
