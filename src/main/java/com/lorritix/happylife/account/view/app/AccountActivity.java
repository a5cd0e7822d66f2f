/*
 * Shows and edits the signed-in user's profile. It fetches the account from the server with the
 * stored user token in onCreate and again on every onStart. A reply coded "200" replaces the model
 * field, the saved user and AppConfig.user before setView fills the labels. Tapping a row opens an
 * editor activity seeded from the model or from the current label text. The avatar row instead
 * runs a camera or gallery pick, then a square crop, then a JPEG upload whose success triggers a
 * fresh fetch.
 */
package com.lorritix.happylife.account.view.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.app.ChangeCommunity;
import com.lorritix.happylife.account.app.ChangeDistrict;
import com.lorritix.happylife.account.app.ChangeJob;
import com.lorritix.happylife.account.app.ChangeNickName;
import com.lorritix.happylife.account.app.ChangeSex;
import com.lorritix.happylife.account.app.ChangeSignature;
import com.lorritix.happylife.account.bean.User;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.oldfiles.stub.CircleImageView;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.SharePreferenTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * 个人信息
 */
public class AccountActivity extends BaseActivity {
    /**
     * These fields are filled by ViewUtils.inject in onCreate from the ids in their annotations,
     * so they are null until that call and any code touching them must run after it.
     */
    @ViewInject(R.id.top_bar_back)
	private ImageView back;
    @ViewInject(R.id.profile)
    private CircleImageView profile;
    @ViewInject(R.id.account)
    private TextView account;
    @ViewInject(R.id.nick_name)
    private TextView nickName;
    @ViewInject(R.id.xiaoqu)
    private TextView xiaoqu;
    @ViewInject(R.id.signature)
    private TextView signature;
    @ViewInject(R.id.sex)
    private TextView sex;
    @ViewInject(R.id.district)
    private TextView district;
    @ViewInject(R.id.job)
    private TextView job;
    @ViewInject(R.id.top_bar_title)
    private TextView title;

    /**
     * Null until the first fetch answers with code "200"; the click handlers that read it do
     * nothing until then.
     */
    private AccountModel model;

    /**
     * Request codes that onActivityResult uses to tell the three photo steps apart; any other code
     * falls to its default branch, which refetches the account.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * Built once per activity instance, so its timestamped name is fixed at construction, and
     * every camera capture in this instance writes to and is read back from this same file.
     */
    File tempFile = new File(Environment.getExternalStorageDirectory()+"/AppFiles", getPhotoFileName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account);
        // Must run after setContentView, because the injected views are looked up in that layout;
        // the title below would still be null otherwise.
        ViewUtils.inject(this);
        title.setText("个人信息");
        // Starts the first fetch; onStart fetches again, so two requests can be in flight when the
        // screen first opens.
        getData();
    }

    /**
     * Applies the reply only when its code is "200"; other codes and network failures leave the
     * screen and model untouched. AppConfig.user must already be set, since its token is read
     * before the request is sent.
     */
    private void getData(){
        HappyAdapter.getService().myAccount(AppConfig.user.getUser_token(), new Callback<AccountModel>() {
            @Override
            public void success(AccountModel accountModel, Response response) {
                if(accountModel.getCode().equals("200")){
                    model = accountModel;
                    // The user is saved first and AppConfig.user is then reloaded from that
                    // storage, rather than assigned straight from the reply.
                    SharePreferenTools.saveUser(AccountActivity.this, model.getUser());
                    AppConfig.user =  SharePreferenTools.getUser(AccountActivity.this);
                    // setView reads model, so model has to be assigned before this call.
                    setView();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Fills every label from model, so it relies on getData having set it. The avatar path from
     * the server is appended to BASE_API to form the image URL.
     */
    private void setView(){
        Picasso.with(this).load(AppConfig.BASE_API + model.getUser().getAvatar128()).into(profile);
        account.setText(model.getUser().getMobile());
        nickName.setText(model.getUser().getNickname());
        xiaoqu.setText(model.getUser().getXiaoqu_id());
        signature.setText(model.getUser().getSignature());
        // Joins province, city and district with dashes, e.g. province "A", city "B" and district
        // "C" give "A-B-C".
        district.setText(new StringBuilder().append(model.getUser().getPos_province()).append("-").append(model.getUser().getPos_city()).append("-").append(model.getUser().getPos_district()).toString());
        // Sex code 0 shows the undisclosed label, 1 shows male, and any other value shows female.
        if(model.getUser().getSex()==0){
            sex.setText("保密");
        }else if(model.getUser().getSex()==1){
            sex.setText("男");
        }else{
            sex.setText("女");
        }
        // The job label comes from the content of the first expanded field; a null content shows
        // as an empty string.
        FieldContent fieldContent = model.getExpand().getFields().get(0).getField_content();
        job.setText(fieldContent==null?"":fieldContent.getField_data());
    }

    /**
     * Bound by ViewUtils.inject to the back arrow through the annotation; only that id is handled.
     */
    @OnClick({R.id.top_bar_back})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.top_bar_back:
                finish();
                break;
        }
    }

    /**
     * Offers two avatar sources in a dialog; each button dismisses it and starts an activity whose
     * result arrives in onActivityResult under its own request code.
     */
    public void clickProfile(View view){
        View dialogView = LayoutInflater.from(AccountActivity.this).inflate(R.layout.dialog_edit_profile, null, false);
        Button capture = (Button) dialogView.findViewById(R.id.capture);
        Button pick = (Button) dialogView.findViewById(R.id.pick);
        final MyDialog dialog = new MyDialog(AccountActivity.this, "编辑头像", dialogView, "取消",null, null, null);
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image to tempFile, which PHOTO_REQUEST_TAKEPHOTO
                // later reads back; its folder must be there for the camera to write into.
                tempFile.getParentFile().mkdirs();
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile));
                startActivityForResult(intentFromCapture, PHOTO_REQUEST_TAKEPHOTO);
            }
        });
        pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // ACTION_PICK over the external images collection returns the chosen image's
                // content URI as the result intent's data, which the gallery branch passes on to
                // cropping.
                Intent intentFromGallery = new Intent(Intent.ACTION_PICK,null);
                intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*"); // 设置文件类型
                startActivityForResult(intentFromGallery, PHOTO_REQUEST_GALLERY);
            }
        });
        dialog.show();
    }

    /**
     * Does nothing until a successful fetch has set model; after that it hands the current
     * nickname to the editor.
     */
    public void clickNickname(View view){
        if (model == null) return;
        Intent intent = new Intent(AccountActivity.this, ChangeNickName.class);
        intent.putExtra("nickname", model.getUser().getNickname());
        startActivity(intent);
    }

    public void clickQrcode(View view){
        if (model == null) return;
        // Builds a card dialog from model: the avatar, the nickname, province and city joined with
        // no separator, a sex icon and a QR image.
        View qrcodeView = LayoutInflater.from(AccountActivity.this).inflate(R.layout.dialog_show_my_qrcode,null,false);
        ImageView qrcode = (ImageView) qrcodeView.findViewById(R.id.qrcode);
        ImageView profile = (ImageView) qrcodeView.findViewById(R.id.image);
        TextView name = (TextView) qrcodeView.findViewById(R.id.name);
        TextView district = (TextView) qrcodeView.findViewById(R.id.district);
        ImageView sex_image = (ImageView) qrcodeView.findViewById(R.id.sex_image);
        Picasso.with(this).load(AppConfig.BASE_API + model.getUser().getAvatar128()).into(profile);
        name.setText(model.getUser().getNickname());
        district.setText(model.getUser().getPos_province() + model.getUser().getPos_city());
        // Only code 2 gets the female icon; 0, 1 and any other value show the male icon.
        if(model.getUser().getSex()==1){
            sex_image.setImageResource(R.drawable.icon_man);
        }else if(model.getUser().getSex()==2){
            sex_image.setImageResource(R.drawable.icon_female);
        }else{
            sex_image.setImageResource(R.drawable.icon_man);
        }
        // The QR image URL is built from the current IM user id, e.g. id "42" loads BASE_API +
        // "/appapi/chat/createqr/id/42/type/user.shtml"; a null or empty id falls back to the
        // bundled qrcode drawable.
        String uid = RongIM.getInstance().getRongIMClient().getCurrentUserId();
        if(uid!=null&&!uid.equals(""))
            Picasso.with(this).load(AppConfig.BASE_API + "/appapi/chat/createqr/id/" + uid + "/type/user.shtml").into(qrcode);
        else
            qrcode.setImageResource(R.drawable.qrcode);
        MyDialog qrcodeDialog = new MyDialog(AccountActivity.this, null, qrcodeView, null, null, null, null);
        qrcodeDialog.show();
    }

    /**
     * This editor and the community and signature ones are seeded from the label's current text
     * rather than model, so they open even before the first fetch and send whatever the label
     * shows at that moment.
     */
    public void clickJob(View view){
        Intent intent = new Intent(AccountActivity.this, ChangeJob.class);
        intent.putExtra("job",job.getText().toString());
        startActivity(intent);
    }

    public void clickDistrict(View view){
        // The district editor is opened with no extras.
        Intent intent = new Intent(AccountActivity.this, ChangeDistrict.class);
        startActivity(intent);
    }

    public void clickXiaoqu(View view){
        Intent intent = new Intent(AccountActivity.this, ChangeCommunity.class);
        intent.putExtra("community",xiaoqu.getText().toString());
        startActivity(intent);
    }

    public void clickSignature(View view){
        Intent intent = new Intent(AccountActivity.this, ChangeSignature.class);
        intent.putExtra("signature",signature.getText().toString());
        startActivity(intent);
    }

    public void clickSex(View view){
        if (model == null) return;
        // Passes the raw numeric sex code as an int extra, so the editor receives 0, 1 or whatever
        // value the server sent.
        Intent intent = new Intent(AccountActivity.this, ChangeSex.class);
        intent.putExtra("sex",model.getUser().getSex());
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        // Refetching here reloads values from the server each time the activity becomes visible
        // again, such as after an editor activity closes.
        super.onStart();
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:
                // No data check here because the image is read from tempFile, not from the intent;
                // a cancelled camera wrote nothing there.
                if (resultCode == RESULT_OK)
                    startPhotoZoom(Uri.fromFile(tempFile), 150);
                break;
            // The gallery branch proceeds whenever an intent came back, without reading
            // resultCode, and passes the picked URI on to cropping.
            case PHOTO_REQUEST_GALLERY:
                if (data != null)
                    startPhotoZoom(data.getData(), 150);
                break;
            // The crop result carries the bitmap in its extras, because startPhotoZoom asked for
            // return-data.
            case PHOTO_REQUEST_CUT:
                if (data != null)
                    setPicToView(data);
                break;
            // Any other request code refetches the account.
            default:
                getData();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks a crop activity for a square 1:1 result scaled to size by size pixels (150 by 150 from
     * both callers). With return-data the bitmap comes back inline in the result rather than as a
     * file, under PHOTO_REQUEST_CUT.
     */
    private void startPhotoZoom(Uri uri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Takes the cropped bitmap from the "data" extra, writes it as a new timestamped JPEG and
     * uploads it with the user token, showing a loading dialog until the request answers. A
     * missing extras bundle does nothing; an IOException while saving is printed and no upload
     * starts.
     */
    private void setPicToView(Intent picdata) {
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            Bitmap photo = bundle.getParcelable("data");
            File Imagefile;
            try {
                // A new name is taken from the clock at this moment, not reused from tempFile.
                Imagefile = saveFile(photo, getPhotoFileName());
                TypedFile typedFile = new TypedFile("image/jpg", Imagefile);
                View loadView = LayoutInflater.from(AccountActivity.this).inflate(R.layout.dialog_circle_loading, null, false);
                final MyDialog dialog = new MyDialog(AccountActivity.this, "正在上传", loadView);
                dialog.show();
                HappyAdapter.getService().uploadAvatar(AppConfig.user.getUser_token(), typedFile,new Callback<BaseModel>() {
                    @Override
                    public void success(BaseModel baseModel, Response response) {
                        // The server's info text is shown for success and error codes alike; only
                        // "200" flags a refresh and refetches, so that the new avatar appears.
                        MyToast.showToast(AccountActivity.this,baseModel.getInfo());
                        dialog.dismiss();
                        if(baseModel.getCode().equals("200")) {
                            AppConfig.needRefresh=true;
                            getData();
                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                        // Both callbacks dismiss the dialog, so the loading indicator closes
                        // whatever the outcome.
                        dialog.dismiss();
                        MyToast.showToast(AccountActivity.this,"网络或服务器错误");
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 以当前时间产生文件名
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted IMG is literal text, so a name is IMG_, eight date digits, an underscore, six
        // time digits and .jpg; HH is 24-hour, so 2:05:09 pm gives 140509. Names resolve to the
        // second, so two calls within the same second return the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    // 保存文件到指定路径
    public File saveFile(Bitmap bm, String fileName) throws IOException {
        // mkdir creates only the last folder, so this relies on the external storage root already
        // existing.
        String path = Environment.getExternalStorageDirectory()+"/AppFiles";
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(path + "/" + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(myCaptureFile));
        // Quality 80 on the 0 to 100 scale; the stream is flushed and closed before the file is
        // returned, so the upload reads the complete data.
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
        return myCaptureFile;
    }

    /**
     * Gson shape of the account reply: BaseModel's code and info plus the user and an expand
     * block, both read by getData and setView.
     */
    public class AccountModel extends BaseModel{
        @Expose
        @SerializedName("user")
        private User user;
        @Expose
        @SerializedName("expand")
        private Expand expand;

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public Expand getExpand() {
            return expand;
        }

        public void setExpand(Expand expand) {
            this.expand = expand;
        }
    }

    /**
     * Extra profile data; only its fields list is read here, and setView takes element 0 of it as
     * the job field.
     */
    public class Expand{
        @Expose
        @SerializedName("fields")
        private List<Fields> fields;
        @Expose
        @SerializedName("createTime")
        private String createTime;
        @Expose
        @SerializedName("id")
        private int id;
        @Expose
        @SerializedName("profile_name")
        private String profile_name;
        @Expose
        @SerializedName("sort")
        private String sort;
        @Expose
        @SerializedName("status")
        private int status;
        @Expose
        @SerializedName("visiable")
        private int visiable;

        public List<Fields> getFields() {
            return fields;
        }

        public void setFields(List<Fields> fields) {
            this.fields = fields;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getProfile_name() {
            return profile_name;
        }

        public void setProfile_name(String profile_name) {
            this.profile_name = profile_name;
        }

        public String getSort() {
            return sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getVisiable() {
            return visiable;
        }

        public void setVisiable(int visiable) {
            this.visiable = visiable;
        }
    }

    /**
     * One entry of the expand list; its field_content may be null, which setView shows as an empty
     * job label.
     */
    public class Fields{
        @Expose
        @SerializedName("child_form_type")
        private String child_form_type;
        @Expose
        @SerializedName("id")
        private int id;
        @Expose
        @SerializedName("field_name")
        private String field_name;
        @Expose
        @SerializedName("field_content")
        private FieldContent field_content;
        @Expose
        @SerializedName("form_type")
        private String form_type;

        public FieldContent getField_content() {
            return field_content;
        }

        public void setField_content(FieldContent field_content) {
            this.field_content = field_content;
        }

        public String getChild_form_type() {
            return child_form_type;
        }

        public void setChild_form_type(String child_form_type) {
            this.child_form_type = child_form_type;
        }

        public String getField_name() {
            return field_name;
        }

        public void setField_name(String field_name) {
            this.field_name = field_name;
        }

        public String getForm_type() {
            return form_type;
        }

        public void setForm_type(String form_type) {
            this.form_type = form_type;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * Wraps one stored value; field_data is the text setView puts in the job label.
     */
    public class FieldContent{
        @Expose
        @SerializedName("field_data")
        private String field_data;

        public String getField_data() {
            return field_data;
        }

        public void setField_data(String field_data) {
            this.field_data = field_data;
        }
    }
}
