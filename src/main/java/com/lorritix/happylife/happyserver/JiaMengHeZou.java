/*
 * Collects a partnership application and posts it to the server through HappyAdapter's
 * sendAffiliate call. The area comes back from the SelectAddress screen through onActivityResult.
 * The service type comes from a list dialog that stores the chosen index in typesid. sendAppo
 * checks login, name and address before sending. A reply with code "200" closes the screen, and
 * any other code leaves the form open so the user can try again.
 */
package com.lorritix.happylife.happyserver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.flea.SelectAddress;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 加盟合作界面
 */
public class JiaMengHeZou extends BaseActivity {
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView tobar;
    @ViewInject(R.id.mingchen)
    private TextView mingchen;
    @ViewInject(R.id.mobilenum)
    private EditText mobilenum;
    @ViewInject(R.id.select_diqu)
    private TextView selectDiqu;
    @ViewInject(R.id.select_cagegory)
    private TextView select_cagegory;
    @ViewInject(R.id.select_type)
    private TextView select_type;
    @ViewInject(R.id.address)
    private EditText address;
    @ViewInject(R.id.send)
    private Button send;
    @ViewInject(R.id.list)
    private ListView listView;

    /**
     * These are filled only from the SelectAddress result and are null until an area is picked.
     * sendAppo passes them to the server as they are.
     */
    private String province, city, district;
    // 1级地址id
    private String provinceId;
    //2级地址id
    private String cityId;
    // 3级地址id
    private String districtId;
    /**
     * This is the request code for the area picker. onActivityResult does not compare against it.
     */
    private final int REQUEST_DISTRICT = 1221;//选择地区

    /**
     * The index of the label the user picks becomes typesid. For example, the third label gives
     * which = 2.
     */
    private String[] servicetypes = new String[]{"城市代理", "城市股东", "服务合伙人", "社区合伙人"};
    /**
     * A value of -1 means no type has been chosen yet. sendAppo does not check it, so -1 is what
     * gets sent in that case.
     */
    private int typesid = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jia_meng_he_zou);
        // The injected view fields stay null until ViewUtils.inject runs after setContentView, so
        // tobar can only be set after this line.
        ViewUtils.inject(this);
        tobar.setText("合作加盟");
    }

    //发送数据
    private void sendAppo() {
        // Login is required. A present user is expected to have a non-null token, because equals
        // is called on it directly.
        if (AppConfig.user == null || AppConfig.user.getUser_token().equals("")) {
            MyToast.showToast(this, "请先登录");
            return;
        }
        // The checks trim the text but the call sends the raw text. So "  Li " passes and is sent
        // with its spaces. The phone number is not checked.
        if (mingchen.getText().toString().trim().equals("")) {
            MyToast.showToast(this, "请输入名称信息");
            return;
        }
        if (address.getText().toString().trim().equals("")) {
            MyToast.showToast(this, "请输入地址");
            return;
        }
        HappyAdapter.getService().sendAffiliate(mingchen.getText().toString(), typesid, "", mobilenum.getText().toString(), province, city, district, address.getText().toString(), new Callback<BaseModel>() {
            @Override
            public void success(BaseModel baseModel, Response response) {
                MyToast.showToast(JiaMengHeZou.this, baseModel.getInfo());
                // Only code "200" closes the screen. The server's info text is shown as a toast in
                // every case.
                if (baseModel.getCode().equals("200")) {
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A network failure only prints the stack trace. No toast is shown and the form
                // stays as it is.
                error.printStackTrace();
            }
        });
    }

    /**
     * Clicks on ids that have no case below do nothing.
     */
    @OnClick({R.id.send, R.id.top_bar_back, R.id.select_diqu, R.id.select_type, R.id.select_cagegory, 2131231598})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                sendAppo();
                break;
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.select_diqu:
                // The picked area comes back in onActivityResult.
                startActivityForResult(new Intent(this, SelectAddress.class), REQUEST_DISTRICT);
                break;
            case R.id.select_type:
                new MaterialDialog.Builder(this)
                        .items(servicetypes)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                LogUtils.d("选择" + which + " = "+servicetypes[which]);
                                select_type.setText(servicetypes[which]);
                                typesid = which;
                            }
                        })
                        .build()
                        .show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request that returns RESULT_OK with data is read as an area result. "name" fills the
        // label, and the three parts feed the next send.
        if (resultCode == RESULT_OK && data != null) {
            selectDiqu.setText(data.getStringExtra("name"));
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            district = data.getStringExtra("district");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
