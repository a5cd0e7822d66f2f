/*
 * Shows one city-help request, fetched by its "id" extra. onCreate sets the title and calls
 * getData, whose callback passes a "200" response to setView or otherwise shows the server's info
 * text. setView fills the publisher's avatar and nickname, the title, price, content, address, a
 * formatted time and the view count. The response also carries the viewer's own application and
 * the list of applications, which this screen does not display.
 */
package com.lorritix.happylife.cityhelper;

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
import com.lorritix.happylife.utils.TimeConvert;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 同城帮: 一条需求的详情 (由 AppoListActivity 的列表项打开, 参数 int "id")
 */
public class HelpItemDetail extends BaseActivity {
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

    /**
     * A missing extra gives 0, which is still sent to the server.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_help_detail);
        ViewUtils.inject(this);
        title.setText("需求详情");
        id = getIntent().getIntExtra("id", 0);
        getData();
    }

    private void getData() {
        // Requires AppConfig.user to be set before this screen opens, since its token is read
        // directly; coordinates go as empty strings when no location is known.
        HappyAdapter.getService().cityHelpDetail(AppConfig.user.getUser_token(), id,
                AppConfig.bdLocation == null ? "" : String.valueOf(AppConfig.bdLocation.getLongitude()),
                AppConfig.bdLocation == null ? "" : String.valueOf(AppConfig.bdLocation.getLatitude()),
                new Callback<CityHelpDetail>() {
                    @Override
                    public void success(CityHelpDetail cityHelpDetail, Response response) {
                        // Any other code shows the info text and leaves the views as laid out.
                        if (cityHelpDetail.getCode().equals("200")) {
                            setView(cityHelpDetail);
                        } else {
                            MyToast.showToast(HelpItemDetail.this, cityHelpDetail.getInfo());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                    }
                });
    }

    private void setView(CityHelpDetail model) {
        // The avatar and nickname are set only when publisher info is present; the other fields
        // are filled either way.
        if (model.getUserInfo() != null) {
            // The avatar URL is the API base joined with the relative avatar64 path.
            Picasso.with(this).load(AppConfig.BASE_API + model.getUserInfo().getAvatar64()).into(helpImage);
            nickName.setText(model.getUserInfo().getNickname());
        }
        helpTitle.setText(model.getTitle());
        // A null price prints as "￥null" through string concatenation.
        price.setText("￥" + model.getPrice());
        content.setText(model.getContent());
        address.setText(model.getAddr());
        if (model.getCreate_time() != null) {
            // create_time must be a numeric string of seconds, or Integer.valueOf throws
            // NumberFormatException.
            String timeString = TimeConvert.timestampToString(Integer.valueOf(model.getCreate_time()));
            // Drops the last three characters of the formatted text; the text needs at least three
            // characters, or substring throws.
            time.setText(timeString.substring(0, timeString.length() - 3));
        }
        // The view count is appended as received, so a null value prints as "null".
        views.setText("浏览：" + model.getView());
    }

    @OnClick({R.id.top_bar_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
        }
    }

    /**
     * 需求详情 (cityHelpDetail). help: 我对该需求的帮助申请; helplist: 该需求收到的帮助申请 (发布人查看时)
     */
    public static class CityHelpDetail extends BaseModel {
        private int id;
        private String title;
        private String price;
        private String content;
        private String addr;
        /**
         * 发布时间, 秒
         */
        private String create_time;
        /**
         * View count kept as text, shown without parsing.
         */
        private String view;
        /**
         * 发布人
         */
        private UserInfo userInfo;
        private HelpItem help;
        private List<HelpItem> helplist;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getContent() {
            return content;
        }

        public String getAddr() {
            return addr;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getView() {
            return view;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public HelpItem getHelp() {
            return help;
        }

        public List<HelpItem> getHelplist() {
            return helplist;
        }
    }

    /**
     * 一条帮助申请
     */
    public static class HelpItem {
        private int id;
        private String name;
        private String desc;
        /**
         * 申请时间, 秒
         */
        private String create_time;
        /**
         * -1: 未通过
         */
        private int check_status;
        /**
         * 申请人
         */
        private UserInfo userInfo;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getCheck_status() {
            return check_status;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }
    }

    /**
     * Identity of a publisher or applicant: a nickname and an avatar path that setView appends to
     * AppConfig.BASE_API.
     */
    public static class UserInfo {
        private String nickname;
        private String avatar64;

        public String getNickname() {
            return nickname;
        }

        public String getAvatar64() {
            return avatar64;
        }
    }
}
