/*
 * Shows the signed-in user's profile and lets the user change it. getData asks the server for the
 * account by user token; on code "200" it keeps the response, stores the user in preferences,
 * reloads AppConfig.user from there and fills the views through setView. It runs from onCreate and
 * again on every onStart, so edits made on the Change* screens appear when this screen returns. A
 * new avatar passes through a chain of results: clickProfile opens the camera or the gallery,
 * onActivityResult sends the image to the system cropper, and setPicToView saves the cropped
 * bitmap as a JPEG, uploads it and then calls getData again.
 */
package com.lorritix.happylife.account.app;

import android.app.Activity;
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
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.account.net.model.User;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.oldfiles.stub.CircleImageView;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.SharePreferenTools;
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

public class AccountActivity extends Activity implements View.OnClickListener {
	private ImageView back;
	private TextView title;
	private TextView account;
	private TextView nickName;
	private TextView xiaoqu;
	private TextView signature;
	private TextView district;
	private TextView sex;
	private TextView job;
	private CircleImageView profile;
	/**
	 * This stays null until the first successful getData. clickNickname, clickQrcode and clickSex
	 * return early while it is null.
	 */
	private com.lorritix.happylife.account.view.app.AccountActivity.AccountModel model;

	/**
	 * These three request codes let onActivityResult tell camera, gallery and crop results apart.
	 * Any other request code falls to the default branch, which reloads the profile.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * The file name is fixed once, when the activity is constructed, so every photo taken during
	 * this instance's life is written to the same path under the LorriTix folder.
	 */
	File tempFile = new File(Environment.getExternalStorageDirectory() + "/LorriTix", getPhotoFileName());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		back = (ImageView) findViewById(R.id.top_bar_back);
		title = (TextView) findViewById(R.id.top_bar_title);
		back.setOnClickListener(this);
		title.setText("个人信息");
		profile = (CircleImageView) findViewById(R.id.profile);
		nickName = (TextView) findViewById(R.id.nick_name);
		account = (TextView) findViewById(R.id.account);
		job = (TextView) findViewById(R.id.job);
		district = (TextView) findViewById(R.id.district);
		xiaoqu = (TextView) findViewById(R.id.xiaoqu);
		signature = (TextView) findViewById(R.id.signature);
		sex = (TextView) findViewById(R.id.sex);
		getData();
	}

	/**
	 * 拉取个人数据
	 */
	private void getData() {
		// Results come back asynchronously, and success also touches views through setView.
		HappyAdapter.getService().myAccount(AppConfig.user.getUser_token(), new Callback<com.lorritix.happylife.account.view.app.AccountActivity.AccountModel>() {
			@Override
			public void success(com.lorritix.happylife.account.view.app.AccountActivity.AccountModel accountModel, Response response) {
				// Only code "200" is treated as success. Any other code leaves the model and the
				// views as they were and shows no message.
				if(accountModel.getCode().equals("200")) {
					model = accountModel;
					// The user is saved to preferences first, and the global user is then read
					// back from there, so both hold the same copy.
					SharePreferenTools.saveUser(AccountActivity.this,AccountActivity.this.model.getUser());
					AppConfig.user=SharePreferenTools.getUser(AccountActivity.this);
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
	 * 更新个人信息
	 */
	private void setView() {
		Picasso.with(this).load(AppConfig.BASE_API+model.getUser().getAvatar128()).into(profile);
		account.setText(model.getUser().getMobile());
		nickName.setText(model.getUser().getNickname());
		xiaoqu.setText(model.getUser().getXiaoqu_id());
		signature.setText(model.getUser().getSignature());
		// Province, city and district are joined with "-", so the values A, B and C show as
		// "A-B-C".
		district.setText(model.getUser().getPos_province() + "-" + model.getUser().getPos_city() + "-" + model.getUser().getPos_district());
		// Sex 0 and 1 have their own labels, and every other value shows the third label.
		sex.setText(model.getUser().getSex() == 0 ? "保密" : model.getUser().getSex() == 1 ? "男" : "女");
		// The job is taken from the first entry of the expand fields. Empty field content shows an
		// empty job.
		com.lorritix.happylife.account.view.app.AccountActivity.FieldContent fieldContent=model.getExpand().getFields().get(0).getField_content();
		job.setText(fieldContent==null?"" : fieldContent.getField_data());
	}

	@Override
	public void onClick(View view) {
		// Only the back button is registered with this listener in onCreate.
		switch (view.getId()) {
			case R.id.top_bar_back:
				finish();
				break;
		}
	}

	/**
	 * 编辑头像
	 */
	public void clickProfile(View view) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_profile, null, false);
		Button capture = (Button) contentView.findViewById(R.id.capture);
		Button pick = (Button) contentView.findViewById(R.id.pick);
		final MyDialog dialog = new MyDialog(this, "编辑头像", contentView, "取消", null, null, null);
		capture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// 调用系统的拍照功能
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera cannot write into a folder that is not there yet.
				tempFile.getParentFile().mkdirs();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
			}
		});

		pick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			}
		});
		dialog.show();
	}

	/**
	 * 编辑昵称
	 */
	public void clickNickname(View view) {
		// Nothing happens until the profile has loaded, because the nickname is read from the
		// model.
		if (model == null) return;
		Intent intent = new Intent(this, ChangeNickName.class);
		intent.putExtra("nickname", model.getUser().getNickname());
		startActivity(intent);
	}

	/**
	 * 查看二维码
	 */
	public void clickQrcode(View view) {
		if (model == null) return;
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_show_my_qrcode, null, false);
		ImageView qrcode = (ImageView) contentView.findViewById(R.id.qrcode);
		ImageView profile = (ImageView) contentView.findViewById(R.id.image);
		TextView name = (TextView) contentView.findViewById(R.id.name);
		TextView district = (TextView) contentView.findViewById(R.id.district);
		ImageView sexImage = (ImageView) contentView.findViewById(R.id.sex_image);
		Picasso.with(this).load(AppConfig.BASE_API + model.getUser().getAvatar128()).into(profile);
		name.setText(model.getUser().getNickname());
		// Unlike setView, this view joins province and city with no separator.
		district.setText(model.getUser().getPos_province() + model.getUser().getPos_city());
		// Sex 2 gets the female icon. Sex 1 and every other value get the male icon.
		if (model.getUser().getSex() == 1) {
			sexImage.setImageResource(R.drawable.icon_man);
		} else if (model.getUser().getSex() == 2) {
			sexImage.setImageResource(R.drawable.icon_female);
		} else {
			sexImage.setImageResource(R.drawable.icon_man);
		}
		// With no current chat user id, whether null or empty, a bundled QR image is shown.
		// Otherwise the QR code is loaded from a server URL built from that id.
		String id=RongIM.getInstance().getRongIMClient().getCurrentUserId();
		if(id==null||id.equals("")){
			qrcode.setImageResource(R.drawable.qrcode);
		}else{
			Picasso.with(this).load(AppConfig.BASE_API + "/appapi/chat/createqr/id/" + id + "/type/user.shtml").into(qrcode);
		}
		new MyDialog(this, null, contentView, null, null, null, null).show();
	}

	/**
	 * 修改职业
	 */
	public void clickJob(View view) {
		Intent intent = new Intent(this, ChangeJob.class);
		// The edit screen receives whatever the job view currently shows, which is the layout's
		// own text if the profile has not loaded yet.
		intent.putExtra("job", job.getText().toString());
		startActivity(intent);
	}

	/**
	 * 修改地区
	 */
	public void clickDistrict(View view) {
		startActivity(new Intent(this, ChangeDistrict.class));
	}

	/**
	 * 修改小区
	 */
	public void clickXiaoqu(View view) {
		Intent intent = new Intent(this, ChangeCommunity.class);
		// As with the job, the current text of the view is passed on rather than a value from the
		// model.
		intent.putExtra("community", xiaoqu.getText().toString());
		startActivity(intent);
	}

	public void clickSignature(View view) {
		Intent intent = new Intent(this, ChangeSignature.class);
		intent.putExtra("signature", signature.getText().toString());
		startActivity(intent);
	}

	public void clickSex(View view) {
		if (model == null) return;
		Intent intent = new Intent(this, ChangeSex.class);
		intent.putExtra("sex", model.getUser().getSex());
		startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The profile is reloaded whenever the screen comes back into view. On a first launch this
		// request follows right after the one made in onCreate.
		getData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on requestCode (and, for the camera, its result). Each step of the chain runs in
		// turn: capture or pick, then crop, then upload.
		switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用
				// The camera wrote its output to tempFile through EXTRA_OUTPUT, so the file is
				// read back instead of the data intent; a cancelled camera wrote nothing.
				if (resultCode == RESULT_OK)
					startPhotoZoom(Uri.fromFile(tempFile), 150);
				// The crop step that follows is given a size of 150, so the avatar comes out
				// 150×150.
				break;
			case PHOTO_REQUEST_GALLERY:// 当选择从本地获取图片时
				// 做非空判断，当我们觉得不满意想重新剪裁的时候便不会报异常，下同
				if (data != null)
					startPhotoZoom(data.getData(), 150);
				break;
			case PHOTO_REQUEST_CUT:// 返回的结果
				if (data != null)
					setPicToView(data);
				break;
			default:
				// Any result not belonging to the avatar chain triggers a profile reload.
				getData();
				break;
		}
		// The superclass handler is called after this class's own handling, for every request
		// code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 */
	private void startPhotoZoom(Uri uri, int size) {
		// The cropper is asked for a square output, with aspect 1:1 and outputX and outputY both
		// set to size. Because return-data is true, the cropped bitmap comes back in the result
		// extras under "data", which is where setPicToView reads it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 保存裁剪之后的图片数据,并上传
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The key "data" matches the return-data request made in startPhotoZoom.
			Bitmap photo = extras.getParcelable("data");
			try {
				// Each upload saves the bitmap under a fresh timestamped name rather than under
				// tempFile's name.
				File Imagefile = saveFile(photo, getPhotoFileName());

				TypedFile typedFile = new TypedFile("image/jpg", Imagefile);
				View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_circle_loading, null, false);
				final MyDialog dialog = new MyDialog(this, "正在上传", contentView);
				dialog.show();
				// The loading dialog is dismissed on both success and failure, so it closes
				// whatever the server answers.
				HappyAdapter.getService().uploadAvatar(AppConfig.user.getUser_token(), typedFile, new Callback<BaseModel>() {
					@Override
					public void success(BaseModel baseModel, Response response) {
						// The server's info message is shown whatever the code, but only code
						// "200" refreshes the profile to show the new avatar.
						MyToast.showToast(AccountActivity.this, baseModel.getInfo());
						dialog.dismiss();
						if(baseModel.getCode().equals("200")){
							getData();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						error.printStackTrace();
						dialog.dismiss();
						MyToast.showToast(AccountActivity.this, "网络或服务器错误");
					}
				});

			} catch (IOException e) {
				// If saving fails, the upload is abandoned. The loading dialog has not been shown
				// at that point, so there is nothing to dismiss.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 使用系统当前日期加以调整作为照片的名称
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal, followed by the date and the time to the second, and ".jpg"
		// is added. Two calls within the same second produce the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 保存图片到sd卡中
	 */
	public File saveFile(Bitmap bm, String fileName) throws IOException {
		String path = Environment.getExternalStorageDirectory() + "/LorriTix";
		File dirFile = new File(path);
		// mkdir creates only the last folder level, which here sits directly under the external
		// storage root.
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(path, fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		// The bitmap is written as JPEG at quality 80. The stream is flushed and closed before the
		// file is returned, so the upload reads the complete image.
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();

		return myCaptureFile;
	}

	public class Fields {

		@Expose
		@SerializedName("field_content")
		private FieldContent field_content;
		@Expose
		@SerializedName("child_form_type")
		private String child_form_type;
		@Expose
		@SerializedName("field_name")
		private String field_name;
		@Expose
		@SerializedName("form_type")
		private String form_type;
		@Expose
		@SerializedName("id")
		private int id;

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
	 * Wraps the single field_data string of a field's content.
	 */
	public class FieldContent {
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

	/**
	 * Adds the user and the expand block on top of BaseModel, which supplies the code and info
	 * that the callbacks read.
	 */
	public class AccountModel extends BaseModel {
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
	 * The expand block of the account response. Its fields list is where the first entry's content
	 * holds the job text.
	 */
	public class Expand {

		@Expose
		@SerializedName("createTime")
		private String createTime;
		@Expose
		@SerializedName("visiable")
		private int visiable;
		@Expose
		@SerializedName("fields")
		private List<Fields> fields;
		@Expose
		@SerializedName("status")
		private int status;
		@Expose
		@SerializedName("sort")
		private String sort;
		@Expose
		@SerializedName("profile_name")
		private String profile_name;
		@Expose
		@SerializedName("id")
		private int id;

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


}
