// Stand-in for Tencent's TencentLocationRequest: request settings; the stand-in device answers
// every request with the same one fix.
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    private int requestLevel;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }
}
