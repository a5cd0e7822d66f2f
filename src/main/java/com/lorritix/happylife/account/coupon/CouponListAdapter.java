/*
 * Binds a CouponListModel's coupons to my_coupon_item rows. Each row shows an image that Picasso
 * loads from BASE_API plus the item's path, the name, and a validity range built from the start
 * and end timestamps. getCount treats a null list as empty. getItemId returns the coupon's own id,
 * not its position.
 */
package com.lorritix.happylife.account.coupon;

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

/**
 * 我的优惠券列表的适配器. It reads the model's list directly, so rows added to that list show
 * after notifyDataSetChanged.
 */
public class CouponListAdapter extends BaseAdapter {

    private Context context;
    private CouponListModel model;

    public CouponListAdapter(Context context, CouponListModel model) {
        this.context = context;
        this.model = model;
    }

    public CouponListModel getModel() {
        return model;
    }

    @Override
    public int getCount() {
        return model.getList() == null ? 0 : model.getList().size();
    }

    @Override
    public CouponListModel.CouponItem getItem(int position) {
        // Only valid when getCount is above 0; with a null list this throws.
        return model.getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no state from a
        // recycled row carries over.
        convertView = LayoutInflater.from(context).inflate(R.layout.my_coupon_item, parent, false);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView time = (TextView) convertView.findViewById(R.id.time);

        CouponListModel.CouponItem item = getItem(position);
        // When the image path is null or empty, the ImageView keeps whatever the layout gave it.
        if (item.getImages() != null && !item.getImages().equals("")) {
            Picasso.with(context).load(AppConfig.BASE_API + item.getImages()).into(image);
        }
        name.setText(item.getName());
        // 有效期, e.g. "2016-03-01--2016-03-31"
        time.setText(formatTime(item.getCoupon_start_time()) + "--" + formatTime(item.getCoupon_end_time()));
        return convertView;
    }

    /**
     * Returns "" for a null or empty timestamp instead of passing it to TimeConvert. A missing end
     * time therefore shows as the start date followed by "--".
     */
    private String formatTime(String time10) {
        if (time10 == null || time10.equals("")) {
            return "";
        }
        return TimeConvert.timestampToString(time10, "yyyy-MM-dd");
    }
}
