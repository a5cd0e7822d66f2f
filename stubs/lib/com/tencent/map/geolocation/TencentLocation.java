// Stand-in for Tencent's TencentLocation: one fix of the device stand-in (TencentLocationManager).
package com.tencent.map.geolocation;

public interface TencentLocation {
    double getLatitude();

    double getLongitude();

    String getCity();
}
