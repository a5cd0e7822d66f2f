// Stand-in for the WeChat SDK's BaseResp: the answer IWXAPI.handleIntent hands to onResp.
// errCode: 0 success, -1 failure, -2 cancelled by the user.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;

    /** The kind of request answered (5: a payment). */
    public abstract int getType();
}
