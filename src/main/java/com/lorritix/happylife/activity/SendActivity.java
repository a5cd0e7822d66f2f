/*
 * Form for publishing a new activity or editing one, chosen by the "id" extra: -1 or absent means
 * a new post, otherwise the activity detail is fetched and setView fills the fields. Time labels
 * are filled through a date dialog followed by a time dialog, the picture through a gallery pick
 * then a crop, and the address through SelectAddress, each result landing in fields this class
 * keeps. Pressing send validates the form, then uploadPicture saves and uploads the cropped bitmap
 * and, whatever the upload outcome, calls send. send posts every field with the picture id and
 * closes the screen on code "200".
 */
package com.lorritix.happylife.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.flea.SelectAddress;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.net.model.UploadPicture;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.TimeConvert;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class SendActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
    @ViewInject(R.id.send)
    private Button send;
    @ViewInject(R.id.title)
    private EditText title;
    @ViewInject(R.id.need_num)
    private EditText needNum;
    @ViewInject(R.id.start_time)
    private TextView startTime;
    @ViewInject(R.id.end_time)
    private TextView endTime;
    @ViewInject(R.id.sex)
    private RadioGroup radioGroup;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;//返回按钮
    @ViewInject(R.id.top_bar_title)
    private TextView topBarTitle;
    @ViewInject(R.id.select_image)
    private Button selectImage;//选择图片按钮
    @ViewInject(R.id.image)
    private ImageView image;
    @ViewInject(R.id.select_address)
    private RelativeLayout select_address; //选择地址
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.map)
    private ImageView seeAddress;
    @ViewInject(R.id.address)
    private EditText addr;
    @ViewInject(R.id.sign_start_time) private TextView signStart;
    @ViewInject(R.id.sign_end_time) private TextView signEnd;
    @ViewInject(R.id.content) private EditText content;

    /**
     * Values sent as province, city and district: set from SelectAddress's result extras or from
     * the activity under edit, and null until one of them runs.
     */
    private String province,city,dis;
    private String lng="",lat="";//地址经纬度
    /**
     * Sent as it stands; it stays 0 until a radio button changes it in onCheckedChanged.
     */
    private int sex=0;//性别

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, so each must
     * stay distinct.
     */
    private final int PHOTO_REQUEST_GALLERY=122;//图片选择
    private final int PHOTO_REQUEST_TAKEPHOTO=123;//拍照
    private final int PHOTO_REQUEST_CUT=124;//图片裁切
    private final int REQUEST_ADDRESS=121;

    private Drawable drawable;
    /**
     * Cropped bitmap set by setPicToView; uploadPicture reads it, and null means no file goes with
     * the upload.
     */
    private Bitmap photo;//选择图片

    /**
     * Null for a new post and set once the detail request returns; its id is sent with the form,
     * while a new post sends an empty id.
     */
    private ActivityList.ActivityListItem item;//编辑的活动
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_activity);
        ViewUtils.inject(this);
        radioGroup.setOnCheckedChangeListener(this);
        // Gives -1 both when the extra is missing and when it was stored as another type;
        // MyActivityItemAdapter's edit button sets it.
        int id=getIntent().getIntExtra("id",-1);
        if(id!=-1){
            topBarTitle.setText("活动编辑");
            // lng and lat are still empty strings here. The form stays blank until this callback
            // runs, and after a failure it stays blank with item null, so a send from it carries
            // an empty id.
            HappyAdapter.getService().getActivityDetail(id,lng, lat,new Callback<ActivityDetail.ActivityDetailModel>(){
                @Override
                public void success(ActivityDetail.ActivityDetailModel activityDetailModel, Response response) {
                    item=activityDetailModel.getActivity();
                    setView();
                }

                @Override
                public void failure(RetrofitError error) {
                    error.printStackTrace();
                }
            });
        }else {
            topBarTitle.setText("活动发布");
            setView();
        }
    }

    private void setView(){
        // item is set only in edit mode, so in publish mode nothing is filled. Restoring province,
        // city and district lets a resend keep the old address without reopening SelectAddress;
        // the address label, sex buttons and picture are not restored.
        if(item!=null){
            province=item.getProvince();
            city=item.getCity();
            dis=item.getDistrict();
            title.setText(item.getTitle());
            needNum.setText(item.getNum_people() + "");
            // Times go through TimeConvert into the same labels that parseTime reads back on send.
            startTime.setText(TimeConvert.timestampToString(Integer.valueOf(item.getActivity_start_time())));
            endTime.setText(TimeConvert.timestampToString(Integer.valueOf(item.getActivity_end_time())));
            signStart.setText(TimeConvert.timestampToString(Integer.valueOf(item.getSign_start_time())));
            signEnd.setText(TimeConvert.timestampToString(Integer.valueOf(item.getSign_end_time())));
            addr.setText(item.getAddr());
            content.setText(item.getContent());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @OnClick({R.id.start_time,R.id.end_time,R.id.send,R.id.top_bar_back,R.id.select_image,R.id.select_address,R.id.sign_end_time,R.id.sign_start_time,R.id.map})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.start_time:
                showDateTimePickerDialog(v);
                break;
            case R.id.end_time:
                showDateTimePickerDialog(v);
                break;
            case R.id.send:
                // A logged-in user with a non-empty token is required before any field is checked.
                if(AppConfig.user!=null&&!AppConfig.user.getUser_token().equals("")){
                    // A time label still showing its placeholder counts as unset, so these strings
                    // must match the initial texts in the layout. Content, the picture and the
                    // SelectAddress choice are not required.
                    if(title.getText().toString().trim().equals("")||needNum.getText().toString().trim().equals("")||startTime.getText().toString().trim().equals("请选择开始时间")||endTime.getText().toString().trim().equals("请选择结束时间")||signStart.getText().toString().trim().equals("请选择开始时间")||signEnd.getText().toString().trim().equals("请选择结束时间")||addr.getText().toString().trim().equals("")){
                        MyToast.showToast(this, "请填写正确格式");
                    }else{
                        uploadPicture();
                    }
                }else{
                    MyToast.showToast(this, "请先登录");
                }
                break;
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.select_image:
                // Gallery pick; its result returns as PHOTO_REQUEST_GALLERY and goes on to the
                // crop step.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                break;
            case R.id.select_address:
                startActivityForResult(new Intent(this, SelectAddress.class), REQUEST_ADDRESS);
                break;
            case R.id.sign_start_time:
                showDateTimePickerDialog(v);
                break;
            case R.id.sign_end_time:
                showDateTimePickerDialog(v);
                break;
            default:
                break;
        }
    }

    private void showDateTimePickerDialog(final View v) {
        // Opens at 1 January 2015 (month 0 is January in DatePickerDialog), then a 24-hour time
        // dialog starting at 12:00.
        new DatePickerDialog(SendActivity.this,
                AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        final Calendar calendar = Calendar.getInstance();
                        // The calendar starts at the current moment, so its seconds and
                        // milliseconds stay from now; the format below drops them.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        new TimePickerDialog(SendActivity.this,
                                AlertDialog.THEME_HOLO_LIGHT,
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        calendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
                                        calendar.set(Calendar.MINUTE,minute);
                                        // The clicked view decides which label gets the text, e.g.
                                        // "2015-01-01 12:00"; this pattern must match the one
                                        // parseTime uses.
                                        switch (v.getId()){
                                            case R.id.start_time:
                                                startTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(
                                                        calendar.getTimeInMillis())));
                                                break;
                                            case R.id.end_time:
                                                endTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(
                                                        calendar.getTimeInMillis())));
                                                break;
                                            case R.id.sign_start_time:
                                                signStart.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(
                                                        calendar.getTimeInMillis())));
                                                break;
                                            case R.id.sign_end_time:
                                                signEnd.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(
                                                        calendar.getTimeInMillis())));
                                                break;
                                            default:
                                                break;
                                        }

                                    }
                                },
                                12, 0,
                                true).show();
                    }
                },
                2015, 0, 1).show();

    }

    private void send(int pictureId,final Dialog dialog){
        // The token fills the first two parameters. The id is "" for a new post or the edited
        // item's id. Times are turned into strings of seconds by parseTime, and pictureId is 0
        // when no picture id came back from the upload.
        HappyAdapter.getService().addActivity(AppConfig.user.getUser_token(), AppConfig.user.getUser_token(), item==null?"":item.getId()+"", title.getText().toString().trim(), parseTime(signStart.getText().toString()), parseTime(signEnd.getText().toString()),parseTime(startTime.getText().toString()), parseTime(endTime.getText().toString()), sex, needNum.getText().toString().trim(), lng, lat, province, city, dis, addr.getText().toString().trim(), content.getText().toString(),pictureId+"", new Callback<BaseModel>() {
            @Override
            public void success(BaseModel baseModel, Response response) {
                MyToast.showToast(SendActivity.this, baseModel.getInfo());
                // The loading dialog from uploadPicture is dismissed on both outcomes; the screen
                // closes only on code "200", so any other answer leaves the form open for another
                // try.
                dialog.dismiss();
                if(baseModel.getCode().equals("200")){
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                dialog.dismiss();
                MyToast.showToast(SendActivity.this,"网络或服务器错误");
            }
        });
    }

    private void uploadPicture(){
        TypedFile typedFile=null;
        File imageFile=null;
        // Without a chosen photo, or when it cannot be saved, typedFile stays null and the upload
        // request is still made.
        if(photo!=null){
            try {
                imageFile =saveFile(photo,getPhotoFileName());
                typedFile=new TypedFile("image/jpg",imageFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The loading dialog is handed on to send, which dismisses it when the publish request
        // ends.
        View view= LayoutInflater.from(this).inflate(R.layout.dialog_circle_loading,null,false);
        final MyDialog dialog=new MyDialog(this,"正在上传数据",view);
        dialog.show();
        HappyAdapter.getService().uploadPicture(AppConfig.user.getUser_token(),typedFile,new Callback<UploadPicture>() {
            @Override
            public void success(UploadPicture uploadPicture, Response response) {
                // Both callbacks lead to send, so the activity is posted even when the picture is
                // not stored; only a "200" answer passes the server's picture id.
                if(uploadPicture.getCode().equals("200")){
                    send(uploadPicture.getData().getId(),dialog);
                }else {
                    // A rejected picture publishes without one, as a failed upload does.
                    send(0,dialog);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                send(0,dialog);
                // This toast appears while send is still in progress, so the user may see this
                // error and then the publish result.
                MyToast.showToast(SendActivity.this, "网络或服务器错误");
            }
        });
    }

    /**
     * @param time
     * 年-月-日 时:分
     * @return
     * 时间戳
     */
    private String parseTime(String time){
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // On a parse failure date stays at the current time, so the current moment is sent.
        Date date=new Date();
        try {
            // trailing seconds, if present, are ignored by the parser
            date=dateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The millisecond value is cut to its first ten digits to give seconds: "2015-01-01 12:00"
        // in a UTC+8 zone parses to 1420084800000 and is sent as "1420084800". This holds while
        // the millisecond value has 13 digits.
        return String.valueOf(date.getTime()).substring(0,10);
    }

    /**
     * Writes a JPEG at quality 80 into a LorriTix folder on external storage. mkdir creates only
     * that last folder level.
     */
    public File saveFile(Bitmap bm, String fileName) throws IOException {
        String path = Environment.getExternalStorageDirectory() + "/LorriTix";
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        // The name from getPhotoFileName changes each second, so two saves within the same second
        // write the same file.
        File myCaptureFile = new File(path + "/" + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(myCaptureFile));
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
        return myCaptureFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch acts only when data is non-null; resultCode is not consulted.
        switch (requestCode) {
            case PHOTO_REQUEST_GALLERY:
                if(data != null){
                    // The picked image goes straight to the crop step with a requested output of
                    // 150 by 100.
                    startPhotoZoom(data.getData(),150,100);
                }
                break;
            case PHOTO_REQUEST_CUT:
                if(data!=null){
                    setPicToView(data);
                }
                break;
            case REQUEST_ADDRESS:
                if(data!=null){
                    // SelectAddress returns ids under these keys and a display name for the label.
                    province=data.getStringExtra("provinceId");
                    city=data.getStringExtra("cityId");
                    dis=data.getStringExtra("districtId");
                    tv_address.setText(data.getStringExtra("name"));
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 得到裁切大小
     */
    private void startPhotoZoom(Uri uri,int x,int y) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // return-data asks the crop activity to put the bitmap itself in the result extras under
        // "data", where setPicToView reads it.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX",x);
        intent.putExtra("outputY",y);
        intent.putExtra("return-data",true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 设置图片
     */
    private void setPicToView(Intent picdata) {
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            // The cropped bitmap becomes photo, the one uploadPicture saves; the preview image is
            // shown only once a picture exists.
            photo = bundle.getParcelable("data");
            drawable = new BitmapDrawable(getResources(), photo);
            image.setVisibility(View.VISIBLE);
            image.setImageDrawable(drawable);
        }
    }

    /**
     * 得到照片名
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps radio1, radio2 and radio3 to 0, 1 and 2; any other id leaves sex unchanged.
        switch (checkedId){
            case R.id.radio1:
                sex=0;
                break;
            case R.id.radio2:
                sex=1;
                break;
            case R.id.radio3:
                sex=2;
                break;
        }
    }
}
