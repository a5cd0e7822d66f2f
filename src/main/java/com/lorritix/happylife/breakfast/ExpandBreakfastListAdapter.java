/*
 * Lists every dish of one breakfast order inside that order's row. The constructor flattens the
 * order's per-week groups into one item list. getView binds each item to a newly inflated row
 * showing image, name, delivery date with quantity, and price.
 */
package com.lorritix.happylife.breakfast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.utils.TimeConvert;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ExpandBreakfastListAdapter extends BaseAdapter {

    private Context context;
    private MyBreakfastOrder.MyBreakfastOrderItem orderItem;
    private List<MyBreakfastOrder.Item> list;
    private int weekDay;

    public ExpandBreakfastListAdapter(Context context, MyBreakfastOrder.MyBreakfastOrderItem orderItem, int weekDay) {
        this.orderItem = orderItem;
        this.context = context;
        this.weekDay = weekDay;

        // The list is created before the null checks, so getCount returns 0 instead of failing
        // when the order or its detail is null.
        this.list = new ArrayList<MyBreakfastOrder.Item>();
        if (orderItem == null || orderItem.getDetail() == null) {
            return;
        }
        // Weeks are flattened in order and groups with a null list are skipped; weeks holding 2,
        // none and 3 items give 5 rows.
        for (MyBreakfastOrder.WeekItem item : orderItem.getDetail()){
            if (item.getList() != null) {
                for (MyBreakfastOrder.Item it : item.getList()) {
                    list.add(it);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    @SuppressWarnings("deprecation")
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored; with a null parent the
        // row root's layout params are not resolved against the list.
        convertView = LayoutInflater.from(context).inflate(R.layout.breakfast_expand_list_item, null, false);
        ImageView breakfastImage = (ImageView) convertView.findViewById(R.id.breakfast_item_img);
        TextView breakfaseName = (TextView) convertView.findViewById(R.id.breakfast_item_name);
        TextView breakfastExpressCost = (TextView) convertView.findViewById(R.id.breakfast_item_express_cost);
        TextView breakfastCost = (TextView) convertView.findViewById(R.id.breakfast_item_day_cost);

        if (orderItem.getMention().equals("0") || orderItem.getMention().equals("1")) {
        } else {
            String err = "error mention = " + orderItem.getMention();
        }

        MyBreakfastOrder.Item item = list.get(position);
        // The icon path is appended to the API base and Picasso loads it into the row's image
        // asynchronously.
        Picasso.with(context).load(AppConfig.BASE_API + item.getIcon()).into(breakfastImage);
        breakfaseName.setText(item.getName());
        // The delivery timestamp is rendered with the pattern yyyy-MM-dd, then two tabs and the
        // quantity label.
        breakfastExpressCost.setText(TimeConvert.timestampToString(item.getDelivery_time(), "yyyy-MM-dd") + "\t\t数量：" + item.getNum());
        breakfastCost.setText("￥" + item.getPrice());
        return convertView;
    }

    private class MyClickListener implements View.OnClickListener {
        private MyBreakfastOrder.Item item;
        public MyClickListener(MyBreakfastOrder.Item item) {
            this.item = item;
        }
        @Override
        public void onClick(View v) {
        }
    }
}
