// Stand-in for Tencent's TencentLocationManager: a device that reports the configured position.
// requestLocationUpdates posts one fix to the main thread. Position: system properties
// happylife.lat, happylife.lng, happylife.city (defaults 22.2710, 113.5767, 珠海市).
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TencentLocationManager {

    private static TencentLocationManager instance;

    private TencentLocationManager() {
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    /** @return 0: the request was accepted */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        // The position comes from system properties rather than from the device, the request's
        // settings are ignored, and only one fix is posted; the real manager keeps sending fixes
        // at the request's interval until removeUpdates is called.
        final double lat = Double.parseDouble(System.getProperty("happylife.lat", "22.2710"));
        final double lng = Double.parseDouble(System.getProperty("happylife.lng", "113.5767"));
        final String city = System.getProperty("happylife.city", "珠海市");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(new TencentLocation() {
                    @Override
                    public double getLatitude() {
                        return lat;
                    }

                    @Override
                    public double getLongitude() {
                        return lng;
                    }

                    @Override
                    public String getCity() {
                        return city;
                    }
                }, 0, "OK");
            }
        });
        return 0;
    }
}
