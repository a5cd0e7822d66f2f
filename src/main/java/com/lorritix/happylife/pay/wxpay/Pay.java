package com.lorritix.happylife.pay.wxpay;

import android.app.Activity;

import com.lorritix.happylife.pay.PaySendInfo;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付: 把订单交给微信付款, 结果由微信回到 wxapi.WXPayEntryActivity, 那里显示 info 中的订单。
 */
public class Pay {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";

    /** The order being paid, shown by WXPayEntryActivity. */
    public static PaySendInfo info;

    private IWXAPI api;

    public Pay(Activity activity) {
        api = WXAPIFactory.createWXAPI(activity, APP_ID);
        api.registerApp(APP_ID);
    }

    public void pay(PaySendInfo sendInfo) {
        info = sendInfo;
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = PARTNER_ID;
        // The order number names the order to pay.
        req.prepayId = sendInfo.getOrderNum();
        req.packageValue = "Sign=WXPay";
        req.nonceStr = String.valueOf(System.nanoTime());
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        api.sendReq(req);
    }
}
