/*
 * Shows the detail of one flea-market post. onCreate reads the post id from the launching intent,
 * using -1 when it is absent, and requests the detail for AppConfig.cityId and that id. On success
 * the reply is kept in model and setView fills the views. setView loads the first picture. If the
 * reply has an item, it then writes the title, the dates, the view count, the condition, the
 * seller's name and phone, the price and the description.
 */
package com.lorritix.happylife.flea;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.TimeConvert;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyFleaDetail extends Activity {

    @ViewInject(R.id.new_out)
    private TextView newOut;
    @ViewInject(R.id.top_bar_title)
    private TextView topBarTitle;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.time)
    private TextView time;
    @ViewInject(R.id.image)
    private ImageView image;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.phone)
    private TextView phone;
    @ViewInject(R.id.buy_date)
    private TextView buyDate;
    @ViewInject(R.id.price)
    private TextView price;
    @ViewInject(R.id.description)
    private TextView description;
    private FleaDetailModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flea_my_flea_detail);
        ViewUtils.inject(this);
        topBarTitle.setText("内容详情");
        // When the extra is missing, -1 is passed to the request unchanged.
        int id = getIntent().getIntExtra("id", -1);

        HappyAdapter.getService().getFleaCateDetail(AppConfig.cityId, id, new Callback<FleaDetailModel>() {
            @Override
            public void success(FleaDetailModel fleaDetailModel, Response response) {
                // The reply is stored before setView because setView reads it from the field.
                model = fleaDetailModel;
                setView();
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request is only printed, and the views keep their layout defaults.
                error.printStackTrace();
            }
        });

    }

    private void setView() {
        // Only the first picture is shown. An empty list shows none.
        if(model.getPic()!=null&&!model.getPic().isEmpty()){
            Picasso.with(this)
                    .load(AppConfig.BASE_API+model.getPic().get(0).getImages())
                    .into(image);
        }
        // The picture is loaded before this check, so a reply with pictures but no item still
        // shows the image.
        if(model.getItem()==null){
            MyLog.d("MyFleaDetail","FleaDetailModel.getItem 为空");
            return;
        }
        title.setText(model.getItem().getTitle());
        // create_time holds a numeric string. Integer.valueOf parses it and TimeConvert formats it
        // as text.
        String timeString = TimeConvert.timestampToString(Integer.valueOf(model.getItem().getCreate_time()));
        // Only the first ten characters of the formatted time are kept.
        timeString = timeString.substring(0,10);
        // Two tabs separate the date from the view count.
        time.setText(timeString+"\t\t"+"浏览："+model.getItem().getView());
        // A news value of 9 reads as "新旧：9成新".
        newOut.setText("新旧："+model.getItem().getNews()+"成新");
        name.setText(model.getItem().getFullname());
        phone.setText(model.getItem().getMobile());
        price.setText("￥"+model.getItem().getPrice());

        // The buy time is parsed and cut to ten characters the same way as the creation time.
        timeString = TimeConvert.timestampToString(Integer.valueOf(model.getItem().getBuy_time()));
        timeString = timeString.substring(0,10);

        buyDate.setText("购买时间："+timeString);
        // The content is rendered as HTML markup. A null content leaves the description unchanged.
        if(model.getItem().getContent()!=null){
            description.setText(Html.fromHtml(model.getItem().getContent()));
        }
    }

    @OnClick({R.id.top_bar_back})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.top_bar_back:
                finish();
                break;
        }
    }

}
