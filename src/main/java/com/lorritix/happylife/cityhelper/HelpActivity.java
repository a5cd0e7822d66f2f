/*
 * Lets the user apply to help with a request, or view and cancel an application already made.
 * onCreate reads the request id from the intent, and getData fetches the detail. On code "200" the
 * detail is stored in model and setView picks a panel: the application panel when the detail holds
 * the user's application and no help list, or the apply form when it holds neither. The help
 * button sends the form and closes the screen on success. Cancelling an application calls getData
 * again so that setView redraws the panels.
 */
package com.lorritix.happylife.cityhelper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.oldfiles.stub.CircleImageView;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.TimeConvert;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HelpActivity extends BaseActivity {
    @ViewInject(R.id.top_bar_back) private ImageView back;
    @ViewInject(R.id.top_bar_title) private TextView title;
    @ViewInject(R.id.title) private TextView helpTitle;
    @ViewInject(R.id.nick_name) private TextView nickName;
    @ViewInject(R.id.price) private TextView price;
    @ViewInject(R.id.image) private ImageView helpImage;
    @ViewInject(R.id.not_apply) private LinearLayout notApply;
    @ViewInject(R.id.help) private Button help;
    @ViewInject(R.id.name) private EditText name;
    @ViewInject(R.id.phone) private EditText phone;
    @ViewInject(R.id.apply_content) private EditText applyContent;
    @ViewInject(R.id.has_apply) private LinearLayout hasApply;
    @ViewInject(R.id.my_apply) private ListView myApply;

    /**
     * Request id from the intent's "id" extra; it is 0 when the extra is missing.
     */
    private int id;
    /**
     * Set only after a successful detail load; onClick reads its id when the user applies.
     */
    private HelpItemDetail.CityHelpDetail model;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getData(id);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);
        ViewUtils.inject(this);

        title.setText("申请帮助");
        id = getIntent().getIntExtra("id", 0);

        getData(id);

    }

    private void getData(int id) {
        // Coordinates are sent as empty strings when no location is known.
        HappyAdapter.getService().cityHelpDetail(AppConfig.user.getUser_token(), id,
                AppConfig.bdLocation == null ? "" : String.valueOf(AppConfig.bdLocation.getLongitude()),
                AppConfig.bdLocation == null ? "" : String.valueOf(AppConfig.bdLocation.getLatitude()),
                new Callback<HelpItemDetail.CityHelpDetail>() {
            @Override
            public void success(HelpItemDetail.CityHelpDetail cityHelpDetail, Response response) {
                // Any other code leaves the screen as it was.
                if(cityHelpDetail.getCode().equals("200")) {
                    model = cityHelpDetail;
                    setView(cityHelpDetail);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
    }


    private void setView(HelpItemDetail.CityHelpDetail model) {

        helpTitle.setText(model.getTitle());
        price.setText("￥" + model.getPrice());
        // Nickname and avatar are set only when the detail carries user info.
        if(model.getUserInfo() != null) {
            nickName.setText(model.getUserInfo().getNickname());
            Picasso.with(this).load(AppConfig.BASE_API + model.getUserInfo().getAvatar64()).into(helpImage);
        }

        final HelpItemDetail.HelpItem item = model.getHelp();
        // The user's own application is shown only when there is no help list as well; in that
        // case the form and list are hidden.
        if(item != null && model.getHelplist() == null) {
            hasApply.setVisibility(View.VISIBLE);
            notApply.setVisibility(View.GONE);
            myApply.setVisibility(View.GONE);
            // These views are looked up again in the activity layout every time setView runs.
            CircleImageView image = (CircleImageView) findViewById(R.id.apply_image);
            TextView name = (TextView) findViewById(R.id.apply_name);
            TextView content = (TextView) findViewById(R.id.content);
            TextView status = (TextView) findViewById(R.id.status);
            TextView time = (TextView) findViewById(R.id.time);
            Button cancel = (Button) findViewById(R.id.cancel_help);
            Picasso.with(this).load(AppConfig.BASE_API + item.getUserInfo().getAvatar64()).into(image);
            name.setText(item.getName());
            content.setText(item.getDesc());
            time.setText(TimeConvert.timestampToString(Integer.valueOf(item.getCreate_time())));
            // A check status of -1 shows as not approved, and every other value shows as approved.
            status.setText(item.getCheck_status() == -1 ? "未通过" : "已通过");

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last listener runs after the user confirms and sends the cancel request
                    // for this application's id.
                    new MyDialog(HelpActivity.this, "提示", "是否取消帮助申请？",
                            "是", "否", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HappyAdapter.getService().cancelCityHelp(AppConfig.user.getUser_token(),
                                    item.getId(), new Callback<BaseModel>() {
                                @Override
                                public void success(BaseModel baseModel, Response response) {
                                    MyToast.showToast(HelpActivity.this, baseModel.getInfo());
                                    if(baseModel.getCode().equals("200")) {
                                        // Reloads with the same request id; if the application is
                                        // gone, setView's else branch switches to the apply form.
                                        getData(id);
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    error.printStackTrace();
                                }
                            });
                        }
                    }).show();
                }
            });
        }else if(model.getHelplist() == null) {
            // Neither an application nor a help list: the apply form is shown. When a help list is
            // present, neither branch changes visibility.
            notApply.setVisibility(View.VISIBLE);
            hasApply.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.top_bar_back, R.id.help})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.help:
                MyLog.d("帮助", "nid = " + model.getId());
                // Name and phone must be non-empty after trimming and the description may be
                // empty, but the untrimmed text is what gets sent.
                if(name.getText().toString().trim().isEmpty()) {
                    MyToast.showToast(this, "请输入您的姓名");
                }else if(phone.getText().toString().trim().isEmpty()) {
                    MyToast.showToast(this, "请输入您的手机号");
                }else {
                    // The id of the loaded detail is passed in two argument positions. On code
                    // "200" the screen closes; otherwise the server's message is shown and the
                    // form keeps its input.
                    HappyAdapter.getService().applyHelp(AppConfig.user.getUser_token(), model.getId(),
                            name.getText().toString(), phone.getText().toString(),
                            applyContent.getText().toString(), model.getId(), new Callback<BaseModel>() {
                        @Override
                        public void success(BaseModel baseModel, Response response) {
                            MyToast.showToast(HelpActivity.this, baseModel.getInfo());
                            if(baseModel.getCode().equals("200")) {
                                finish();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            error.printStackTrace();
                        }
                    });

                }

                break;

        }
    }

}
