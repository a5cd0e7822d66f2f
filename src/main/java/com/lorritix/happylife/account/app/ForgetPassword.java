/*
 * Runs a password-reset screen in which the user enters a phone number, requests an SMS
 * verification code, and submits the code with new credentials to the server. Tapping the code
 * button checks the number, sends the code request and starts a countdown: MyTask runs on a Timer
 * thread, lowers curSecond once a second and posts the button label to handler, which applies it
 * on the main thread and re-enables the button at zero. Submitting validates the fields, calls
 * forgetPassword, and opens LoginActivity when the reply code is "200".
 */
package com.lorritix.happylife.account.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.ImputFomatConfirm;
import com.lorritix.happylife.account.MyFocusChangeListener;
import com.lorritix.happylife.account.MyTextWatcherLogin;
import com.lorritix.happylife.account.view.app.LoginActivity;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.net.HappyAdapter1;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForgetPassword extends BaseActivity {

	@ViewInject(R.id.top_bar_back)
	private ImageView back ;
	@ViewInject(R.id.top_bar_title)
	private TextView title ;

	@ViewInject(R.id.btn_user_get_verifycod)
	private Button btn_user_get_verifycod ;

	@ViewInject(R.id.btn_user_register)
	private Button btn_user_register ;

	@ViewInject(R.id.clean_user_account)
	private ImageButton clean_user_account ;
	@ViewInject(R.id.clean_user_password)
	private ImageButton clean_user_password ;
	@ViewInject(R.id.clean_user_verifycode)
	private ImageButton clean_user_verifycode ;
	@ViewInject(R.id.clean_user_nickname)
	private ImageButton clean_user_nickname ;
	@ViewInject(R.id.et_user_account)
	private EditText et_user_account ;
	@ViewInject(R.id.et_user_password)
	private EditText et_user_password ;
	@ViewInject(R.id.et_user_verifycode)
	private EditText et_user_verifycode ;
	@ViewInject(R.id.et_user_second_name)
	private EditText et_user_nickname ;

	/**
	 * Created fresh for each accepted code request and cancelled by handler once curSecond reaches
	 * zero.
	 */
	private Timer timer ;
	/**
	 * Seconds left in the resend countdown; MyTask writes it on the Timer thread and handler reads
	 * it on the main thread.
	 */
	private int curSecond ;
	private String smsCode ;

	/** 
	 * 验证码倒计时任务ID 
	 */  
	private final int TimerTaskID=2001 ;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_account_forget_password);
		ViewUtils.inject(this);
		title.setText("忘记密码");
		// Each input is paired with its clear button through both a text watcher and a focus
		// listener; the matching clean_* click cases below empty the field.
		et_user_account.addTextChangedListener(new MyTextWatcherLogin(clean_user_account));
		et_user_verifycode.addTextChangedListener(new MyTextWatcherLogin(clean_user_verifycode));
		et_user_password.addTextChangedListener(new MyTextWatcherLogin(clean_user_password));
		et_user_nickname.addTextChangedListener(new MyTextWatcherLogin(clean_user_nickname));
		et_user_account.setOnFocusChangeListener(new MyFocusChangeListener(clean_user_account));
		et_user_verifycode.setOnFocusChangeListener(new MyFocusChangeListener(clean_user_verifycode));
		et_user_password.setOnFocusChangeListener(new MyFocusChangeListener(clean_user_password));
		et_user_nickname.setOnFocusChangeListener(new MyFocusChangeListener(clean_user_nickname));

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@OnClick({R.id.top_bar_back,R.id.clean_user_account,R.id.clean_user_password,R.id.btn_user_get_verifycod,R.id.clean_user_verifycode,R.id.clean_user_nickname,R.id.btn_user_register})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back:
			finish();
			break;
		case R.id.clean_user_account:
			et_user_account.setText("");
			break;
		case R.id.clean_user_password:
			et_user_password.setText("");
			break;
		case R.id.btn_user_get_verifycod:
			// Set before the number is checked. With 27, the first tick shows "(26)" and the 26th
			// tick reaches 0, about 25 seconds after the tap because the first tick has no delay.
			curSecond = 27 ;
			// Only the trimmed length is checked. Any other length shows a toast and breaks out
			// before the button is disabled or a timer is started.
			if (et_user_account.getText().toString().trim().length() == 11) {
				
				// The success callback is empty and failure is only printed, so the countdown
				// below starts whatever the server replies.
				HappyAdapter1.getService().getVerifyCode(et_user_account.getText().toString().trim(), "mobile", "SMS_CHANGE_USER_INFO_TEMPLATE_ID", new Callback<VerifyInfo>() {

					@Override
					public void failure(RetrofitError retrofitError) {
						retrofitError.printStackTrace();
					}

					@Override
					public void success(VerifyInfo verifyInfo, Response response) {
						
					}
				});
				
			} else {
				MyToast.showToast(this, "请输入正确手机号");
				break;
			}



			// The button is disabled before scheduling so a second tap cannot start a second
			// timer. The delay of 0 and period of 1000 ms make the label change at once and then
			// every second.
			btn_user_get_verifycod.setClickable(false);
			timer = new Timer() ;
			timer.schedule(new MyTask(), 0,1000);
			break;
		case R.id.clean_user_verifycode:
			et_user_verifycode.setText("");
			break;
		case R.id.clean_user_nickname:
			et_user_nickname.setText("");
			break;
		case R.id.btn_user_register:
			registerDo() ;
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the reset only when confirmRegister accepts the trimmed account, password and
	 * nickname. The verification code is not part of that check but is still sent.
	 */
	private void registerDo () {
		if (ImputFomatConfirm.confirmRegister(et_user_account.getText().toString().trim(), et_user_password.getText().toString().trim(), et_user_nickname.getText().toString().trim())) {
			
			// The arguments go in this order: account, the literal "mobile", new password,
			// nickname field, then verification code.
			HappyAdapter.getService().forgetPassword(
					et_user_account.getText().toString().trim(),"mobile",
					et_user_password.getText().toString().trim(),
					et_user_nickname.getText().toString().trim(),
					et_user_verifycode.getText().toString().trim(),
					new Callback<BaseModel>() {

						@Override
						public void failure(RetrofitError retrofitError) {
							retrofitError.printStackTrace();
							
						}

						@Override
						public void success(BaseModel baseModel, Response response) {
							MyToast.showToast(ForgetPassword.this,baseModel.getInfo());
							// The server's info text is toasted on every successful reply. A code
							// of "200" opens LoginActivity without finishing this screen; any
							// other code toasts the same text a second time.
							if (baseModel.getCode().equals("200")){
								startActivity(new Intent(ForgetPassword.this,LoginActivity.class));
							}else{
								MyToast.showToast(ForgetPassword.this,baseModel.getInfo());
							}
						}
					});
		} else {
			MyToast.showToast(this, "输入格式错误");
		}

	}


	/**
	 * Built in a field initializer on the main thread, so it is bound to the main looper; MyTask
	 * cannot touch views from the Timer thread and routes each label through here.
	 */
	private Handler handler=new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);  
			if (msg.what == TimerTaskID) {  
				// curSecond is read when the message is handled rather than when it was posted. At
				// zero the timer is cancelled and the button becomes clickable again.
				if (curSecond == 0) {
					timer.cancel();
					btn_user_get_verifycod.setClickable(true);
				}
				btn_user_get_verifycod.setText((String) msg.obj);
			}  
		};  
	};

	/**
	 * Each tick decrements curSecond and posts the label, either "label(n)" while n > 0 or the
	 * plain label once it hits 0.
	 */
	class MyTask extends TimerTask { 
		@Override   
		public void run() {  
			Message msg=Message.obtain();  
			msg.what=TimerTaskID;  
			// The guard keeps curSecond from going below 0 if a tick runs after reaching zero but
			// before handler cancels the timer.
			if (curSecond > 0) {
				curSecond -= 1 ;
			}  
			if (curSecond > 0) {
				msg.obj = getString(R.string.user_reget_verifycode)+"("+curSecond+")";
			} else {
				msg.obj = getString(R.string.user_reget_verifycode);
			}

			handler.sendMessage(msg);  
		} 
	}
}
