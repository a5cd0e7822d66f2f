/*
 * Shows one help request, whose id comes in the "nid" intent extra, together with the offers made
 * on it. onCreate calls refresh, which asks the cityHelpDetail service for the request using the
 * user token, the id and the current coordinates; on success it passes the model to setView.
 * setView fills the fields and gives the offer list a new MyHelpItemDetailAdapter along with this
 * activity's handler. Any message the adapter sends to that handler runs refresh again, so the
 * page reloads after an offer is accepted.
 */
package com.lorritix.happylife.cityhelper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.TimeConvert;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyHelpItemDetail extends BaseActivity {
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.image)
    private ImageView helpImage;
    @ViewInject(R.id.nick_name)
    private TextView nickName;
    @ViewInject(R.id.title)
    private TextView helpTitle;
    @ViewInject(R.id.price)
    private TextView price;
    @ViewInject(R.id.content)
    private TextView content;
    @ViewInject(R.id.time)
    private TextView time;
    @ViewInject(R.id.views)
    private TextView views;
    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.list)
    private ListView listView;
    /**
     * Id of the request to load; it is 0 when the intent has no "nid" extra.
     */
    private int nid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ViewUtils.inject looks up the annotated views in it, and
        // title can only be used after the injection.
        setContentView(R.layout.city_help_detail);
        ViewUtils.inject(this);
        title.setText("需求详情");
        nid = getIntent().getIntExtra("nid",0);
        MyLog.d("", "需求ID= " + nid);
        refresh();
    }

    private void refresh() {
        // When AppConfig.bdLocation is null, longitude and latitude are sent as empty strings, so
        // the request still goes out without a location.
        HappyAdapter.getService().cityHelpDetail(AppConfig.user.getUser_token(), nid, AppConfig.bdLocation == null ? "" : String.valueOf(AppConfig.bdLocation.getLongitude()), AppConfig.bdLocation == null ? "" : String.valueOf(AppConfig.bdLocation.getLatitude()), new retrofit.Callback<HelpItemDetail.CityHelpDetail>() {
            @Override
            public void success(HelpItemDetail.CityHelpDetail cityHelpDetail, Response response) {
                setView(cityHelpDetail);
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure only the stack trace is printed, and the views keep what they already
                // showed.
                error.printStackTrace();
            }
        });
    }

    private void setView(HelpItemDetail.CityHelpDetail model) {
        address.setText(model.getAddr());
        if (model.getUserInfo()!=null){
            // The avatar is a path joined onto AppConfig.BASE_API. Without user info, the image
            // and nickname stay as the layout left them.
            Picasso.with(this).load(AppConfig.BASE_API+model.getUserInfo().getAvatar64()).into(helpImage);
            nickName.setText(model.getUserInfo().getNickname());
        }
        helpTitle.setText(model.getTitle());
        price.setText("￥"+model.getPrice());
        content.setText(model.getContent());
        if(model.getCreate_time() != null){
            // create_time arrives as text and is parsed with Integer.valueOf; the last three
            // characters of the formatted string are cut before it is shown.
            String timeString = TimeConvert.timestampToString(Integer.valueOf(model.getCreate_time()));
            time.setText(timeString.substring(0,timeString.length()-3));
        }

        views.setText("浏览："+model.getView());
        // A new adapter is built on every load, so a reload replaces the whole offer list.
        listView.setAdapter(new MyHelpItemDetailAdapter(this,model,handler));
    }

    @OnClick({R.id.top_bar_back})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.top_bar_back:
                this.finish();
                break;
        }
    }

    /**
     * The message content is ignored: anything the adapter sends, including its 111 after an
     * accepted offer, triggers a full refresh.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refresh();
        }
    };
}
