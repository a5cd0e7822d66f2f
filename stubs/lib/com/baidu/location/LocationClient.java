// Stand-in for the Baidu location SDK's LocationClient: a device that reports the configured
// position. Each start() posts one fix to the main thread for the registered listeners.
// Position: system properties happylife.lat, happylife.lng, happylife.city, happylife.district,
// happylife.addr (defaults 22.2710, 113.5767, 珠海市, 香洲区, city + district).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;
    /** Bumped by every start() and stop(), so a fix posted before a stop() is dropped. */
    private int session;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        final int mySession = ++session;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started || session != mySession) {
                    return;
                }
                BDLocation fix = currentFix();
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }

    public void stop() {
        started = false;
        session++;
    }

    private static BDLocation currentFix() {
        String city = System.getProperty("happylife.city", "珠海市");
        String district = System.getProperty("happylife.district", "香洲区");
        String addr = System.getProperty("happylife.addr", city + district);
        return new BDLocation(
                Double.parseDouble(System.getProperty("happylife.lat", "22.2710")),
                Double.parseDouble(System.getProperty("happylife.lng", "113.5767")),
                city, district, addr, 0f);
    }
}
