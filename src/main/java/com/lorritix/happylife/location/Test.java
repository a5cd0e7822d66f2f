/*
 * An activity that shows a Baidu location fix as text. onCreate builds one client with GPS on,
 * address lookup and a 1000 ms scan span, and registers the activity as its listener.
 * startBaiduLocation starts that client, and each fix it delivers rewrites the TextView with city,
 * district, address and speed. launch opens the screen from a caller's context.
 */
package com.lorritix.happylife.location;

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

    private LocationClient client;
    private TextView textView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        textView= (TextView) findViewById(R.id.text);
        client = new LocationClient(getApplicationContext());
        LocationClientOption clientOption = new LocationClientOption();
        clientOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        clientOption.setCoorType("gcj02");
        clientOption.setIsNeedAddress(true);
        clientOption.setScanSpan(1000);
        clientOption.setOpenGps(true);
        client.registerLocationListener(this);
        client.setLocOption(clientOption);
    }

    public void startBaiduLocation(View v){
        // The isStarted check stops repeated clicks from starting the same client twice, and no
        // code here stops the client.
        if (!client.isStarted()) {
            client.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        MyLog.d("Test", "获得定位结果");
        textView.setText("城市：" + bdLocation.getCity()
                + "街道：" + bdLocation.getDistrict()
                + "地址：" + bdLocation.getAddrStr()
                +"速度："+bdLocation.getSpeed());
    }

    public static void launch(final Context context) {
        context.startActivity(new Intent(context, Test.class));
    }
}
