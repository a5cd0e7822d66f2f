/*
 * Hosts the appointment screen, which swaps one of two fragments into the tab content area:
 * Frament_appoxm or Frament_appodaren, each given the current category id. onCreate reads the
 * category and appointment type from the intent, maps the type to a category id in ItemSelected,
 * and shows Frament_appoxm first. The two header buttons toggle isShowProject and rebuild the
 * fragment only when the choice changes. A third button opens SendActivity, and the back key
 * returns to MainTabActivity.
 */
package com.lorritix.happylife.appointment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.cityhelper.SendActivity;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

//预约主页面
public class AppointmentMain extends BaseActivity {
	public static final String CITY_ID = "CITY_ID";
	public static final String CATE_ID = "CATE_ID";
	public static final String APPOINTMENT_TYPE = "APPOINTMENT_TYPE";
	/**
	 * Appointment types start at 1; ItemSelected receives type minus one, so TYPE_RUBBER arrives
	 * as case 0.
	 */
	public static final int TYPE_RUBBER = 1;
	public static final int TYPE_BEAUTY = 2;
	public static final int TYPE_DOCTOR = 3;
	public static final int TYPE_CLEANER = 4;

	@ViewInject(R.id.back)
	private ImageView back;//返回按钮
	@ViewInject(R.id.button_server_project)
	private Button btProject;
	@ViewInject(R.id.button_server_man)
	private Button btMan;

	/**
	 * Marks the fragment now shown, so a second tap on the active button does not rebuild it.
	 */
	private boolean isShowProject = true;
	private int page;
	private String sort;

	private FragmentTransaction ft;

	private Fragment fragment = null;
	private int cateId;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_main);
		ViewUtils.inject(this);
		// A missing login only raises a toast; the screen still loads its fragment.
		if (AppConfig.user == null || AppConfig.user.getUser_token().equals("")) {
			MyToast.showToast(this, "请先登录");
		}

		fragmentManager = getFragmentManager();
		// 获取 cateId参数
		cateId = getIntent().getIntExtra(CATE_ID, -1);
		// With no extra, type is -1 and ItemSelected(-2) matches no case, so cateId keeps the
		// CATE_ID extra, or -1.
		int type = getIntent().getIntExtra(APPOINTMENT_TYPE, -1);
		  ItemSelected(type-1);
	}

	/**
	 * Each call creates a new fragment and replaces whatever sits in tabcontent, under the tag XM
	 * or DR. sort is only logged.
	 */
	private void show(boolean isShowProject, String sort) {
		MyLog.d("AppointmentMain", "城市 " + AppConfig.cityId + "排序" + sort);
		ft = fragmentManager.beginTransaction();

		if (isShowProject) {
			fragment = new Frament_appoxm();
			Bundle args = new Bundle();
			args.putInt("cateId", cateId);
			fragment.setArguments(args);
			ft.replace(android.R.id.tabcontent, fragment, "XM");
			ft.commit();
		} else {
			fragment = new Frament_appodaren();
			Bundle args = new Bundle();
			args.putInt("cateId", cateId);
			fragment.setArguments(args);
			ft.replace(android.R.id.tabcontent, fragment, "DR");
			ft.commit();
		}
	}

	@OnClick({ R.id.back, R.id.button_server_project, R.id.button_server_man,R.id.button_send_project })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.button_server_project:
			// Swaps the highlight: the chosen button gets the checked text color on white, and the
			// other turns black with no background.
			btMan.setTextColor(getResources().getColor(R.color.black));
			btMan.setBackground(null);
			btProject
					.setTextColor(getResources().getColor(R.color.item_checked));
			btProject.setBackgroundColor(getResources().getColor(R.color.white));
			if (!isShowProject) {
				isShowProject = true;
				page = 1;
				show(isShowProject, sort);
			}
			break;
		case R.id.button_server_man:
			btProject.setTextColor(getResources().getColor(R.color.black));
			btProject.setBackground(null);
			btMan.setTextColor(getResources().getColor(R.color.item_checked));
			btMan.setBackgroundColor(getResources().getColor(R.color.white));
			if (isShowProject) {
				isShowProject = false;
				page = 1;
				show(isShowProject, sort);
			}
			break;

		case R.id.button_send_project:
			Intent intent=new Intent(AppointmentMain.this,SendActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Maps a zero-based type index to a fixed category id, overriding the intent's CATE_ID. For
	 * example, TYPE_DOCTOR (3) gives position 2 and cateId 16, while other positions leave cateId
	 * unchanged. It then shows whichever fragment isShowProject selects.
	 */
	public void ItemSelected(int position) {
		switch (position) {
		case 0:
			cateId = 5;

			break;
		case 1:
			cateId = 6;
			break;
		case 2:
			cateId = 16;
			break;
		case 3:
			cateId = 4;
			break;


		}
		page = 1;
		show(isShowProject, sort);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens MainTabActivity and consumes the key, so this activity is not finished here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, MainTabActivity.class));
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
