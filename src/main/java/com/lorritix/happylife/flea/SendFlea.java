/*
 * An activity that gathers the details of a second-hand item listing and posts them to the server.
 * onCreate binds the views, and onClick handles every tap. Category and address come back from
 * child activities through onActivityResult, keyed by the request-code constants. Dialogs set the
 * condition (newOut) and the buy date (buyTimeStamp). The photo popup starts the camera or the
 * gallery, and each image is uploaded as soon as it arrives, with the returned id kept in
 * pictureId for the final post. Send checks the fields in a fixed order, calls addFlea, and closes
 * the activity only when the server answers code "200".
 */
package com.lorritix.happylife.flea;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.fileSystem.FileUtils;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.net.model.UploadPicture;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.TimeConvert;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.sql.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class SendFlea extends BaseActivity {
	@ViewInject(R.id.top_bar_title)
	private TextView title;
	@ViewInject(R.id.top_bar_back)
	private ImageView back;
	@ViewInject(R.id.capture)
	private FrameLayout capture;
	@ViewInject(R.id.image1)
	private ImageView selectedImage;
	@ViewInject(R.id.new_out)
	private FrameLayout newOutLayout;
	@ViewInject(R.id.select_type)
	private FrameLayout selectType;
	@ViewInject(R.id.select_date)
	private FrameLayout selectDate;
	@ViewInject(R.id.my_address)
	private RelativeLayout myAddress;
	private EditText etTitle;
	private EditText etPhone;
	private EditText etPrice;
	private EditText etContent;
	private EditText etAds;
	private EditText etAddress;
	private TextView tvTime;
	private TextView tvAddress;
	private TextView tvNew;
	private TextView tvCate;
	private Button send;
	/**
	 * Stays -1 until an upload callback gets code "200", and is posted as whatever value it holds
	 * then.
	 */
	private int pictureId=-1;//图片资源的ID
	/**
	 * 0 means no category chosen yet, and send refuses it; the SELECT_TYPE result overwrites it.
	 */
	private int type=0;//宝贝类别id
	/**
	 * 0 means not chosen and blocks send; the condition dialog sets 1 to 10.
	 */
	private int newOut=0;//宝贝的新旧成色，1-10
	/**
	 * These three ids are filled only by the SELECT_ADDRESS result and stay null until then;
	 * addFlea receives them as they are.
	 */
	private String provinceId;//省级id
	private String cityId; //市级id
	private String districtId; //区级id
	/**
	 * Empty until a date is picked in the date dialog.
	 */
	private String buyTimeStamp="";
	//上下文引用
	private Context mContext;
	/**
	 * Request codes that onActivityResult switches on, so each one must stay distinct.
	 */
	private static final int TAKE_PICTURE = 123;
	private static final int PICK_PICTURE = 124;
	private static final int SELECT_TYPE = 125;
	private static final int CROP_PICTURE = 126;
	private static final int SELECT_ADDRESS = 127;
	/**
	 * The file name is generated once per activity instance; the camera writes into this file and
	 * the crop step reads it back.
	 */
	private File tempFile = new File(AppConfig.BASE_PATH, FileUtils.genPhotoFileName());
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flea_send);
		// Must follow setContentView so the @ViewInject fields and the @OnClick handler find their
		// views.
		ViewUtils.inject(this); //view注入框架
		mContext=this;
		title.setText("二手物品");

		// These views carry no annotation, so they are looked up by hand; this also has to come
		// after setContentView.
		tvTime= (TextView) findViewById(R.id.tv_time);
		tvNew = (TextView) findViewById(R.id.tv_new);
		tvCate = (TextView) findViewById(R.id.tv_cate);
		etAddress= (EditText) findViewById(R.id.et_address);
		tvAddress= (TextView) findViewById(R.id.tv_address);
		send = (Button) findViewById(R.id.send);

		//初始化各种编辑框
		etTitle = (EditText) findViewById(R.id.title);
		etPhone = (EditText) findViewById(R.id.phone);
		etPrice = (EditText) findViewById(R.id.price);
		etContent = (EditText) findViewById(R.id.content);
		etAds = (EditText) findViewById(R.id.ads);

	}
		
	/**
	 * One handler serves every id listed in the annotation, and the switch separates them.
	 */
	@OnClick({R.id.send,R.id.top_bar_back,R.id.capture,R.id.new_out,R.id.select_type,R.id.select_date,R.id.my_address})
	public void onClick(View button){
		switch (button.getId()) {
			case R.id.top_bar_back:
				//返回操作
				this.finish();
				break;
			case R.id.my_address:
				Intent intent_address=new Intent(SendFlea.this,SelectAddress.class) ;
				startActivityForResult(intent_address, SELECT_ADDRESS);
				break;
			case R.id.select_date:
				DatePickerDialog picker=new DatePickerDialog(SendFlea.this,DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
										  int dayOfMonth) {
						// The java.sql.Date constructor takes years since 1900 and a 0-based
						// month. For example, picking 5 March 2016 gives year 2016 and monthOfYear
						// 2, so Date(116, 2, 5), whose toString is "2016-03-05". That matches the
						// "yyyy-MM-dd" pattern passed to timeStringToTime10.
						Date date=new Date(year-1900, monthOfYear, dayOfMonth);
						buyTimeStamp=TimeConvert.timeStringToTime10(date.toString(), "yyyy-MM-dd");
						MyLog.d("", "购买时间："+date.toString()+"\t"+buyTimeStamp);
						tvTime.setText("购买时间\t\t"+date.toString());
					}
				}, 2015, 0,1);
				picker.show();
				break;
			case R.id.select_type://选择物品类型
				Intent intent_cate=new Intent(SendFlea.this,SelectCate1.class);
				startActivityForResult(intent_cate, SELECT_TYPE);
				break;
			case R.id.new_out://选择新旧成色
				String[] NewOldDegree={"1成新","2成新","3成新","4成新","5成新","6成新","7成新","8成新","9成新","全新"};
				new MaterialDialog.Builder(this)
						.items(NewOldDegree)
						.title("新旧成色")
						.theme(Theme.LIGHT)
						.itemsCallback(new MaterialDialog.ListCallback() {
							@Override
							public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
								// which is the 0-based row index, so the last row (index 9) stores
								// 10 and the first stores 1.
								newOut=which+1;
								MyLog.d("", "选择新旧成色 = "+newOut);
								tvNew.setText("新旧成色\t\t"+newOut+"成新");
							}
						}).build().show();
				break;
			case R.id.capture:
				// The constructor shows the popup itself, so no reference is kept.
				new PopupWindows(SendFlea.this, capture);
				break;
			case R.id.send://发布出售宝贝信息
				// The checks run in this order; the first failing field shows a toast and break
				// stops the send. The picture is not among the checks.
				if (etTitle.getText().toString().trim().length()<1) {
					MyToast.showToast(SendFlea.this, "请输入标题");
					break;
				}
				if (etContent.getText().toString().trim().length()<1) {
					MyToast.showToast(SendFlea.this, "请输入宝贝内容");
					break;
				}
				if (etAds.getText().toString().trim().length()<1) {
					MyToast.showToast(SendFlea.this, "请输入广告语");
					break;
				}
				if (type==0) {
					MyToast.showToast(SendFlea.this, "请选择宝贝类别");
					break;
				}
				if (newOut==0) {
					MyToast.showToast(SendFlea.this, "请选择宝贝新旧成色");
					break;
				}
				// Only the label's text is checked here, not buyTimeStamp.
				if (tvTime.getText().toString().trim().length()<1) {
					MyToast.showToast(SendFlea.this, "请选择购买时间");
					break;
				}
				if (etPrice.getText().toString().trim().length()<1) {
					MyToast.showToast(SendFlea.this, "请输入出售价格");
					break;
				}
				// The phone must have at least 4 non-space characters.
				if (etPhone.getText().toString().trim().length()<4) {
					MyToast.showToast(SendFlea.this, "请输入联系电话");
					break;
				}
				// A missing user or an empty token stops the post and asks the user to log in.
				if (AppConfig.user==null||AppConfig.user.getUser_token().equals("")) {
					MyToast.showToast(SendFlea.this, "请先登录");
					break;
				}
				// type is passed for two parameters. Longitude and latitude become empty strings
				// when no location is stored. Every server reply toasts its info, but the activity
				// finishes only on code "200". A network failure only prints the stack trace.
				HappyAdapter.getService().addFlea(AppConfig.user.getUser_token(), type+"", type+"", etTitle.getText().toString().trim(), etContent.getText().toString().trim(),etAds.getText().toString().trim(), etPrice.getText().toString().trim(), newOut+"", buyTimeStamp, pictureId, provinceId, cityId, districtId,etPhone.getText().toString().trim(), AppConfig.bdLocation==null?"":AppConfig.bdLocation.getLongitude()+"",AppConfig.bdLocation==null?"":AppConfig.bdLocation.getLatitude()+"", etAddress.getText().toString().trim(), AppConfig.user.getNickname(), new Callback<BaseModel>() {
					@Override
					public void success(BaseModel baseModel, Response response) {
						MyToast.showToast(SendFlea.this, baseModel.getInfo());
						if (baseModel.getCode().equals("200")) {
							SendFlea.this.finish();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						error.printStackTrace();
					}
				});
				break;
			default:
				break;
		}
	}
	
	/**
	 * 图片截剪函数
	 * @param uri
	 */
	private void toCropImage(Uri uri, int aspectX, int aspectY, int outputX, int outputY, int requestCode) {
		// The same uri serves as both input and output. Because "return-data" is true, the
		// CROP_PICTURE branch reads the cropped bitmap from the "data" extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("output", uri);
		intent.putExtra("return-data", true); //设置为true则直接返回bitmap格式，不返回URI
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}
		
	/**
	 * 获得图片资源的bitmap
	 * @param uri
	 * @param mContext
	 * @return
	 */
	public Bitmap getBitmapFromUri(Uri uri,Context mContext) {  
        // Returns null when the image cannot be loaded for any reason.
        try {  
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(  
            		mContext.getContentResolver(), uri);  
            return bitmap;  
        } catch (Exception e) {  
            e.printStackTrace();  
            return null;  
        }  
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch acts only on RESULT_OK; all except TAKE_PICTURE also need a non-null data
		// intent.
		switch (requestCode) {
			// The camera writes to tempFile, so the crop reads that file rather than the returned
			// intent. A cancelled camera wrote nothing, so nothing is cropped.
			case TAKE_PICTURE:
				if (resultCode==RESULT_OK)
				toCropImage(Uri.fromFile(tempFile), 1, 1, 400, 400, CROP_PICTURE);
				break;
			//从相册选择图片
			case PICK_PICTURE:
				// A gallery image skips toCropImage and is shown and uploaded straight away.
				if (resultCode==RESULT_OK&&data!=null) {
					Uri uri = data.getData();
			        Bitmap bitmap=getBitmapFromUri(uri, mContext);
			        selectedImage.setImageBitmap(bitmap);
			        //上传图片到服务器
			        uploadPicture(bitmap);
				}
				break;
			//选择物品类别
			case SELECT_TYPE:
				if (resultCode==RESULT_OK&&data!=null) {
					// A missing "id" extra yields -1, which is not 0 and so passes send's category
					// check.
					type=data.getIntExtra("id", -1);
					MyLog.d("SendFlea", "选择类型 = "+type);
					tvCate.setText("物品类别\t\t"+data.getStringExtra("name"));
				}
				break;
			case CROP_PICTURE: 
				if (resultCode==RESULT_OK&&data!=null) {
					//auto file upload after crop image
					Bitmap bitmap=data.getExtras().getParcelable("data");
					selectedImage.setImageBitmap(bitmap);
					//upload picture to server
					uploadPicture(bitmap);
				}
				break;
			case SELECT_ADDRESS:
				if (resultCode==RESULT_OK&&data!=null) {
					// The display name and the three region ids all come from the same result
					// intent.
					tvAddress.setText(data.getStringExtra("name"));
					provinceId=data.getStringExtra("provinceId");
					cityId=data.getStringExtra("cityId");
					districtId=data.getStringExtra("districtId");
				}
				break;
			default:
				break;
		}
	}
	

	/**
	 * upload a picture to server
	 * @param photo
	 */
	private void uploadPicture(Bitmap photo) {
		// The bitmap is saved to a freshly named file and sent as a multipart "image/jpg". The
		// token is an empty string when no user is logged in.
		File Imagefile=FileUtils.saveBitmap(photo, FileUtils.genPhotoFileName());
		TypedFile typedFile=new TypedFile("image/jpg", Imagefile);
		HappyAdapter.getService().uploadPicture(AppConfig.user==null?"":AppConfig.user.getUser_token(), typedFile, new Callback<UploadPicture>() {
			@Override
			public void success(UploadPicture uploadPicture, Response response) {
				if (uploadPicture.getCode().equals("200")) {
					// Each successful upload overwrites pictureId, so the last one to finish
					// decides the id that is posted.
					pictureId=uploadPicture.getData().getId();
					MyLog.d("", "图片上传成功，id = "+uploadPicture.getData().getId()+"，\npath = "+uploadPicture.getData().getPath());
				}else {
					MyToast.showToast(SendFlea.this, uploadPicture.getInfo());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				error.printStackTrace();
				MyToast.showToast(SendFlea.this, "网络或服务器错误");
			}
		});
	}


	/**
	 * A full-screen popup with camera, gallery and cancel buttons. PopupWindow has no
	 * getResources, getWindow or startActivityForResult, so those calls reach the enclosing
	 * activity, and the results arrive in its onActivityResult.
	 */
	public class PopupWindows extends PopupWindow {
	    public PopupWindows(Context mContext, View parent) {
	          
	        View view = View.inflate(mContext, R.layout.item_popupwindows, null);  
	        view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));  
	       
	        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);   
	        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);   
	        setFocusable(true);   
	        setOutsideTouchable(true);   
	        // The semi-transparent background drawable also lets outside touches reach the popup
	        // and dismiss it.
	        Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.alpah_background);
	        setBackgroundDrawable(new BitmapDrawable(getResources(),bitmap));
	        setContentView(view);   
	        // Dims the whole activity window to 0.7 alpha while the popup is open; the dismiss
	        // listener below restores 1.0.
	        WindowManager.LayoutParams lp=getWindow().getAttributes();
	        lp.alpha=0.7f;
	        getWindow().setAttributes(lp);
	        //设置弹窗的消失监听器事件，为了让屏幕变明亮
	        setOnDismissListener(new PopupWindow.OnDismissListener() {				
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp=getWindow().getAttributes();
					lp.alpha=1.0f;
					getWindow().setAttributes(lp);
				}
			});
	        // The popup is anchored to the bottom of the capture frame passed in as parent.
	        showAtLocation(parent, Gravity.BOTTOM, 0, 0);   
	        //设置弹层内部元素点击事件，拍照，从相册中获取 
	        Button cameraButton = (Button) view	.findViewById(R.id.item_popupwindows_camera);
			Button photoButton = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button cancelButton = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			cameraButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes its full image to tempFile, which the TAKE_PICTURE branch
					// then crops.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					startActivityForResult(intent, TAKE_PICTURE);
					// Dismissing after the launch also triggers the listener that restores the
					// window's brightness.
					dismiss();
				}
			});
			photoButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The gallery result is read through data.getData() in the PICK_PICTURE
					// branch, which does not use the crop extras set here.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 400);
					intent.putExtra("outputY", 400);
					intent.putExtra("scale",true);
					intent.putExtra("return-data", true);
					intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					intent.putExtra("noFaceDetection", true);
					startActivityForResult(intent, PICK_PICTURE);
					dismiss();
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
	    }
	  }  

}
