// Stand-in for the WeChat SDK's IWXAPI: the app's handle on the WeChat app (see WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Hands a request to WeChat; a PayReq is answered at <package>.wxapi.WXPayEntryActivity. */
    boolean sendReq(BaseReq req);

    /** Calls handler.onResp when the intent carries a WeChat answer; false otherwise. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
