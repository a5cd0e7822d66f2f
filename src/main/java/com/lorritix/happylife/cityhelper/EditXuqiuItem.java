/*
 * Edits one of the user's posted requests. launch stores the item in a static field before
 * starting the activity, and onCreate fills the form from it. Start and end times are chosen in a
 * date-time dialog that opens when either time field gains focus. The dialog callback stores both
 * the shown text and a converted string for each time. send checks the fields and submits the
 * edit, and the screen closes when the server answers with code "200".
 */
package com.lorritix.happylife.cityhelper;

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
import com.lorritix.happylife.utils.TimeConvert;
import com.lorritix.happylife.utils.datetimepicker.DateTimeDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditXuqiuItem extends BaseActivity implements View.OnFocusChangeListener {
    /**
     * Static so that launch can hand the item over before the activity exists; each call to launch
     * overwrites it.
     */
    private static MyXuqiuList.MyXuqiuItem item;
    @ViewInject(R.id.top_bar_back) private ImageView back;
    @ViewInject(R.id.title) private EditText title;
    @ViewInject(R.id.price) private EditText price;
    @ViewInject(R.id.start_time) private EditText startTime;
    @ViewInject(R.id.end_time) private EditText endTime;
    @ViewInject(R.id.address) private EditText address;
    @ViewInject(R.id.name) private EditText name;
    @ViewInject(R.id.phone) private EditText phone;
    @ViewInject(R.id.send) private Button send;
    @ViewInject(R.id.top_bar_title) private TextView tobar;

    /**
     * Longitude and latitude as strings, empty when no location is known.
     */
    private String lng;
    private String lat;
    /**
     * Set only by the date-time dialog callback, so each stays null until a time is picked for
     * that field.
     */
    private String startTimeInt;
    private String endTimeInt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_appo);
        ViewUtils.inject(this);

        // Times are picked through the dialog that opens on focus, not by typing.
        startTime.setOnFocusChangeListener(this);
        endTime.setOnFocusChangeListener(this);
        tobar.setText("编辑需求");

        // Location is read once here; later location updates do not reach this screen's request.
        getLngAndLat();

        // After the process was killed the static item is gone, and there is nothing to edit.
        if (item == null) {
            finish();
            return;
        }
        // Only title and price are filled from the item; the other fields start empty and must be
        // filled before send is accepted.
        title.setText(item.getTitle());
        price.setText(item.getPrice());
    }

    public static void launch(Context context, MyXuqiuList.MyXuqiuItem item) {
        EditXuqiuItem.item = item;
        context.startActivity(new Intent(context, EditXuqiuItem.class));
    }

    @OnClick({R.id.top_bar_back, R.id.send})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.send:
                sendAppo();
                break;
        }
    }

    private void getLngAndLat() {
        lng = AppConfig.bdLocation == null ? "" : String.valueOf(AppConfig.bdLocation.getLongitude());
        lat = AppConfig.bdLocation == null ? "" : String.valueOf(AppConfig.bdLocation.getLatitude());
    }

    private void sendAppo() {
        //非空验证
        if(title.getText().toString().trim().equals("")) {
            MyToast.showToast(this, "请输入需求信息");
        }else if(startTime.getText().toString().trim().equals("")) {
            MyToast.showToast(this, "请选择开始时间");
        }else if(endTime.getText().toString().trim().equals("")) {
            MyToast.showToast(this, "请选择结束时间");
        }else if(address.getText().toString().trim().equals("")) {
            MyToast.showToast(this, "请输入服务地址");
        }else if(name.getText().toString().trim().equals("")) {
            MyToast.showToast(this, "请输入您的姓名");
        }else if(phone.getText().toString().trim().equals("")) {
            MyToast.showToast(this, "请输入您的手机号码");
        }else {
            // Sends the item's id with the trimmed text fields, the converted times and the
            // coordinates captured in onCreate.
            HappyAdapter.getService().editMyXuqiu(AppConfig.user.getUser_token(), item.getId(),
                    title.getText().toString().trim(), price.getText().toString().trim(), startTimeInt, endTimeInt,
                    address.getText().toString().trim(), lng, lat, new Callback<BaseModel>() {
                @Override
                public void success(BaseModel baseModel, Response response) {
                    // The server's info message is shown for any code; only code "200" closes the
                    // screen, otherwise the form keeps its input.
                    MyToast.showToast(EditXuqiuItem.this, baseModel.getInfo());
                    if(baseModel.getCode().equals("200")){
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

    @Override
    public void onFocusChange(final View v, boolean hasFocus) {
        // Losing focus does nothing; the dialog opens each time a time field gains focus.
        if(hasFocus) {
            Calendar calendar = Calendar.getInstance();
            Calendar.getInstance().setTimeInMillis(System.currentTimeMillis());
            DateTimeDialog.showDateTimeDialog(this, calendar, new DateTimeDialog.DateTimeChange() {
                @Override
                public void onDateTimeChange(String dateTime) {
                    // v is final so the callback can tell which field opened the dialog:
                    // start_time updates startTime and startTimeInt, end_time updates the end
                    // pair.
                    switch (v.getId()) {
                        case R.id.start_time:
                            startTime.setText(dateTime);
                            // The picked text is converted with the pattern "yyyy-MM-dd HH:mm",
                            // and the result is the value sent for that time.
                            startTimeInt = TimeConvert.timeStringToTime10(dateTime, "yyyy-MM-dd HH:mm");
                            break;
                        case R.id.end_time:
                            endTime.setText(dateTime);
                            endTimeInt = TimeConvert.timeStringToTime10(dateTime, "yyyy-MM-dd HH:mm");
                            break;
                    }

                }
            });
        }
    }
}
