/*
 * Settings screen whose public View-taking methods open About, clear the AppConfig.BASE_PATH
 * cache, check for a new version, open ChangePassword, or log out. The version check shows a
 * dialog, waits two seconds, asks the server with the user token, and stores the answer in
 * isNeedUpdate and updateVersionModel. The dialog's confirm listener reads those two fields to
 * decide whether to download the APK. Logging out clears stored user data, resets AppConfig.user,
 * disconnects RongIM and opens LoginActivity.
 */
package com.lorritix.happylife.account.app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.bean.User;
import com.lorritix.happylife.account.view.app.About;
import com.lorritix.happylife.account.view.app.LoginActivity;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.SharePreferenTools;
import com.lorritix.happylife.version.VersionHelper;

import io.rong.imkit.RongIM;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 系统设置界面
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Last server answer from checkVersion; the dialog's confirm listener takes the download URL
	 * from it.
	 */
	private UpdateVersionModel updateVersionModel;

	private int progress = 0;
	private boolean isCancleCache = false;
	/**
	 * Set by the version callback; while false, confirming the dialog does nothing.
	 */
	private boolean isNeedUpdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);

		TextView title = (TextView) findViewById(R.id.top_bar_title);
		ImageView back = (ImageView) findViewById(R.id.top_bar_back);

		title.setText("设置");
		back.setOnClickListener(this);
	}

	/**
	 * 关于
	 * */
	public void about(View view) {
		startActivity(new Intent(this, About.class));
	}

	/**
	 * 清理缓存
	 * */
	public void clearCache(View view) {
		View loadingView = LayoutInflater.from(this).inflate(R.layout.dialog_circle_loading, null, false);

		// The dialog is dismissed and the done toast shown after a fixed three seconds, however
		// long the deletion takes.
		final MyDialog dialog = new MyDialog(this, "正在清理缓存", loadingView, "后台清理", null, null, null);
		dialog.show();

		android.os.Handler handler  = new Handler();
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				dialog.dismiss();
				MyToast.showToast(SettingActivity.this, "清理完成");
			}
		}, 3000);

		// Deletion runs right here on the calling thread, after the delayed dismissal has been
		// posted.
		File file = new File(AppConfig.BASE_PATH);
		clearFile(file);

	}

	/**
	 * Deletes every file in the tree recursively but never the directories, so the folder
	 * structure remains; a non-directory path is deleted directly, and a null listFiles result, as
	 * on an I/O error, skips that directory.
	 */
	private void clearFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null) {
				return;
			}
			for (File f : files) {
				if (f.isDirectory())
					clearFile(f);
				else
					f.delete();
			}
		} else {
			file.delete();
		}
	}

	/**
	 * 检查新版本
	 * */
	public void checkVersion(final View view) {

		View loadingView = LayoutInflater.from(this).inflate(R.layout.dialog_circle_loading, null, false);

		// The spinner and text live in the dialog's layout, so the callback swaps the spinner for
		// the text once an answer arrives.
		final ProgressBar progressBar = (ProgressBar) loadingView.findViewById(R.id.dialog_circle);
		final TextView text = (TextView) loadingView.findViewById(R.id.dialog_text);

		MyDialog dialog = new MyDialog(this, "检查更新", loadingView, "确定", "取消", null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isNeedUpdate && updateVersionModel != null) {
					VersionHelper.downloadApk(SettingActivity.this, updateVersionModel.getDownloadUrl());
				}
			}
		});
		dialog.show();

		android.os.Handler handler = new Handler();

		// The request is sent two seconds after the dialog opens, from a runnable posted on the UI
		// thread.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				HappyAdapter.getService().getUpdateAPK("android", AppConfig.user.getUser_token(), new Callback<UpdateVersionModel>() {

					@Override
					public void success(UpdateVersionModel updateVersion, Response response) {
						// A code other than "200" leaves the spinner showing and isNeedUpdate
						// unchanged.
						if (updateVersion.getCode().equals("200")) {
							PackageInfo pi;
							try {
								pi = getPackageManager().getPackageInfo(getPackageName(), 0);
								
								// Any difference in version code counts as an update, e.g.
								// installed 5 with server 6, and also installed 7 with server 6.
								if (pi.versionCode != updateVersion.getVersion_code()) {
									isNeedUpdate = true;
									updateVersionModel = updateVersion;
									progressBar.setVisibility(View.GONE);
									text.setVisibility(View.VISIBLE);
									// Concatenating the Spanned from Html.fromHtml with a String
									// keeps only its plain text.
									text.setText(Html.fromHtml(updateVersion.getMessage()) + "\n是否更新？");
								} else {
									isNeedUpdate = false;
									updateVersionModel = updateVersion;
									progressBar.setVisibility(View.GONE);
									text.setVisibility(View.VISIBLE);
									text.setText("当前为最新版本，无需更新");
								}

							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
						error.printStackTrace();
						progressBar.setVisibility(View.GONE);
						text.setVisibility(View.VISIBLE);
						text.setText("网络连接失败");
					}
				});

			}
		}, 2000);

	}

	/**
	 * 修改密码
	 * */
	public void modifyPassword(View view) {
		// Needs a logged-in user: a null user or an empty token shows a prompt instead of opening
		// ChangePassword.
		if (AppConfig.user == null || AppConfig.user.getUser_token().equals("")) {
			MyToast.showToast(this, "请先登录");
			return;
		}
		
		startActivity(new Intent(this, ChangePassword.class));
	}

	/**
	 * 退出登录
	 * */
	public void exitLogin(View view) {
		
		SharePreferenTools.clearUser(this);
		// A new User replaces the old one rather than null, so later checks such as
		// modifyPassword's find an object and depend on its token.
		AppConfig.user = new User();
		
		RongIM.getInstance().disconnect();
		
		// This activity is not finished, so it stays on the back stack under LoginActivity.
		startActivity(new Intent(this, LoginActivity.class));
	}

	@Override
	public void onClick(View v) {
		// Only the top bar back arrow is registered with this listener, in onCreate.
		switch (v.getId()) {
		case R.id.top_bar_back:
			finish();
			break;
		}
	}

	/**
	 * Gson model for getUpdateAPK; getCode comes from BaseModel, and version_code is compared with
	 * the installed PackageInfo.versionCode.
	 */
	public class UpdateVersionModel extends BaseModel {

		@Expose
		@SerializedName("downloadUrl")
		private String downloadUrl;
		@Expose
		@SerializedName("message")
		private String message;
		@Expose
		@SerializedName("version_code")
		private int version_code;
		@Expose
		@SerializedName("version_name")
		private String version_name;

		public String getDownloadUrl() {
			return downloadUrl;
		}

		public void setDownloadUrl(String downloadUrl) {
			this.downloadUrl = downloadUrl;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public int getVersion_code() {
			return version_code;
		}

		public void setVersion_code(int version_code) {
			this.version_code = version_code;
		}

		public String getVersion_name() {
			return version_name;
		}

		public void setVersion_name(String version_name) {
			this.version_name = version_name;
		}

	}

}
