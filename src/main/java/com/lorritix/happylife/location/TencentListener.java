/*
 * Receives Tencent location changes and status updates, and takes no action on either.
 */
package com.lorritix.happylife.location;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;

public class TencentListener implements TencentLocationListener {
    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {

    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {

    }
}
