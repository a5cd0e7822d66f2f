/*
 * Lets the user set a remark for another user. The user id comes from the launching intent. On
 * submit, the trimmed text is sent with the current user's token to the remarks service, and the
 * screen closes only when the server answers with code "200". The back arrow closes it at once.
 */
package com.lorritix.happylife.IM;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class SetRemarks extends BaseActivity{
    @ViewInject(R.id.text)
    private EditText text;
    @ViewInject(R.id.submit)
    private Button submit;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;

    private int id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_set_remarks);
        // Injection has to come after setContentView so the annotated fields resolve against this
        // layout; the title call on the next line relies on it.
        ViewUtils.inject(this);
        title.setText("修改备注");
        // Falls back to -1 when the caller passes no "id" extra; UserProfileActivity passes the
        // profile's user id here.
        id = getIntent().getIntExtra("id",-1);
    }

    @OnClick({R.id.top_bar_back, R.id.submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.submit:
                // The text is trimmed before the length check, so input of only spaces counts as
                // empty and shows the toast instead of sending a request; the same trimmed text is
                // what gets sent.
                if(text.getText().toString().trim().length() < 1){
                    MyToast.showToast(this,"至少输入一个字符");
                }else {
                    HappyAdapter.getService().remarks(id, AppConfig.user.getUser_token(),
                            text.getText().toString().trim(), new Callback<BaseModel>() {
                        @Override
                        public void success(BaseModel baseModel, Response response) {
                            // The server's info message is shown for every answer; for codes other
                            // than "200" the screen stays open so the user can edit and submit
                            // again.
                            MyToast.showToast(SetRemarks.this,baseModel.getInfo());

                            if (baseModel.getCode().equals("200")) {
                                finish();
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A network error only prints a stack trace; the user sees no message
                            // and the screen stays open.
                            error.printStackTrace();
                        }
                    });
                }
                break;
        }
    }
}
