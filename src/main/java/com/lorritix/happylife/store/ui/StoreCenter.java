/*
 * Seller menu screen that sets its title and, when a row is tapped, opens one screen per menu row;
 * the back arrow closes it. The rows are PersonalListItemView views bound by ViewUtils, and all
 * navigation goes through the single onClick below.
 */
package com.lorritix.happylife.store.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.utils.PersonalListItemView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class StoreCenter extends BaseActivity {

	@ViewInject(R.id.top_bar_title)
	private TextView title;
	@ViewInject(R.id.top_bar_back)
	private ImageView back;
	@ViewInject(R.id.service_order)
	private PersonalListItemView service_order;
	@ViewInject(R.id.goods_order)
	private PersonalListItemView goods_order;
	@ViewInject(R.id.service_manager)
	private PersonalListItemView serviceManager;
	@ViewInject(R.id.goods_manager)
	private PersonalListItemView goodsManager;
	@ViewInject(R.id.coupon_manager)
	private PersonalListItemView couponManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.store_manager);
		// Must follow setContentView so the injected fields and the onClick binding find their
		// views, and precede title.setText.
		ViewUtils.inject(this);

		title.setText("卖家中心");
	}

	/**
	 * Each listed id has one case: back finishes, and the five rows start MyService, ServiceOrder,
	 * MyGoods, GoodsOrder or StoreCoupon with an explicit intent, leaving this screen below them.
	 */
	@OnClick({ R.id.top_bar_back, R.id.service_manager, R.id.service_order,
			R.id.goods_manager, R.id.goods_order, R.id.coupon_manager })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back:
			this.finish();
			break;

		case R.id.service_manager:
			this.startActivity(new Intent(this, MyService.class));
			break;
		case R.id.service_order:
			this.startActivity(new Intent(this, ServiceOrder.class));
			break;

		case R.id.goods_manager:
			this.startActivity(new Intent(this, MyGoods.class));
			break;
		case R.id.goods_order:
			this.startActivity(new Intent(this, GoodsOrder.class));
			break;

		case R.id.coupon_manager:
			this.startActivity(new Intent(this, StoreCoupon.class));
			break;

		default:
			break;
		}
	}
	
}
