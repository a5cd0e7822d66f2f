/*
 * Shows the communities near the user's last known location, page by page, in a pull-to-refresh
 * list, and binds the account to the community the user taps or picks on a separate screen.
 * onCreate captures the coordinates once, and initList configures the list and loads the first
 * page. onRefresh and onLoadMore change the shared page counter and then call getData after a
 * one-second delay. getData either replaces the adapter or appends to the model the adapter
 * already wraps. Every bind request toasts the server's message, and a "200" reply closes the
 * screen.
 */
package com.lorritix.happylife.account.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangeCommunity extends BaseActivity implements
		XListView.IXListViewListener {

	@ViewInject(R.id.back)
	private TextView back;

	@ViewInject(R.id.list)
	private XListView listView;

	private MyAdapter adapter;

	private Handler handler;

	/**
	 * Page number sent with every list request. It starts at 1, onRefresh resets it to 1, and
	 * onLoadMore raises it by one before the delayed fetch, so two load-more pulls ask for pages 2
	 * and then 3.
	 */
	private int page = 1;

	/**
	 * Captured once in onCreate as a string and reused for every page, so a later location change
	 * does not alter the paging.
	 */
	private String lng;

	private String lat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_change_community);
		ViewUtils.inject(this);

		handler = new Handler();

		// With no location fix, both coordinates become empty strings; otherwise the double is
		// turned into its decimal string by concatenation.
		lng = AppConfig.bdLocation == null ? "" : AppConfig.bdLocation
				.getLongitude() + "";
		lat = AppConfig.bdLocation == null ? "" : AppConfig.bdLocation
				.getLatitude() + "";

		initList();

	}

	/**
	 * Enables both pull gestures and automatic loading at the bottom, and routes their callbacks
	 * to this activity before the first page is fetched.
	 */
	private void initList() {
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setRefreshTime(getTime());
		listView.setXListViewListener(this);
		getData(false);
	}

	/**
	 * Requests the current page. A reply with code "200" and a non-null list either builds a new
	 * adapter or appends to the existing one. Any other reply, or a network failure, leaves the
	 * list as it was; a failure only prints the stack trace.
	 */
	private void getData(final boolean isLoadmore) {
		HappyAdapter
				.getService()
				.getXiaoquList(AppConfig.user.getUser_token(), page, lng, lat,
						new Callback<XiaoquList>() {

							@Override
							public void success(XiaoquList xiaoquList,
									Response response) {
								if (xiaoquList.getCode().equals("200")
										&& xiaoquList.getXiaoquList() != null) {

									// A non-load-more fetch swaps in a fresh adapter, which drops
									// every row appended by earlier pages; that is how a refresh
									// returns to page 1 alone.
									if (!isLoadmore) {
										adapter = new MyAdapter(
												ChangeCommunity.this,
												xiaoquList);
										listView.setAdapter(adapter);
									} else {
										// append the next page to the existing list
										if (adapter != null) {
											for (XiaoquList.XiaoquItem item : xiaoquList
													.getXiaoquList()) {
												adapter.getModel()
														.getXiaoquList()
														.add(item);
											}
											// The appended items go into the same list the adapter
											// reads, so this notification is what makes the new
											// rows appear.
											adapter.notifyDataSetChanged();
										}
									}
								}

							}

							@Override
							public void failure(RetrofitError error) {
								error.printStackTrace();
							}
						});
	}

	/**
	 * Label for the list's last-refresh time: two-digit month-day plus 24-hour hour:minute,
	 * formatted with the China locale.
	 */
	private String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
				.format(new Date());
	}

	@OnClick({ R.id.submit, R.id.back })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		// 入口: 从全部社区中选择 (SelectCommunity 以结果码 11 和 "xiaoquid" 返回)
		case R.id.submit:
			startActivityForResult(new Intent(this, SelectCommunity.class), 11);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code. A missing "xiaoquid" extra falls
		// back to 0, which is then sent as the community id.
		if (resultCode == 11 && data != null) {
			HappyAdapter.getService().bindXiaoqu(AppConfig.user.getUser_token(), AppConfig.user.getUser_token(),
					data.getIntExtra("xiaoquid", 0), new Callback<BaseModel>() {
						@Override
						public void success(BaseModel baseModel, Response response) {
							// The server message is toasted whatever the code, and only "200"
							// closes the screen.
							MyToast.showToast(ChangeCommunity.this, baseModel.getInfo());
							if (baseModel.getCode().equals("200")) {
								finish();
							}
						}

						@Override
						public void failure(RetrofitError error) {
							error.printStackTrace();
						}
					});
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		// The fetch runs one second later through the main-thread handler. The pull indicators
		// stop and the time label updates before the request goes out, not when it returns.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.stopLoadMore();
				listView.stopRefresh();
				listView.setRefreshTime(getTime());
				getData(false);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// page is raised before the delay so that the appending getData call asks for the
		// following page.
		page += 1;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.stopLoadMore();
				listView.stopRefresh();
				listView.setRefreshTime(getTime());
				getData(true);
			}
		}, 1000);
	}

	/**
	 * Draws each community title from the model it wraps. getData appends to that same model's
	 * list, so getCount grows with each page loaded.
	 */
	private class MyAdapter extends BaseAdapter {

		private Context context;

		private XiaoquList xiaoquList;

		public MyAdapter(Context context, XiaoquList xiaoquList) {
			this.context = context;
			this.xiaoquList = xiaoquList;
		}

		@Override
		public int getCount() {
			return xiaoquList.getXiaoquList().size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.select_community_item, parent, false);
			TextView text = (TextView) view.findViewById(R.id.text);
			final XiaoquList.XiaoquItem item = xiaoquList.getXiaoquList().get(position);
			text.setText(item.getXiaoqu_title());
			// Tapping a title binds the account to that community's id at once, with the same
			// handling as a pick made on the full community screen.
			text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HappyAdapter
							.getService()
							.bindXiaoqu(AppConfig.user.getUser_token(),
									AppConfig.user.getUser_token(),
									item.getId(), new Callback<BaseModel>() {

										@Override
										public void success(BaseModel baseModel,
												Response response) {
											MyToast.showToast(
													ChangeCommunity.this,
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
				}
			});
			return view;
		}

		public XiaoquList getModel() {
			return xiaoquList;
		}

	}

	/**
	 * Response body for the community list. Besides the inherited code and info, it carries a
	 * count, the page's items and a bindxiaoqu entry; this screen reads only the item list.
	 */
	public class XiaoquList extends BaseModel {

		@Expose
		@SerializedName("count")
		private int count;

		@Expose
		@SerializedName("xiaoquList")
		private List<XiaoquItem> xiaoquList;
		@Expose
		@SerializedName("bindxiaoqu")
		private XiaoquItem bindxiaoqu;

		public XiaoquItem getBindxiaoqu() {
			return bindxiaoqu;
		}

		public void setBindxiaoqu(XiaoquItem bindxiaoqu) {
			this.bindxiaoqu = bindxiaoqu;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public List<XiaoquItem> getXiaoquList() {
			return xiaoquList;
		}

		public void setXiaoquList(List<XiaoquItem> xiaoquList) {
			this.xiaoquList = xiaoquList;
		}

		/**
		 * One community entry. The screen uses only id, for binding, and xiaoqu_title, as the row
		 * text; the coordinates and distance arrive as strings.
		 */
		private class XiaoquItem {
			@Expose
			@SerializedName("city")
			private String city;
			@Expose
			@SerializedName("distance")
			private String distance;
			@Expose
			@SerializedName("district")
			private String district;
			@Expose
			@SerializedName("id")
			private int id;
			@Expose
			@SerializedName("province")
			private String province;
			@Expose
			@SerializedName("xiaoqu_addr")
			private String xiaoqu_addr;
			@Expose
			@SerializedName("xiaoqu_lat")
			private String xiaoqu_lat;
			@Expose
			@SerializedName("xiaoqu_lng")
			private String xiaoqu_lng;
			@Expose
			@SerializedName("xiaoqu_title")
			private String xiaoqu_title;

			public String getCity() {
				return city;
			}

			public void setCity(String city) {
				this.city = city;
			}

			public String getDistance() {
				return distance;
			}

			public void setDistance(String distance) {
				this.distance = distance;
			}

			public String getDistrict() {
				return district;
			}

			public void setDistrict(String district) {
				this.district = district;
			}

			public int getId() {
				return id;
			}

			public void setId(int id) {
				this.id = id;
			}

			public String getProvince() {
				return province;
			}

			public void setProvince(String province) {
				this.province = province;
			}

			public String getXiaoqu_addr() {
				return xiaoqu_addr;
			}

			public void setXiaoqu_addr(String xiaoqu_addr) {
				this.xiaoqu_addr = xiaoqu_addr;
			}

			public String getXiaoqu_lat() {
				return xiaoqu_lat;
			}

			public void setXiaoqu_lat(String xiaoqu_lat) {
				this.xiaoqu_lat = xiaoqu_lat;
			}

			public String getXiaoqu_lng() {
				return xiaoqu_lng;
			}

			public void setXiaoqu_lng(String xiaoqu_lng) {
				this.xiaoqu_lng = xiaoqu_lng;
			}

			public String getXiaoqu_title() {
				return xiaoqu_title;
			}

			public void setXiaoqu_title(String xiaoqu_title) {
				this.xiaoqu_title = xiaoqu_title;
			}
		}
	}
}
