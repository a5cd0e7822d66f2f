/*
 * Shows the seller's service items under two tabs, "up" and "down", fetched one page at a time
 * through getStoreService. The fields tab and page are the shared request state. A tab click or a
 * pull-to-refresh sets page back to 1 and builds a new adapter. Load-more raises page and appends
 * the new rows to the adapter already shown. Refresh and load-more both wait 1500 ms on the
 * Handler, stop the list's indicators, and then call getData. The Retrofit callback writes
 * straight into tips and the list.
 */
package com.lorritix.happylife.store.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.store.adapter.ServiceAdapter;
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

/**
 * 我的服务: 卖家的服务项目, "up" 出售中 / "down" 已下架 两个选项卡, 可下拉刷新和分页加载.
 * 行里的上架/下架由 ServiceAdapter 完成.
 */
public class MyService extends BaseActivity implements XListView.IXListViewListener {

	@ViewInject(R.id.top_bar_title)
	private TextView title;
	@ViewInject(R.id.top_bar_back)
	private ImageView back;
	@ViewInject(R.id.up)
	private TextView up;
	@ViewInject(R.id.down)
	private TextView down;
	@ViewInject(R.id.list)
	private XListView listView;
	@ViewInject(R.id.tips)
	private TextView tips;

	/**
	 * Replaced on every load that is not load-more. Load-more appends to its model's list, so it
	 * always holds the rows of the current tab.
	 */
	private ServiceAdapter adapter;
	/**
	 * 1-based page number sent with each request.
	 */
	private int page = 1;
	/**
	 * Either "up" or "down". It is sent to the server and also passed to ServiceAdapter.
	 */
	private String tab = "up";
	/**
	 * Runs the delayed refresh and load-more tasks.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_goods_manager);
		ViewUtils.inject(this);
		title.setText("我的服务");
		// Pull-down, pull-up and automatic loading call onRefresh and onLoadMore through the
		// listener registered below.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setAutoLoadEnable(true);
		// The header shows the current time as the last refresh time.
		listView.setRefreshTime(getTime());
		listView.setXListViewListener(this);
		// The first request loads page 1 of the "up" tab.
		getData(false);
	}

	private String getTime() {
		// Formats the time as two-digit month-day and hour:minute, for the list header.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	@OnClick({ R.id.up, R.id.top_bar_back, R.id.down })
	public void onClick(View v) {
		switch (v.getId()) {
		// Returns the other tab to its plain colours and highlights this one. tab and page are
		// reset before getData(false), so the reply replaces the old rows instead of appending to
		// them.
		case R.id.up:
			down.setTextColor(getResources().getColor(R.color.text_normal));
			down.setBackgroundResource(R.color.white);
			up.setTextColor(getResources().getColor(R.color.item_checked));
			up.setBackgroundResource(R.color.top_bar_weak_more);
			tab = "up";
			page = 1;
			getData(false);
			break;
		case R.id.top_bar_back:
			finish();
			break;
		case R.id.down:
			up.setTextColor(getResources().getColor(R.color.text_normal));
			up.setBackgroundResource(R.color.white);
			down.setTextColor(getResources().getColor(R.color.item_checked));
			down.setBackgroundResource(R.color.top_bar_weak_more);
			tab = "down";
			page = 1;
			getData(false);
			break;
		}
	}

	@Override
	public void onRefresh() {
		// page is reset at once, outside the runnable, so the delayed request already asks for
		// page 1.
		page = 1;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Both indicators are stopped, because either one may be showing when the delay
				// ends.
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime(getTime());
				getData(false);
			}
		}, 1500);
	}

	@Override
	public void onLoadMore() {
		// page is raised before the request is sent. From page 1, the delayed getData(true) asks
		// for page 2.
		page++;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime(getTime());
				getData(true);
			}
		}, 1500);
	}

	/**
	 * isLoadMore 时把新的一页接到当前列表后, 否则用这一页新建 adapter
	 */
	private void getData(final boolean isLoadMore) {
		// AppConfig.user must be set before this runs. The request sends the token, page and tab
		// in that order.
		HappyAdapter.getService().getStoreService(AppConfig.user.getUser_token(), page, tab,
				new Callback<ServiceManagerModel>() {
					@Override
					public void success(ServiceManagerModel model, Response response) {
						// code is compared as the string "200". For any other code the server's
						// info text goes into tips and the rows stay as they were.
						if (!model.getCode().equals("200")) {
							tips.setText(model.getInfo());
						}
						if (model.getCode().equals("200") && model.getList() != null) {
							tips.setText("");
							listView.setVisibility(View.VISIBLE);
							// Appends only when an adapter exists. If load-more arrives with no
							// adapter yet, this page becomes a new adapter instead.
							if (isLoadMore && adapter != null) {
								// The new page is added to the list held by the adapter's model,
								// then the list view is told to redraw.
								adapter.getModel().getList().addAll(model.getList());
								adapter.notifyDataSetChanged();
							} else {
								adapter = new ServiceAdapter(MyService.this, model, tab);
								listView.setAdapter(adapter);
							}
						}
						// Only a fresh load with no list hides the list view. A load-more with no
						// list leaves the existing rows visible.
						if (!isLoadMore && model.getList() == null) {
							listView.setVisibility(View.GONE);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// A network failure is only logged. The indicators were already stopped by
						// the runnable.
						error.printStackTrace();
					}
				});
	}

	/**
	 * 我的服务 (getStoreService) 的返回: 一页服务; tab 为这一页所属的选项卡
	 */
	public static class ServiceManagerModel extends BaseModel {
		private String tab;
		private List<ServiceItem> list;

		public String getTab() {
			return tab;
		}

		public List<ServiceItem> getList() {
			return list;
		}

		/**
		 * 一个服务项目; create_time 为秒数
		 */
		public static class ServiceItem {
			private int id;
			private String name;
			private String image;
			private String price;
			private String sales;
			private String create_time;

			public int getId() {
				return id;
			}

			public String getName() {
				return name;
			}

			public String getImage() {
				return image;
			}

			public String getPrice() {
				return price;
			}

			public String getSales() {
				return sales;
			}

			public String getCreate_time() {
				return create_time;
			}
		}
	}
}
