package com.lorritix.happylife.pay.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.pay.OrderPayStatus;
import com.lorritix.happylife.pay.PaySendInfo;
import com.lorritix.happylife.pay.PaySuccess;
import com.lorritix.happylife.utils.MyToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 支付宝支付: 把订单交给支付宝付款; 支付宝答复已付款(resultStatus "9000")后, 向服务器查询订单的支付情况,
 * 服务器确认后打开支付成功页。
 * <p>
 * No Alipay SDK is part of this build, so the payment step is a billing stand-in: it answers
 * "not paid" (resultStatus "4000") unless test code sets {@link #paid}.
 */
public class Pay {
    /** Stand-in switch: only test code may set it, to have the payment step answer "paid". */
    public static boolean paid = false;

    private static final String RESULT_PAID = "9000";
    private static final String RESULT_NOT_PAID = "4000";

    private Activity activity;

    public Pay(Activity activity) {
        this.activity = activity;
    }

    public void pay(final PaySendInfo info) {
        Constant.setOrderModel(info);
        // 支付宝的结果是异步返回的, 在主线程处理
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onPayResult(paid ? RESULT_PAID : RESULT_NOT_PAID, info);
            }
        });
    }

    private void onPayResult(String resultStatus, PaySendInfo info) {
        if (RESULT_PAID.equals(resultStatus)) {
            checkPayStatus(info);
        } else {
            MyToast.showToast(activity, "支付失败");
        }
    }

    private void checkPayStatus(PaySendInfo info) {
        HappyAdapter.getService().getOrderPayStatus(info.getType(), info.getId(), info.getOrderNum(),
                AppConfig.user.getUser_token(), new Callback<OrderPayStatus>() {
                    @Override
                    public void success(OrderPayStatus status, Response response) {
                        if (status.getCode().equals("200")) {
                            activity.startActivity(new Intent(activity, PaySuccess.class));
                        } else {
                            MyToast.showToast(activity, status.getInfo());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                    }
                });
    }
}
