// Stand-in for xUtils 2's RequestCallBack: HttpUtils calls one of its two methods on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** @param msg the server's reply text, or the error's message when there was none */
    public abstract void onFailure(HttpException error, String msg);
}
