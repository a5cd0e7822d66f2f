/*
 * Shows one appointment order fetched from the server. onCreate reads the order id and number from
 * the intent, which the list adapter's row click fills, and requests the detail with the user
 * token. On code "200", setView fills the views and keeps the result in model. The contact and
 * call buttons read that stored model, so both do nothing until a request has succeeded.
 */
package com.lorritix.happylife.appointment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.IM.conversation.ConversationStaticActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.TimeConvert;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyAppoDetail extends Activity {

    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;

    @ViewInject(R.id.order_num)
    private TextView orderNum;
    @ViewInject(R.id.image)
    private ImageView image;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.detail)
    private TextView detail;
    @ViewInject(R.id.price)
    private TextView price;
    @ViewInject(R.id.time)
    private TextView time;
    @ViewInject(R.id.connect)
    private LinearLayout connect;
    @ViewInject(R.id.call)
    private LinearLayout call;


    /**
     * Null until a successful response; only setView assigns it.
     */
    private MyAppoItemDetail model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_appo_detail);
        ViewUtils.inject(this);
        title.setText("预约详情");
        // -1 when the extra is absent; the request is sent with that value anyway.
        int id = getIntent().getIntExtra("orderId", -1);
        String num = getIntent().getStringExtra("orderNum");


        HappyAdapter.getService().getMyAppoDetail(num, id, AppConfig.user.getUser_token(),
                new Callback<MyAppoItemDetail>() {
                    @Override
                    public void success(MyAppoItemDetail model, Response response) {
                        // Any other code only logs the server's info text, and the screen keeps
                        // its layout defaults. A network failure prints the stack trace and also
                        // leaves the screen unchanged.
                        if (model.getCode().equals("200"))
                            setView(model);
                        else LogUtils.d(model.getInfo());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                    }
                });
    }

    private void setView(MyAppoItemDetail model) {
        this.model = model;
        orderNum.setText(model.getOrder_num());
        // Only the first image path is shown, appended to the server host; an empty list shows none.
        if (model.getImages() != null && !model.getImages().isEmpty())
            Picasso.with(this)
                    .load(AppConfig.BASE_API + model.getImages().get(0))
                    .into(image);
        name.setText(model.getName());
        detail.setText(model.getAliases());
        price.setText("￥" + model.getTotalprice());

        // create_time is a string parsed with Integer.valueOf, so a non-numeric value throws
        // NumberFormatException. A null value leaves the time view unchanged.
        if (model.getCreate_time() != null)
            time.setText(TimeConvert.timestampToString(Integer.valueOf(model.getCreate_time())));
    }

    @OnClick({R.id.top_bar_back, R.id.connect, R.id.call})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.connect:
                // Opens the chat screen with the shop admin as targetId and the shop name as
                // title. It is skipped if the model, admin or name is null.
                if (model != null && model.getShop_admin() != null && model.getShop_name() != null) {
                    Intent intent = new Intent(this, ConversationStaticActivity.class);
                    intent.putExtra("targetId", model.getShop_admin());
                    intent.putExtra("title", model.getShop_name());
                    startActivity(intent);
                }
                break;
            case R.id.call:
                if (model != null && model.getMobile() != null) {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Uri uri = Uri.parse("tel:" + model.getMobile());
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
