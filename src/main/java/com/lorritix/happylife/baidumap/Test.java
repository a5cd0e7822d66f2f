/*
 * Shows Baidu location results on a screen. onCreate configures a client and registers this
 * activity as its listener. startBaiduLocation starts the client, each result is written into the
 * text view, and onDestroy stops the client.
 */
package com.lorritix.happylife.baidumap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lorritix.happylife.R;
import com.lorritix.happylife.utils.MyLog;

public class Test extends Activity implements BDLocationListener {

	/**
	 * Created and configured in onCreate; startBaiduLocation starts it.
	 */
	private LocationClient client;

	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);

		textView = (TextView) findViewById(R.id.text);

		client = new LocationClient(getApplicationContext());

		//配置选项
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setCoorType("gcj02");
		option.setIsNeedAddress(true);
		// This polls every 1000 ms with GPS on until onDestroy stops the client, and every new
		// result overwrites the text.
		option.setScanSpan(1000);
		option.setOpenGps(true);

		//向客户端注册回调监听器
		client.registerLocationListener(this);
		client.setLocOption(option);

	}

	/**
	 * Takes a View so it can serve as a click handler. The isStarted check keeps repeated taps
	 * from starting the client again.
	 */
	public void startBaiduLocation(View view){
		//如果定位客户端还没有打开，就打开它
		if (!client.isStarted()) {
			client.start();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		client.stop();
	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		MyLog.d("Test", "获得定位结果");
		// Builds one line from city, district, address string and speed; each new result replaces
		// the whole text.
		textView.setText("城市：" + bdLocation.getCity() + "街道：" + bdLocation.getDistrict() + "地址：" + bdLocation.getAddrStr() + "速度：" + bdLocation.getSpeed());
	}

	public static void launch(Context context) {
		context.startActivity(new Intent(context, Test.class));
	}
}
