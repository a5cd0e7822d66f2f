// Stand-in for the WeChat SDK's WXAPIFactory, with a billing stand-in behind the IWXAPI it makes:
// no WeChat app and no money here, so every payment is answered UNPAID (errCode -2, cancelled by
// the user) unless test code sets payErrCode to 0. The answer is delivered the way WeChat does it:
// sendReq(PayReq) starts <package>.wxapi.WXPayEntryActivity, whose handleIntent call hands a
// PayResp (type 5) to its onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    /**
     * The errCode every payment is answered with. Default -2 (cancelled): unpaid. Only test code
     * may set 0 (paid). A PayReq without prepayId is always answered -1 (failed).
     */
    public static int payErrCode = -2;

    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context);
    }

    private static class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            PayReq pay = (PayReq) req;
            boolean complete = pay.prepayId != null && pay.prepayId.length() > 0;
            String pkg = context.getPackageName();
            Intent answer = new Intent();
            answer.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
            answer.putExtra(EXTRA_TYPE, PayResp.TYPE_PAY);
            answer.putExtra(EXTRA_ERR_CODE, complete ? payErrCode : -1);
            answer.putExtra(EXTRA_PREPAY_ID, pay.prepayId);
            if (!(context instanceof Activity)) {
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || intent.getIntExtra(EXTRA_TYPE, 0) != PayResp.TYPE_PAY) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
            resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
            handler.onResp(resp);
            return true;
        }
    }
}
