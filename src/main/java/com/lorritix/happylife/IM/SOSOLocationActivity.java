/*
 * Shows the device's current address and coordinates, and on send completes the RongIM location
 * request held by LocationProvider with a LocationMessage. Leaving through the top-bar back or the
 * system back reports failure on that callback instead. On both paths the stored callback is read,
 * cleared and then invoked, so this activity fires a given callback at most once.
 */
package com.lorritix.happylife.IM;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.IM.provider.LocationProvider;
import com.lorritix.happylife.R;
import com.lorritix.happylife.location.BaiduMapManager;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import io.rong.imkit.RongIM;
import io.rong.message.LocationMessage;

/**
 * 聊天中发送位置: 定位当前位置并显示, "发送位置" 把它交给 LocationProvider 保存的回调,
 * 返回则告诉回调已取消.
 */
public class SOSOLocationActivity extends BaseActivity {

    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.lat_lng)
    private TextView latLng;
    @ViewInject(R.id.send)
    private Button send;

    /**
     * The last location shown. It stays null until either the cached AppConfig.bdLocation or a
     * fresh fix arrives, and sending waits for it.
     */
    private BDLocation location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_soso_location);
        ViewUtils.inject(this);
        title.setText("位置");
        // 先显示已知的位置, 再定位一次
        if (AppConfig.bdLocation != null) {
            setLocation(AppConfig.bdLocation);
        }
        BaiduMapManager.getMyAddress(new BaiduMapManager.MyLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // A fix that arrives after the activity has started finishing is dropped, so the
                // views are not updated on a closing screen.
                if (bdLocation != null && !isFinishing()) {
                    setLocation(bdLocation);
                }
            }
        });
    }

    private void setLocation(BDLocation bdLocation) {
        location = bdLocation;
        address.setText(bdLocation.getAddrStr());
        // Coordinates are shown as latitude, then longitude, separated by a comma.
        latLng.setText(bdLocation.getLatitude() + ", " + bdLocation.getLongitude());
    }

    @OnClick({R.id.top_bar_back, R.id.send})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                cancel();
                break;
            case R.id.send:
                // While location is still null the send press only shows a toast, and the callback
                // stays stored for a later try.
                if (location == null) {
                    MyToast.showToast(this, "正在定位，请稍候");
                    break;
                }
                RongIM.LocationProvider.LocationCallback callback = LocationProvider.getLastLocationCallback();
                // The stored callback is cleared before it is invoked, so a later cancel or send
                // cannot complete the same request a second time.
                LocationProvider.setLastLocationCallback(null);
                if (callback != null) {
                    callback.onSuccess(LocationMessage.obtain(location.getLatitude(),
                            location.getLongitude(), location.getAddrStr()));
                }
                finish();
                break;
        }
    }

    /**
     * The system back goes through cancel, so the chat side hears a failure rather than nothing.
     * super is not called because cancel finishes the activity itself.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    private void cancel() {
        RongIM.LocationProvider.LocationCallback callback = LocationProvider.getLastLocationCallback();
        LocationProvider.setLastLocationCallback(null);
        if (callback != null) {
            callback.onFailure("取消发送位置");
        }
        finish();
    }
}
