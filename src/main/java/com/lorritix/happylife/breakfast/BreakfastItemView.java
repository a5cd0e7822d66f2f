/*
 * Shows two breakfast choices for one day side by side and lets the user pick at most one.
 * setItemView fills titles, prices and images from the day's first two children. Taps on either
 * half toggle the choice through setSelect, which repaints both halves and rebuilds orderItem from
 * the chosen child. getOrderItem then yields that child's price, id, week, name and icon, or null
 * when nothing is picked. Taps are ignored until setItemView has supplied a day.
 */
package com.lorritix.happylife.breakfast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.model.BreakfastList;
import com.lorritix.happylife.net.model.BreakfastOrderItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BreakfastItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Holds positionNone, position0 or position1; setSelect keeps it in step with orderItem.
     */
    private int checkedItem = 0;
    /**
     * position0 (1) is the first item and position1 (2) is the second.
     */
    public static final int positionNone = 0;//未选中任何一个订单
    public static final int position0 = 1;//选择了第一个订单
    public static final int position1 = 2;//选择了第二个订单

    private Context context;
    private ImageView checkedView1, checkedView2;
    private TextView tv_title_item1, tv_title_item2, tv_price_item1, tv_price_item2;
    private ImageView img_item1, img_item2;
    /**
     * Null whenever nothing is selected; the constructor discards the object created here.
     */
    private BreakfastOrderItem orderItem = new BreakfastOrderItem();
    private BreakfastList.BreakfastDayItem breakfastDayItem;
    private RelativeLayout item1,item2;

    /**
     * Inflates breakfast_item into this layout and caches its child views; both halves use this
     * view as their click listener.
     */
    public BreakfastItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.breakfast_item, this);
        this.context = context;
        checkedView1 = (ImageView) findViewById(R.id.breakfast_item_checked_1);
        checkedView2 = (ImageView) findViewById(R.id.breakfast_item_checked_2);

        item1= (RelativeLayout) findViewById(R.id.breakfast_item_one);
        item2= (RelativeLayout) findViewById(R.id.breakfast_item_two);
        item1.setOnClickListener(this);
        item2.setOnClickListener(this);

        tv_title_item1 = (TextView) findViewById(R.id.breakfast_item_one_title);
        tv_title_item2 = (TextView) findViewById(R.id.breakfast_item_two_title);
        tv_price_item1 = (TextView) findViewById(R.id.breakfast_item_one_price);
        tv_price_item2 = (TextView) findViewById(R.id.breakfast_item_two_price);

        img_item1 = (ImageView) findViewById(R.id.breakfast_item_one_image);
        img_item2 = (ImageView) findViewById(R.id.breakfast_item_two_image);
        // Nothing is selected yet.
        orderItem = null;
    }

    /**
     * Tapping the selected half clears the choice, and tapping the other half switches to it. For
     * example, with checkedItem 1, a tap on item two gives 2, and a second tap on item two gives
     * 0.
     */
    @Override
    public void onClick(View v) {
        if (breakfastDayItem != null) {
            switch (v.getId()) {
                case R.id.breakfast_item_one:
                    if (getCheckedItem() == position0) {
                        setSelect(positionNone);
                    } else
                        setSelect(position0);
                    break;

                case R.id.breakfast_item_two:
                    if (getCheckedItem() == position1) {
                        setSelect(positionNone);
                    } else
                        setSelect(position1);
                    break;
            }

        }
    }



    /**
     * dayItem must have at least two children: index 0 fills the first half and index 1 the
     * second. Image URLs are BASE_API followed by the icon path. The current selection is not
     * reset.
     */
    public void setItemView(BreakfastList.BreakfastDayItem dayItem) {

        breakfastDayItem = dayItem;
        List<BreakfastList.BreakfastItem> itemlist= dayItem.getChild();
        tv_title_item1.setText(itemlist.get(0).getName());
        tv_title_item2.setText(itemlist.get(1).getName());
        tv_price_item1.setText(itemlist.get(0).getPrice() + "￥");
        tv_price_item2.setText(itemlist.get(1).getPrice() + "￥");
        Picasso.with(context).load(AppConfig.BASE_API + itemlist.get(0).getIcon()).into(img_item1);
        Picasso.with(context).load(AppConfig.BASE_API + itemlist.get(1).getIcon()).into(img_item2);
    }

    public int getCheckedItem() {
        return checkedItem;
    }

    public BreakfastOrderItem getOrderItem() {
        return orderItem;
    }

    /**
     * Public entry to setSelect, for example to restore a choice. For position0 or position1,
     * setItemView must have run first, because setSelect reads breakfastDayItem.
     */
    public void setCheckedItem(int position) {
       setSelect(position);
    }

    /**
     * Always starts with a fresh order item, so an object handed out earlier does not change; the
     * none case then drops it to null. A value other than the three constants leaves the views and
     * checkedItem as they were but still replaces orderItem with an empty item.
     */
    private void setSelect(int position) {
        orderItem = new BreakfastOrderItem();
        switch (position) {
            case positionNone:
                item1.setBackgroundResource(R.drawable.widget_rect_solid_white);
                item2.setBackgroundResource(R.drawable.widget_rect_solid_white);
                checkedView1.setVisibility(View.INVISIBLE);
                checkedView2.setVisibility(View.INVISIBLE);
                checkedItem = positionNone;
                orderItem=null;
                break;
            case position0:
                item1.setBackgroundResource(R.drawable.widget_rect_yellow);
                item2.setBackgroundResource(R.drawable.widget_rect_solid_white);
                checkedView1.setVisibility(View.VISIBLE);
                checkedView2.setVisibility(View.INVISIBLE);
                checkedItem = position0;
                orderItem.setPrice(breakfastDayItem.getChild().get(0).getPrice());
                // The child's id is stored as the order item's type.
                orderItem.setType(breakfastDayItem.getChild().get(0).getId());
                orderItem.setWeek(breakfastDayItem.getChild().get(0).getWeek());
                orderItem.setName(breakfastDayItem.getChild().get(0).getName());
                orderItem.setImageURL(breakfastDayItem.getChild().get(0).getIcon());
                break;
            case position1:
                item2.setBackgroundResource(R.drawable.widget_rect_yellow);
                item1.setBackgroundResource(R.drawable.widget_rect_solid_white);
                checkedView1.setVisibility(View.INVISIBLE);
                checkedView2.setVisibility(View.VISIBLE);
                checkedItem = position1;
                orderItem.setPrice(breakfastDayItem.getChild().get(1).getPrice());
                orderItem.setType(breakfastDayItem.getChild().get(1).getId());
                orderItem.setWeek(breakfastDayItem.getChild().get(1).getWeek());
                orderItem.setName(breakfastDayItem.getChild().get(1).getName());
                orderItem.setImageURL(breakfastDayItem.getChild().get(1).getIcon());
                break;
        }
    }


}
