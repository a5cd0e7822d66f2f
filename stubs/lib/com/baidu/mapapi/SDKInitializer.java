// Stand-in for the Baidu map SDK's SDKInitializer: the SDK needs no set-up here, so initialize
// only checks its argument.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
    }
}
