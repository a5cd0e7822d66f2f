/*
 * Lets a signed-in user post a service request made of title, content, price, address, phone,
 * start and end time, region and service type, and sends it through HappyAdapter's service.
 * onCreate loads the service types into parallel name and id arrays, which the type dialog and
 * sendAppo both index with stypesel. Picking a region starts SelectAddress, and onActivityResult
 * stores the province, city and district it returns. Focusing a time field chains a date picker
 * into a time picker, which fills both the visible text and the seconds string sent to the server.
 * sendAppo checks the required fields in order and closes the activity once the server answers
 * with code "200".
 */
package com.lorritix.happylife.cityhelper;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.appointment.ServiceTypeModel;
import com.lorritix.happylife.flea.SelectAddress;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SendActivity extends BaseActivity implements View.OnTouchListener, View.OnFocusChangeListener {

    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView tobar;
    @ViewInject(R.id.select_diqu)
    private TextView selectDiqu;
    @ViewInject(R.id.serv_text)
    private EditText serv_text;
    @ViewInject(R.id.serv_text_sel)
    private LinearLayout serv_text_sel;

    @ViewInject(R.id.start_time)
    private EditText startTime;
    @ViewInject(R.id.end_time)
    private EditText endTime;
    @ViewInject(R.id.title)
    private EditText title;
    @ViewInject(R.id.content)
    private EditText content;
    @ViewInject(R.id.price)
    private EditText price;
    @ViewInject(R.id.address)
    private EditText address;
    @ViewInject(R.id.mobilenum)
    private EditText mobilenum;

    @ViewInject(R.id.send)
    private Button send;


    /**
     * Start and end times as whole seconds since the epoch, in decimal text. They are set only by
     * the pickers in onFocusChange, together with the shown text, and stay null until then.
     */
    private String startTimeInt;
    private String endTimeInt;

    /**
     * Filled from the SelectAddress result. They stay null until a region is picked and are sent
     * as they are.
     */
    private String province;
    private String city;
    private String district;
    private String cityId;
    private String districtId;
    private String provinceId;


    /**
     * Read once, when the activity object is built, from whatever location AppConfig holds at that
     * moment. With no location, both coordinates are sent as empty strings.
     */
    private String lng = (AppConfig.bdLocation == null) ? "" : String
            .valueOf(AppConfig.bdLocation.getLongitude());
    private String lat = (AppConfig.bdLocation == null) ? "" : String
            .valueOf(AppConfig.bdLocation.getLatitude());
    /**
     * Name and id arrays rebuilt from the two lists below once the type list loads. The same index
     * means the same type, so a dialog position can be used to look up the id. Until then both
     * arrays are empty and the type dialog shows no items.
     */
    String[] servicetypes = new String[]{};
    String[] serviceTypesStringids = new String[]{};
    private List<String> serviceTypesString = new ArrayList<String>();
    private List<String> serviceTypesids = new ArrayList<String>();

    /**
     * Index shared by servicetypes and serviceTypesids; it stays 0 until a type is picked, so the
     * first loaded type is sent by default (no type, if none loaded).
     */
    private int stypesel = 0;

    private final int REQUEST_DISTRICT = 1221;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_appo);
        ViewUtils.inject(this);

        startTime.setOnFocusChangeListener(this);
        endTime.setOnFocusChangeListener(this);

        tobar.setText("发布需求");

        // The request runs asynchronously, and types are added only on a "200" code. A failure is
        // only logged, which leaves the type dialog empty.
        HappyAdapter.getService().sendAppo_servertypes(AppConfig.user.getUser_token(), new Callback<ServiceTypeModel>() {
            @Override
            public void success(ServiceTypeModel baseModel, Response response) {
                if (baseModel.getCode().equals("200")) {
                    // Names and ids are appended in a single pass, so position i refers to the
                    // same category in both lists.
                    for (int i = 0; i < baseModel.cate.size(); i++) {
                        serviceTypesString.add(baseModel.cate.get(i).name);
                        serviceTypesids.add(baseModel.cate.get(i).id);
                    }
                    // Both arrays are sized from the name list, so toArray fills them in place
                    // rather than allocating new ones.
                    servicetypes = new String[serviceTypesString.size()];
                    serviceTypesStringids = new String[serviceTypesString.size()];
                    serviceTypesString.toArray(servicetypes);
                    serviceTypesids.toArray(serviceTypesStringids);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
    }

    public static void launch(Context c) {
        c.startActivity(new Intent(c, SendActivity.class));
    }

    /**
     * After ViewUtils.inject, xUtils binds all four of these ids to this one method.
     */
    @OnClick({R.id.send, R.id.top_bar_back, R.id.select_diqu, R.id.serv_text})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                sendAppo();
                break;
            case R.id.top_bar_back:
                finish();
                break;

            case R.id.select_diqu:
                // The request code is not checked on return; onActivityResult treats any OK result
                // that carries data as a region.
                startActivityForResult(new Intent(SendActivity.this, SelectAddress.class), REQUEST_DISTRICT);
                break;

            case R.id.serv_text:
                // The dialog shows whatever servicetypes holds at click time. The index which
                // points into servicetypes, and stypesel later points into serviceTypesids; this
                // works because both come from the same ordered lists.
                new MaterialDialog.Builder(SendActivity.this)
                        .items(servicetypes)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                LogUtils.d("选择" + which + " = " + servicetypes[which]);
                                stypesel = which;
                                serv_text.setText(servicetypes[which]);
                            }
                        })
                        .build()
                        .show();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or data-less result leaves the shown region and the stored fields unchanged.
        if (resultCode == RESULT_OK && data != null) {
            selectDiqu.setText(data.getStringExtra("name"));
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            district = data.getStringExtra("district");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void sendAppo() {
        // Checks stop at the first failure and show a single toast. Only login, title, both times
        // and address are required, so price, content and phone may go out empty.
        if (AppConfig.user == null || AppConfig.user.getUser_token().equals("")) {
            MyToast.showToast(this, "请先登录");
        } else if (title.getText().toString().trim().equals("")) {
            MyToast.showToast(this, "请输入需求信息");
        } else if (startTime.getText().toString().trim().equals("")) {
            MyToast.showToast(this, "请选择开始时间");
        } else if (endTime.getText().toString().trim().equals("")) {
            MyToast.showToast(this, "请选择结束时间");
        } else if (address.getText().toString().trim().equals("")) {
            MyToast.showToast(this, "请输入服务地址");
        } else {
            // If no types were loaded, an empty type id is sent instead of indexing an empty list.
            HappyAdapter.getService().sendAppo(AppConfig.user.getUser_token(),
                    AppConfig.user.getUser_token(),
                    title.getText().toString(),
                    serviceTypesids.isEmpty() ? "" : serviceTypesids.get(stypesel),
                    province,
                    city,
                    district,
                    price.getText().toString(),
                    startTimeInt,
                    endTimeInt,
                    address.getText().toString(),
                    mobilenum.getText().toString(),
                    "",
                    lng,
                    lat,
                    content.getText().toString(),
                    new Callback<BaseModel>() {
                        @Override
                        public void success(BaseModel baseModel, Response response) {
                            // The server's info message is shown whatever the code is. Only "200"
                            // closes the form, so any other code leaves it open for another try.
                            MyToast.showToast(SendActivity.this, baseModel.getInfo());
                            if (baseModel.getCode().equals("200")) {
                                finish();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A network failure shows nothing to the user and leaves the form as
                            // it was.
                            error.printStackTrace();
                        }
                    });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onFocusChange(final View v, boolean hasFocus) {
        // Runs only when a field gains focus, so leaving a field opens nothing. Only the two time
        // fields register this listener, so v is always one of them.
        if (hasFocus) {
            new DatePickerDialog(SendActivity.this, AlertDialog.THEME_HOLO_LIGHT,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // The Calendar starts at the current moment. monthOfYear is
                            // zero-based, like Calendar's month, so it passes straight through.
                            // Only the date, hour and minute are replaced, so seconds and
                            // milliseconds keep the current clock values.
                            final Calendar calendar = Calendar.getInstance();

                            //年月日
                            calendar.set(year, monthOfYear, dayOfMonth);
                            new TimePickerDialog(SendActivity.this, AlertDialog.THEME_HOLO_LIGHT,
                                    new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                            calendar.set(Calendar.MINUTE, minute);
                                            String ss = "" + calendar.getTimeInMillis();    //1388505406797
                                            // Dropping the last three digits turns milliseconds
                                            // into seconds by truncation, not rounding; for
                                            // example, 1500000000999 becomes 1500000000.
                                            ss = ss.substring(0, ss.length() - 3);   //1388505406
                                            LogUtils.d(ss);
                                            // v is the field that gained focus. The same pick sets
                                            // that field's display text, in the device's local
                                            // time, and its seconds value together.
                                            if (v.getId() == R.id.start_time) {
                                                startTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
                                                        .format(new Date(calendar.getTimeInMillis())));
                                                startTimeInt = ss;
                                            } else if (v.getId() == R.id.end_time) {
                                                endTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
                                                        .format(new Date(calendar.getTimeInMillis())));
                                                endTimeInt = ss;
                                            }

                                        }
                                    }, 12, 0, true).show();
                        }
                    }, 2015, 0, 1).show();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
