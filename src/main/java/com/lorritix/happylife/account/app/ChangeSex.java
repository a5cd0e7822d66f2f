/*
 * Lets the user pick one of three sex values and sends the choice to the server with the current
 * user's token. onCreate reads the current value from the "sex" extra and shows the matching mark.
 * Each select method stores its value in the shared sex field, swaps the marks and sends at once,
 * and submit resends that field. The screen closes only when the server answers with code "200".
 */
package com.lorritix.happylife.account.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

public class ChangeSex extends BaseActivity {

    @ViewInject(R.id.back)
    private TextView back;
    @ViewInject(R.id.submit)
    private TextView submit;
    @ViewInject(R.id.sex_man)
    private ImageView sexMan;
    @ViewInject(R.id.sex_female)
    private ImageView sexFemale;

    @ViewInject(R.id.sex_secret)
    private ImageView sexSecret;

    /**
     * Coded as in onCreate's note: 0, 1 or 2. It defaults to 0 when the extra is absent, and it is
     * the value changeSex sends.
     */
    private int sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account_change_sex);
        ViewUtils.inject(this);
        sex = getIntent().getIntExtra("sex", 0);
        // 0: secret, 1: male, 2: female
        switch (sex){
            case 0:
                sexSecret.setVisibility(View.VISIBLE);
                break;
            case 1:
                sexMan.setVisibility(View.VISIBLE);
                break;
            case 2:
                sexFemale.setVisibility(View.VISIBLE);
                break;
        }


    }

    @OnClick({R.id.back, R.id.submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                changeSex();
                break;
        }
    }

    public void selectMan(View view) {
        sex = 1;
        sexFemale.setVisibility(View.INVISIBLE);
        sexSecret.setVisibility(View.INVISIBLE);
        sexMan.setVisibility(View.VISIBLE);
        // Sends right away, so picking an option saves it without pressing submit.
        changeSex();
    }

    public void selectFemale(View view) {
        sex = 2;
        sexMan.setVisibility(View.INVISIBLE);
        sexSecret.setVisibility(View.INVISIBLE);
        sexFemale.setVisibility(View.VISIBLE);
        changeSex();
    }
    public void selectSecret(View view) {
        sex = 0;
        sexFemale.setVisibility(View.INVISIBLE);
        sexMan.setVisibility(View.INVISIBLE);
        sexSecret.setVisibility(View.VISIBLE);
        changeSex();
    }

    private void changeSex() {
        HappyAdapter.getService().changeSex(AppConfig.user.getUser_token(), sex, new Callback<BaseModel>() {
            @Override
            public void success(BaseModel baseModel, Response response) {
                // The server's info text is shown for every answer, success or not. A network
                // failure only prints the stack trace and leaves the screen open.
                MyToast.showToast(ChangeSex.this, baseModel.getInfo());
                if (baseModel.getCode().equals("200")) {
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
    }
}
