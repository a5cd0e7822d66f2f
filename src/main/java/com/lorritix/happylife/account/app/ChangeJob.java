/*
 * Lets the user edit their job title. The field is prefilled from the "job" extra when one is
 * present, and submit checks the trimmed text before sending it with the user token. The server's
 * message is toasted, and only code "200" closes the screen.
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

public class ChangeJob extends BaseActivity {

	@ViewInject(R.id.back)
	private TextView back;

	@ViewInject(R.id.submit)
	private TextView submit;

	@ViewInject(R.id.et_user_account)
	private TextView newJob;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_change_job);
		ViewUtils.inject(this);

		String job = getIntent().getStringExtra("job");
		if (job != null) {
			newJob.setText(job);
		}
	}

	@OnClick({ R.id.back, R.id.submit })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// The order sets the message shown: blank or spaces-only input gets the prompt to
			// enter a job, and a single character gets the two-character minimum. Both stop before
			// any request is made.
			if (newJob.getText().toString().trim().equals("")) {
				MyToast.showToast(this, "请输入您的职业名称");
				break;
			}
			if (newJob.getText().toString().trim().length() < 2) {
				MyToast.showToast(this, "至少需要两个字符");
				break;
			}
			// The trimmed text is what gets sent, so "  ab " goes out as "ab". A network failure
			// is only logged and the screen stays open.
			HappyAdapter
					.getService()
					.changeJob(AppConfig.user.getUser_token(),
							newJob.getText().toString().trim(), 1,
							new Callback<BaseModel>() {
								@Override
								public void success(BaseModel baseModel,
										Response response) {
									MyToast.showToast(ChangeJob.this,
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
