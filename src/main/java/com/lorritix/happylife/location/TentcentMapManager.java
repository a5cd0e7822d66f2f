/*
 * Starts Tencent location updates at request level 3 and sends them to a new TencentListener,
 * which takes no action on them. The listener and manager are local, and no call here removes the
 * updates.
 */
package com.lorritix.happylife.location;

import android.content.Context;

import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

public class TentcentMapManager {
    public static void getLocation(Context context) {
        TencentLocationListener listener = new TencentListener();
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setRequestLevel(3);
        TencentLocationManager manager = TencentLocationManager.getInstance(context);
        manager.requestLocationUpdates(request, listener);
    }
}
