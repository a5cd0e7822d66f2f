/*
 * Shows the result of a WeChat payment. The SDK delivers the result in an Intent: onCreate and
 * onNewIntent pass it to api.handleIntent, which calls back onResp on this object. onResp binds
 * the views and fills order details from the static Pay.info. It then sets the title, icon and tip
 * text from resp.errCode. Clicks return to MainTabActivity or open appointment screens.
 */
package com.lorritix.happylife.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.appointment.AppointmentMain;
import com.lorritix.happylife.cityhelper.AppoListActivity;
import com.lorritix.happylife.oldfiles.stub.CircleImageView;
import com.lorritix.happylife.pay.wxpay.Pay;
import com.lorritix.happylife.utils.ImageTextView;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements
		IWXAPIEventHandler, View.OnClickListener {

	private static final String TAG = "WXPayEntryActivity";

	private IWXAPI api;

	private ImageView back;

	private TextView title;

	private TextView orderName;

	private TextView orderNum;

	private TextView orderCost;

	private TextView payTips;

	private CircleImageView image;

	private ImageTextView IT1;

	private ImageTextView IT2;

	private ImageTextView IT3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_wechat_result);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// handleIntent dispatches the payment result to onReq or onResp on this activity.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent() consistent with the result now being
		// handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// Views are looked up on every response, after setContentView has run in onCreate, and
		// listeners are attached each time.
		back = (ImageView) findViewById(R.id.top_bar_back);
		title = (TextView) findViewById(R.id.top_bar_title);
		orderName = (TextView) findViewById(R.id.order_name);
		orderNum = (TextView) findViewById(R.id.order_num);
		orderCost = (TextView) findViewById(R.id.order_cost);
		IT1 = (ImageTextView) findViewById(R.id.id1);
		IT2 = (ImageTextView) findViewById(R.id.id2);
		IT3 = (ImageTextView) findViewById(R.id.id3);
		image = (CircleImageView) findViewById(R.id.image);
		payTips = (TextView) findViewById(R.id.pay_tips);

		back.setOnClickListener(this);
		IT1.setOnClickListener(this);
		IT2.setOnClickListener(this);
		IT3.setOnClickListener(this);

		// Pay.info is shared static state set elsewhere; when it is null the order rows keep their
		// layout defaults.
		if (Pay.info != null) {
			orderName.setText("订单名称：" + Pay.info.getBody());
			orderNum.setText("订单号：" + Pay.info.getOrderNum());
			orderCost.setText("￥" + Pay.info.getPrice());
		}

		// 5: pay response from WeChat
		if (resp.getType() == 5) {
			// 0 changes only the title, keeping the layout's icon and tips; -1 and -2 also swap in
			// R.drawable.delete and a matching tip; other codes leave everything as laid out.
			switch (resp.errCode) {
			case 0:
				// 支付成功
				title.setText("支付成功");
				break;
			case -1:
				// 支付失败
				title.setText("支付失败");
				image.setImageResource(R.drawable.delete);
				payTips.setText("支付失败");
				break;
			case -2:
				// 取消支付
				title.setText("取消支付");
				image.setImageResource(R.drawable.delete);
				payTips.setText("取消支付");
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back:
			// Starts MainTabActivity as a new screen rather than finishing this one.
			startActivity(new Intent(this, MainTabActivity.class));
			break;
		case R.id.id1:
			Intent hosptial = new Intent(this, AppointmentMain.class);
			hosptial.putExtra("APPOINTMENT_TYPE", 1);
			// Type 1 uses the first category id; when cateList is not null it must hold at least
			// one entry, and when it is null CATE_ID falls back to 0.
			hosptial.putExtra("CATE_ID", AppConfig.cateList != null ? AppConfig.cateList.get(0).getId() : 0);
			startActivity(hosptial);
			break;
		case R.id.id2:
			Intent outPatient = new Intent(this, AppointmentMain.class);
			outPatient.putExtra("APPOINTMENT_TYPE", 4);
			// Type 4 uses the second category id, so a non-null cateList needs at least two
			// entries; a null list gives 0.
			outPatient.putExtra("CATE_ID", AppConfig.cateList != null ? AppConfig.cateList.get(1).getId() : 0);
			startActivity(outPatient);
			break;
		case R.id.id3:
			AppoListActivity.launch(this);
			break;
		}
	}

}
