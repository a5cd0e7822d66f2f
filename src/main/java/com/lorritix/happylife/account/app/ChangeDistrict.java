/*
 * Leads the user through a three-level address choice (province, then city, then district) in one
 * reused list, and sends the three chosen ids to the server. onCreate loads the top level with
 * parent id "0". Each row tap stores the current level's name and id, advances nowList and loads
 * that item's children through getData, which swaps in a new animated adapter on success. A tap at
 * the district level submits provinceId, cityId and districtId and closes the screen on a "200"
 * reply.
 */
package com.lorritix.happylife.account.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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

public class ChangeDistrict extends BaseActivity {

	@ViewInject(R.id.top_bar_back)
	private ImageView back;
	@ViewInject(R.id.top_bar_title)
	private TextView title;
	@ViewInject(R.id.list)
	private ListView listView;

	private Animation animation;
	private LayoutAnimationController controller;
	/**
	 * Tells the shared row click handler which level the list on screen shows. It moves forward on
	 * each tap, before the next level is requested, and back when that request fails.
	 */
	private int nowList = 1;
	private final int PROVINCE_LIST = 1;
	private final int CITY_LIST = 2;
	private final int DISTRICT_LIST = 3;

	private String province;
	private String city;
	private String district;

	private String provinceId;
	private String cityId;
	private String districtId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flea_select_cate1);
		ViewUtils.inject(this);
		title.setText("选择所在地区");
		getData("0");
	}

	@OnClick({ R.id.top_bar_back })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top_bar_back:
			finish();
			break;
		}
	}

	/**
	 * Each new list slides in from 50 pixels to the left over 50 ms. With a delay factor of 1.0,
	 * each row starts one full duration after the row before it, so the row at index 2 begins at
	 * 100 ms.
	 */
	private void setAnimaion() {
		animation = new TranslateAnimation(-50.0f, 0.0f, 0.0f, 0.0f);
		animation.setDuration(50);
		controller = new LayoutAnimationController(animation, 1.0f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		listView.setLayoutAnimation(controller);
	}

	/**
	 * Takes the parent id of the level to show. On a "200" reply the list is replaced. Otherwise
	 * the level counter steps back while the old list stays on screen, so the counter again
	 * matches the rows the user sees.
	 */
	private void getData(String parentId) {
		HappyAdapter.getService().getAddressDate(parentId,
				new Callback<AddressDateModel>() {
					@Override
					public void success(AddressDateModel model, Response response) {
						if (model.getCode().equals("200")) {
							setAnimaion();
							MyAdapter adapter = new MyAdapter(
									ChangeDistrict.this, model);
							listView.setAdapter(adapter);
						} else if (nowList > PROVINCE_LIST) {
							nowList--;
						}
					}

					@Override
					public void failure(RetrofitError error) {
						error.printStackTrace();
						if (nowList > PROVINCE_LIST) {
							nowList--;
						}
					}
				});
	}

	private class MyAdapter extends BaseAdapter {

		private Context context;
		private AddressDateModel model;

		public MyAdapter(Context context, AddressDateModel model) {
			this.context = context;
			this.model = model;
		}

		@Override
		public int getCount() {
			// A reply without a list counts as empty and shows no rows.
			return model.getList() == null ? 0 : model.getList().size();
		}

		@Override
		public Object getItem(int position) {
			return model.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			view = LayoutInflater.from(context).inflate(
					R.layout.flea_cate_select_item, parent, false);
			TextView tv = (TextView) view.findViewById(R.id.text);
			final AddressDateModel.AddressDateItem item = model.getList().get(
					position);
			tv.setText(item.getName());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// province -> city -> district, then submit the choice
					switch (nowList) {
					case PROVINCE_LIST:
						nowList = CITY_LIST;
						province = item.getName();
						provinceId = item.getId();
						getData(item.getId());
						break;
					case CITY_LIST:
						nowList = DISTRICT_LIST;
						city = item.getName();
						cityId = item.getId();
						getData(item.getId());
						break;
					// nowList stays at DISTRICT_LIST here, so each further district tap submits
					// again with that district's id.
					case DISTRICT_LIST:
						district = item.getName();
						districtId = item.getId();
						HappyAdapter
								.getService()
								.changeDistrict(AppConfig.user.getUser_token(),
										provinceId, cityId, districtId,
										new Callback<BaseModel>() {
											@Override
											public void success(
													BaseModel baseModel,
													Response response) {
												MyToast.showToast(
														ChangeDistrict.this,
														baseModel.getInfo());
												if (baseModel.getCode().equals(
														"200")) {
													finish();
												} else {
													MyToast.showToast(
															ChangeDistrict.this,
															baseModel.getInfo());
												}
											}

											@Override
											public void failure(
													RetrofitError error) {
												error.printStackTrace();
											}
										});
						break;
					}
				}
			});
			return view;
		}
	}

}
