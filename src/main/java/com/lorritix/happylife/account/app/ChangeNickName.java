/*
 * Lets the user change their nickname. The field is prefilled from the "nickname" extra, and
 * submit checks the trimmed text and sends it with the user token. A "200" reply closes the screen
 * and raises the shared AppConfig.needRefresh flag.
 */
package com.lorritix.happylife.account.app;

import android.os.Bundle;
import android.view.View;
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

public class ChangeNickName extends BaseActivity {

	@ViewInject(R.id.back)
	private TextView back;

	@ViewInject(R.id.submit)
	private TextView submit;

	@ViewInject(R.id.et_user_account)
	private TextView newNickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_change_nickname);
		ViewUtils.inject(this);

		String nickName = getIntent().getStringExtra("nickname");
		if (nickName != null) {
			newNickName.setText(nickName);
		}
	}

	@OnClick({ R.id.back, R.id.submit })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// A blank or spaces-only entry is refused first, then any entry shorter than two
			// characters once trimmed; neither case reaches the server.
			if (newNickName.getText().toString().trim().equals("")) {
				MyToast.showToast(this, "请输入昵称内容");
				break;
			}
			if (newNickName.getText().toString().trim().length() < 2) {
				MyToast.showToast(this, "昵称至少需要两个字符");
				break;
			}
			// The server's message is toasted for every reply, while network failures are only
			// logged.
			HappyAdapter
					.getService()
					.changeNickName(AppConfig.user.getUser_token(),
							newNickName.getText().toString().trim(),
							new Callback<BaseModel>() {
								@Override
								public void success(BaseModel baseModel,
										Response response) {
									MyToast.showToast(ChangeNickName.this,
											baseModel.getInfo());
									if (baseModel.getCode().equals("200")) {
										// finish() only schedules the close, so the flag line
										// below still runs; the flag is raised on a "200" reply
										// and on no other.
										ChangeNickName.this.finish();
										AppConfig.needRefresh = true;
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
