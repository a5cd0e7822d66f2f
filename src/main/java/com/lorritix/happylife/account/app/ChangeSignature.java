/*
 * Edits the user's signature: the current text arrives in the "signature" extra, and submit checks
 * the trimmed input before sending it with the user's token. The screen closes only on a server
 * code of "200"; otherwise the server's info is shown and editing can continue.
 */
package com.lorritix.happylife.account.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangeSignature extends BaseActivity {

    @ViewInject(R.id.back)
    private TextView back;
    @ViewInject(R.id.submit)
    private TextView submit;
    @ViewInject(R.id.et_user_account)
    private TextView signature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account_change_signature);
        ViewUtils.inject(this);
        String signatureText = getIntent().getStringExtra("signature");
        // Without the extra, the field keeps the layout's initial text.
        if (signatureText != null){
            signature.setText(signatureText);
        }
    }

    @OnClick({R.id.back, R.id.submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // Both checks use the trimmed text. Blank or all-space input gets the first
                // message. " a " trims to "a", length 1, so it gets the two-character message,
                // while "ab" is sent.
                if (signature.getText().toString().trim().equals("")) {
                    MyToast.showToast(this, "请输入您的签名");
                } else if (signature.getText().toString().trim().length() < 2) {
                    MyToast.showToast(this, "至少需要两个字符");
                } else {
                    // The trimmed text is what is sent, so leading and trailing spaces are not
                    // passed on.
                    HappyAdapter.getService().changeSignature(AppConfig.user.getUser_token(), signature.getText().toString().trim(), new Callback<BaseModel>() {
                        @Override
                        public void success(BaseModel baseModel, Response response) {
                            MyToast.showToast(ChangeSignature.this, baseModel.getInfo());
                            if (baseModel.getCode().equals("200")) {
                                finish();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A network failure is only printed; no message is shown and the
                            // screen stays open.
                            error.printStackTrace();
                        }
                    });
                }
                break;
        }
    }
}
