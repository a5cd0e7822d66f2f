/*
 * Changes the account password. Submit checks that the old and new fields are not blank and that
 * the new password matches its confirmation, then sends the old and new values with the user
 * token. The server's message is toasted, and a "200" reply closes the screen.
 */
package com.lorritix.happylife.account.app;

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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangePassword extends BaseActivity {

	@ViewInject(R.id.top_bar_back)
	private ImageView back;

	@ViewInject(R.id.top_bar_title)
	private TextView title;

	@ViewInject(R.id.bt_user_login)
	private Button submit;

	@ViewInject(R.id.et_user_account)
	private EditText oldPass;

	@ViewInject(R.id.et_user_password)
	private EditText newPass;

	@ViewInject(R.id.et_user_password_confirm)
	private EditText newPassConfrim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_change_password);
		ViewUtils.inject(this);

		title.setText("修改密码");
	}

	@OnClick({ R.id.top_bar_back, R.id.bt_user_login })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top_bar_back:
			finish();
			break;
		case R.id.bt_user_login:

			// A length below 1 after trimming means the field is blank, so a password made only of
			// spaces is refused.
			if (oldPass.getText().toString().trim().length() < 1) {
				MyToast.showToast(this, "请输入旧密码");
				break;
			}

			if (newPass.getText().toString().trim().length() < 1) {
				MyToast.showToast(this, "请输入新密码");
				break;
			}

			// The two fields are compared after trimming, so "abc " and "abc" count as a match,
			// and the trimmed strings are the ones the server receives.
			if (!newPass.getText().toString().trim()
					.equals(newPassConfrim.getText().toString().trim())) {
				MyToast.showToast(this, "两次输入新密码不一致");
				break;
			}

			// On any reply other than "200", the fields keep their contents so the user can
			// correct them and submit again.
			HappyAdapter
					.getService()
					.changePassword(AppConfig.user.getUser_token(),
							oldPass.getText().toString().trim(),
							newPass.getText().toString().trim(),
							new Callback<BaseModel>() {
								@Override
								public void success(BaseModel baseModel,
										Response response) {
									MyToast.showToast(ChangePassword.this,
											baseModel.getInfo());
									if (baseModel.getCode().equals("200")) {
										finish();
									}
								}

								@Override
								public void failure(RetrofitError error) {
									error.printStackTrace();
								}
							});
			break;
		}
	}

}
