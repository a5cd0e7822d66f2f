/*
 * Lists the orders the shop has received under four status tabs, fetched a page at a time through
 * getStoreServiceOrder and drawn by the inner adapter. now holds the tab view that is highlighted.
 * select moves the highlight, stores the tab value, sets page back to 1 and reloads.
 * Pull-to-refresh and load-more work as in the other list screens: after 1500 ms they stop the
 * indicators and reload page 1 or the next page. Each row shows the order number, the creation
 * time converted from seconds, the image loaded from BASE_API plus the image path, the price and
 * the quantity.
 */
package com.lorritix.happylife.store.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.TimeConvert;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 服务订单: 店铺收到的预约订单, 选项卡 未付款 "nopay" / 已付款 "pay" / 已完成 "over" / 已取消 "cancel"
 */
public class ServiceOrder extends BaseActivity implements XListView.IXListViewListener {

	@ViewInject (R.id.top_bar_back) private ImageView back;
	@ViewInject (R.id.top_bar_title) private TextView title;
	@ViewInject (R.id.nopay) private TextView nopay;
	@ViewInject (R.id.pay) private TextView pay;
	/**
	 * This view selects the tab value "over", not "ok".
	 */
	@ViewInject (R.id.ok) private TextView ok;
	@ViewInject (R.id.cancel) private TextView cancel;
	@ViewInject (R.id.list) private XListView listView;
	@ViewInject (R.id.tips) private TextView tips;

	/**
	 * Created from the first page of a tab. Load-more appends to its list.
	 */
	private MyAdapter adapter;
	private int page = 1;
	/**
	 * The tab value sent to the server. Its default "nopay" matches the view that now points to at
	 * start.
	 */
	private String tab = "nopay";
	private Handler handler = new Handler();
	/**
	 * 当前高亮的选项卡
	 */
	private TextView now;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_appo_manager);
		ViewUtils.inject(this);
		title.setText("服务订单");
		// now must be set before any click, because select clears the highlight through it.
		now = nopay;
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setRefreshTime(getTime());
		listView.setXListViewListener(this);
		getData(false);
	}

	private String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	@OnClick ({R.id.top_bar_back, R.id.pay, R.id.ok, R.id.nopay, R.id.cancel})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back:
			finish();
			// Returns early, so going back sends no request.
			return;
		case R.id.nopay:
			select(nopay, "nopay");
			break;
		case R.id.pay:
			select(pay, "pay");
			break;
		case R.id.ok:
			select(ok, "over");
			break;
		case R.id.cancel:
			select(cancel, "cancel");
			break;
		}
	}

	/**
	 * 切换选项卡: 换高亮, 从第一页重新加载
	 */
	private void select(TextView tabView, String tabValue) {
		// Clears the old highlight before setting the new one. Clicking the tab already selected
		// clears and highlights the same view, then still reloads page 1.
		now.setTextColor(getResources().getColor(R.color.text_normal));
		now.setBackgroundResource(R.color.white);
		tabView.setTextColor(getResources().getColor(R.color.item_checked));
		tabView.setBackgroundResource(R.color.top_bar_weak_more);
		now = tabView;
		tab = tabValue;
		// Resetting page together with getData(false) makes the new tab start from its first page
		// in a new adapter.
		page = 1;
		getData(false);
	}

	@Override
	public void onRefresh() {
		// Set at once, so the delayed request already uses page 1.
		page = 1;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime(getTime());
				getData(false);
			}
		}, 1500);
	}

	@Override
	public void onLoadMore() {
		// page is raised before the delay. From page 3, getData(true) asks for page 4.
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

	private void getData(final boolean isLoadMore) {
		// The request sends the token, tab and page, in that order.
		HappyAdapter.getService().getStoreServiceOrder(AppConfig.user.getUser_token(), tab, page, new Callback<ServiceOrderModel>() {
			@Override
			public void success(ServiceOrderModel model, Response response) {
				// Any code other than the string "200" shows the server's info text and leaves the
				// rows unchanged.
				if (!model.getCode().equals("200")) {
					tips.setText(model.getInfo());
				}
				if (model.getCode().equals("200") && model.getList() != null) {
					tips.setText("");
					listView.setVisibility(View.VISIBLE);
					if (isLoadMore && adapter != null) {
						// adapter.list is the same object as the first page's model.getList().
						// Appending here grows that list, and notify redraws the rows.
						adapter.list.addAll(model.getList());
						adapter.notifyDataSetChanged();
					} else {
						adapter = new MyAdapter(ServiceOrder.this, model.getList());
						listView.setAdapter(adapter);
					}
				}
				// Only a fresh load with a null list hides the list view. A load-more with no list
				// keeps the rows already shown.
				if (!isLoadMore && model.getList() == null) {
					listView.setVisibility(View.GONE);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// Failures are only logged. Nothing on screen changes.
				error.printStackTrace();
			}
		});
	}

	private class MyAdapter extends BaseAdapter {
		private Context context;
		private List<ServiceOrderItem> list;

		public MyAdapter(Context context, List<ServiceOrderItem> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The order id is the row id that the list reports on clicks.
			return list.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row view on each call.
			View view = LayoutInflater.from(context).inflate(R.layout.store_service_order_item, parent, false);
			TextView orderNum = (TextView) view.findViewById(R.id.order_num);
			TextView time = (TextView) view.findViewById(R.id.time);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView price = (TextView) view.findViewById(R.id.price);
			TextView num = (TextView) view.findViewById(R.id.num);

			ServiceOrderItem item = list.get(position);
			orderNum.setText("订单号：" + item.getOrder_num());
			// create_time is parsed with Integer.valueOf. A null or non-numeric value throws
			// NumberFormatException while the row is drawn.
			time.setText(TimeConvert.timestampToString(Integer.valueOf(item.getCreate_time())));
			// images is a path joined to BASE_API to form the full URL that Picasso loads.
			Picasso.with(context).load(AppConfig.BASE_API + item.getImages()).into(image);
			name.setText(item.getName());
			// Shows the price string as the server sent it, after a yuan sign.
			price.setText("￥" + item.getTotalprice());
			num.setText("数量：" + item.getNum());
			return view;
		}
	}

	/**
	 * 服务订单 (getStoreServiceOrder) 的返回: 一页订单
	 */
	public static class ServiceOrderModel extends BaseModel {
		/**
		 * Null when the server sends no rows. getData checks for this.
		 */
		private List<ServiceOrderItem> list;

		public List<ServiceOrderItem> getList() {
			return list;
		}
	}

	/**
	 * 一个服务订单; create_time 为秒数
	 */
	public static class ServiceOrderItem {
		private int id;
		private String order_num;
		private String name;
		private String images;
		private String totalprice;
		private int num;
		private String create_time;

		public int getId() {
			return id;
		}

		public String getOrder_num() {
			return order_num;
		}

		public String getName() {
			return name;
		}

		public String getImages() {
			return images;
		}

		public String getTotalprice() {
			return totalprice;
		}

		public int getNum() {
			return num;
		}

		public String getCreate_time() {
			return create_time;
		}
	}
}
