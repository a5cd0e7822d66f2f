/*
 * Gets a one-time Baidu location fix with a street address, in battery-saving mode with GPS off
 * and gcj02 coordinates. The fix goes to the caller's listener and is cached in
 * AppConfig.bdLocation. Callers need only supply the listener, since the application context comes
 * from AppConfig.
 */
package com.lorritix.happylife.location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lorritix.happylife.AppConfig;

public class BaiduMapManager {

    public static void getMyAddress(final MyLocationListener listener) {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setCoorType("gcj02");
        option.setIsNeedAddress(true);
        option.setScanSpan(500);
        option.setOpenGps(false);

        // Each call has its own client, which its callback stops.
        final LocationClient client = new LocationClient(AppConfig.applicationContext);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // The listener runs before the fix is cached, so during that call
                // AppConfig.bdLocation still holds the previous fix, or null on the first request.
                listener.onReceiveLocation(bdLocation);
                AppConfig.bdLocation = bdLocation;
                client.stop();
            }
        });
        client.setLocOption(option);
        if (!client.isStarted()) {
            client.start();
        }
    }


    /**
     * getMyAddress calls this for each fix its client delivers before the client stops.
     */
    public interface MyLocationListener {
        void onReceiveLocation(BDLocation bdLocation);
    }
}
