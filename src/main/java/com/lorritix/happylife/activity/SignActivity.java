/*
 * Sign-up form for one activity. launch stores the detail model in a static field and starts the
 * screen, and onCreate shows the activity's title, sign-up state, date range, sex, sponsor and
 * address from that model. The sign button sends name, phone and mail to the activitySign service.
 * The screen closes when the server answers code "200"; any other answer only shows the server's
 * message.
 */
package com.lorritix.happylife.activity;

import android.content.Context;
import android.content.Intent;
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

import java.sql.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignActivity extends BaseActivity {
    /**
     * Static, so launch must run before onCreate. The screen reads whatever model was stored last;
     * without one (a restarted process) it closes.
     */
    private static ActivityDetail.ActivityDetailModel model;
    @ViewInject(R.id.top_bar_title)
    private TextView topBarTitle;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.title) private TextView title;
    @ViewInject(R.id.state) private TextView state;
    @ViewInject(R.id.time) private TextView time;
    @ViewInject(R.id.sponsor) private TextView sponsor;
    @ViewInject(R.id.sex) private TextView sex;
    @ViewInject(R.id.address) private TextView address;
    @ViewInject(R.id.name) private EditText name;
    @ViewInject(R.id.phone) private EditText phone;
    @ViewInject(R.id.mail) private EditText mail;
    @ViewInject(R.id.sign) private Button sign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A process restarted by the system has no model: the detail screen beneath opens this
        // form again.
        if(model==null){
            finish();
            return;
        }
        setContentView(R.layout.sign_activity);
        ViewUtils.inject(this);
        topBarTitle.setText("活动报名");
        title.setText(model.getActivity().getTitle());
        // Sign status 1 shows sign-up in progress and -1 shows ended; any other value shows not
        // yet started.
        state.setText(model.getActivity().getSignStatus()==1?"报名进行中":model.getActivity().getSignStatus()==-1?"报名已结束":"报名未开始");
        // Start and end times are strings of seconds; appending "000" makes milliseconds, e.g.
        // "1420084800" becomes 1420084800000.
        Date date=new Date(Long.valueOf(model.getActivity().getActivity_start_time()+"000"));
        Date dateEnd=new Date(Long.valueOf(model.getActivity().getActivity_end_time()+"000"));
        // getMonth is zero-based, hence the +1; in UTC+8 the example above shows 1月1日, and an end
        // on 3 January gives "1月1日-1月3日".
        time.setText((date.getMonth()+1)+"月"+date.getDate()+"日"+"-"+(dateEnd.getMonth()+1)+"月"+dateEnd.getDate()+"日");
        sex.setText("性别："+model.getActivity().getSex());
        // The sponsor line keeps its layout text when the activity has no user info.
        if(model.getActivity().getUserInfo()!=null)
            sponsor.setText("发布人："+model.getActivity().getUserInfo().getNickname());
        address.setText(model.getActivity().getProvince()+model.getActivity().getCity()+model.getActivity().getDistrict()+model.getActivity().getAddr());
    }

    public static void launch(Context context, ActivityDetail.ActivityDetailModel model){
        // The model is stored before the start request, so onCreate of the new screen finds it.
        SignActivity.model=model;
        context.startActivity(new Intent(context,SignActivity.class));
    }

    @OnClick({R.id.top_bar_back,R.id.sign})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.sign:
                // The name must be non-empty and the trimmed phone exactly 11 characters; mail is
                // optional and is sent trimmed, possibly empty.
                if(!name.getText().toString().trim().equals("")&&phone.getText().toString().trim().length()==11){
                    // The activity id fills two parameters. A failure only prints the stack trace,
                    // leaving the form open with no message.
                    HappyAdapter.getService().activitySign(AppConfig.user.getUser_token(), model.getActivity().getId(), model.getActivity().getId(), name.getText().toString().trim(), phone.getText().toString().trim(), mail.getText().toString().trim(), new Callback<BaseModel>() {
                        @Override
                        public void success(BaseModel baseModel, Response response) {
                            MyToast.showToast(SignActivity.this,baseModel.getInfo());
                            if(baseModel.getCode().equals("200")){
                                finish();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            error.printStackTrace();
                        }
                    });
                }else{
                    MyToast.showToast(this,"请正确输入姓名和手机号");
                }
                break;
        }
    }
}
