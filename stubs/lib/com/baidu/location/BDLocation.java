// Stand-in for the Baidu location SDK's BDLocation: one fix of the device stand-in (LocationClient).
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String city;
    private final String district;
    private final String addrStr;
    private final float speed;

    BDLocation(double latitude, double longitude, String city, String district, String addrStr, float speed) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.district = district;
        this.addrStr = addrStr;
        this.speed = speed;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddrStr() {
        return addrStr;
    }

    /** Speed in km/h; the stand-in device stands still. */
    public float getSpeed() {
        return speed;
    }
}
