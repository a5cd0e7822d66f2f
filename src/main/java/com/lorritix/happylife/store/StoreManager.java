/*
 * Seller center menu. onCreate sets the title and attaches this activity as click listener to the
 * back button and the five PersonalListItemView entries. onClick matches the clicked view's id and
 * either finishes or starts one of five store activities: services, service orders, goods, goods
 * orders or coupons.
 */
package com.lorritix.happylife.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.utils.PersonalListItemView;

/**
 * The five item fields are used only in onCreate to attach the click listener.
 */
public class StoreManager extends BaseActivity implements OnClickListener {
	private PersonalListItemView goodsManagerItem;
	private PersonalListItemView serviceManagerItem;
	private PersonalListItemView couponManagerItem;
	private PersonalListItemView serviceOrderItem;
	private PersonalListItemView goodsOrderItem;
	
	@Override
	public void onClick(View v) {
		// Each branch starts a new activity with a plain Intent and no extras. This screen stays
		// on the back stack, so those screens' back buttons return here.
		switch (v.getId()) {
		case R.id.top_bar_back:
			finish();
			break;
		case R.id.service_manager:
			startActivity(new Intent(this, ServiceManager.class));
			break;
		case R.id.service_order:
			startActivity(new Intent(this, ServiceOrder.class));
			break;
		case R.id.goods_manager:
			startActivity(new Intent(this, GoodsManager.class));
			break;
		case R.id.goods_order:
			startActivity(new Intent(this, GoodsOrder.class));
			break;
		case R.id.coupon_manager:
			startActivity(new Intent(this, CouponManager.class));
			break;
		}
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_manager);
        ImageView backButton = (ImageView)findViewById(R.id.top_bar_back);
		TextView titleView = (TextView)findViewById(R.id.top_bar_title);
		titleView.setText("卖家中心");
		backButton.setOnClickListener(this);
		// The casts assume each id is a PersonalListItemView in store_manager; a different view
		// type there throws ClassCastException.
		goodsManagerItem = (PersonalListItemView)findViewById(R.id.goods_manager);
		serviceManagerItem = (PersonalListItemView)findViewById(R.id.service_manager);
		couponManagerItem = (PersonalListItemView)findViewById(R.id.coupon_manager);
		serviceOrderItem = (PersonalListItemView)findViewById(R.id.service_order);
		goodsOrderItem = (PersonalListItemView)findViewById(R.id.goods_order);
		// Without these calls the items would not reach onClick and would open nothing.
		goodsOrderItem.setOnClickListener(this);
		goodsManagerItem.setOnClickListener(this);
		serviceManagerItem.setOnClickListener(this);
		couponManagerItem.setOnClickListener(this);
		serviceOrderItem.setOnClickListener(this);
    }
}
