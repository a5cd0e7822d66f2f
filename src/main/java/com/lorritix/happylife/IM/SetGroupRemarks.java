/*
 * Lets the user change their card name in a group, where the group id comes from the "id" intent
 * extra (-1 if missing). Submit checks that the trimmed text is not empty, then sends the user
 * token, the id and the trimmed text. The server's info message is shown for every response, and
 * the screen closes only on code "200".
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

public class SetGroupRemarks extends BaseActivity {

    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;

    @ViewInject(R.id.text)
    private EditText text;
    @ViewInject(R.id.submit)
    private Button submit;

    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_set_remarks);
        ViewUtils.inject(this);
        title.setText("修改群名片");
        // Defaults to -1 when the caller passes no id, and that value is sent as is.
        id = getIntent().getIntExtra("id",-1);
    }

    @OnClick({
            R.id.top_bar_back,
            R.id.submit
    })
    public void onClick(View view){
        switch (view.getId()){
            case R.id.top_bar_back:finish();break;
            case R.id.submit:{
                // Whitespace-only input such as "   " trims to length 0, so it triggers the toast
                // and no request is sent.
                if (text.getText().toString().trim().length() < 1){
                    MyToast.showToast(SetGroupRemarks.this,"至少输入一个字符");
                }else{
                    HappyAdapter.getService().setGroupRemark(AppConfig.user.getUser_token(), id, text.getText().toString().trim(), new Callback<BaseModel>() {
                        @Override
                        public void success(BaseModel baseModel, Response response) {
                            // The server's message is shown whatever the code. The screen stays
                            // open on a non-"200" code, so the user can edit the text and
                            // resubmit.
                            MyToast.showToast(SetGroupRemarks.this,baseModel.getInfo());
                            if(baseModel.getCode().equals("200")){
                                finish();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A failed request is only logged, and the screen stays open with the
                            // typed text.
                            error.printStackTrace();
                        }
                    });
                }
            }break;
            default:break;
        }
    }
}
