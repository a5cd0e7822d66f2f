/*
 * Lists the goods that getStoreGoods returns for the token in AppConfig.user, split into two tabs,
 * "up" and "down", as a paged list that reloads on pull-down and appends on pull-up. The fields
 * tab, page and adapter are shared by every path: onClick and onRefresh set page to 1, onLoadMore
 * advances it, and getData sends token, tab and page to the service. Refresh and load-more wait
 * 1500 ms on the handler before calling getData, whose callback either builds a new MyAdapter or
 * appends to the current one. Each row offers yes/no dialogs on its up/down and delete buttons.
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

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyDialog;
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

public class MyGoods extends BaseActivity implements XListView.IXListViewListener {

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
	private MyAdapter adapter;

	/**
	 * Page number sent with each request; it starts at 1 and is set back to 1 by a tab switch or a
	 * refresh.
	 */
	private int page = 1;
	/**
	 * Tab key sent with each request, either "up" or "down"; it is also handed to each new adapter
	 * to pick the row button label.
	 */
	private String tab = "up";

	/**
	 * Created with no Looper while the activity is constructed on the main thread, so the
	 * runnables posted below run there and may touch the list view.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.store_goods_manager);
		// Injection fills the @ViewInject fields and binds onClick, so it must follow
		// setContentView and come before any use of title or listView.
		ViewUtils.inject(this);
		title.setText("我的商品");
		initListView();

	}

	private void initListView() {
		// Both pull directions and auto-load are on; the list reports the gestures through
		// onRefresh and onLoadMore via the listener set below.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setRefreshTime(getTime());
		listView.setXListViewListener(this);
		// The first load is not a load-more, so the adapter is created here. If it fails, a later
		// load-more creates it.
		getData(false);
	}

	/**
	 * Label for the list's last-refresh time, month-day and hour:minute of the current moment,
	 * built anew on each call.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	/**
	 * Switching tabs restyles both buttons, resets paging and drops the adapter at once, so rows
	 * from the other tab are not mixed in nor left shown when the load fails.
	 */
	@OnClick({ R.id.up, R.id.top_bar_back, R.id.down })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up:
			down.setTextColor(getResources().getColor(R.color.text_normal));
			down.setBackgroundResource(R.color.white);
			up.setTextColor(getResources().getColor(R.color.item_checked));
			up.setBackgroundResource(R.color.top_bar_weak_more);
			tab = "up";
			page = 1;
			adapter = null;
			listView.setAdapter(null);
			getData(false);
			break;
		case R.id.top_bar_back:
			// Back closes the activity; the two tab cases run the same reset steps with their
			// colors swapped.
			this.finish();
			break;
		case R.id.down:
			up.setTextColor(getResources().getColor(R.color.text_normal));
			up.setBackgroundResource(R.color.white);
			down.setTextColor(getResources().getColor(R.color.item_checked));
			down.setBackgroundResource(R.color.top_bar_weak_more);
			tab = "down";
			page = 1;
			adapter = null;
			listView.setAdapter(null);
			getData(false);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Page 1 is set at once, but the old rows stay until the delayed getData(false) reply
		// replaces the adapter.
		page = 1;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Both indicators are stopped before the request is sent; the reply itself never
				// touches them.
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime(getTime());
				getData(false);
			}
		}, 1500);
	}

	@Override
	public void onLoadMore() {
		// The page advances before the request is sent. The delayed call then asks for the next
		// page, unless a tab switch or refresh meanwhile has set page 1 again and loads it itself.
		page++;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime(getTime());
				// Example: with page 1 shown, a pull-up makes page 2 and requests it with
				// isLoadMore; if it fails the callback returns page to 1, so the next pull-up asks
				// for page 2 again.
				if (page > 1) getData(true);
			}
		}, 1500);
	}

	/**
	 * With isLoadMore and an adapter from an earlier load, the new items are appended to the
	 * current adapter's list. Otherwise a new adapter replaces it.
	 */
	private void getData(final boolean isLoadMore) {
		// tab and page are read when the request is built, so a later change does not alter this
		// request; isLoadMore is captured for the callback.
		HappyAdapter.getService().getStoreGoods(
				AppConfig.user.getUser_token(), tab, page,
				new Callback<MyGoodsModel>() {
					@Override
					public void success(MyGoodsModel model, Response response) {
						// Any code other than "200" puts the server's info text in the tips view;
						// whether the list is hidden is decided further down.
						if (!model.getCode().equals("200")) {
							TextView tips = (TextView) findViewById(R.id.tips);
							tips.setText(model.getInfo());
						}
						if (model.getCode().equals("200")
								&& model.getList() != null) {
							listView.setVisibility(View.VISIBLE);
							// Appending changes the list inside the adapter's model in place and
							// then notifies the view; the new reply's other fields, such as count,
							// are dropped.
							if (isLoadMore && adapter != null) {
								for (MyGoodsItem item : model.getList()) {
									adapter.getModel().getList().add(item);
								}
								adapter.notifyDataSetChanged();
							} else {
								// A fresh adapter takes the whole reply and the current tab,
								// replacing whatever rows were shown.
								adapter = new MyAdapter(MyGoods.this, model, tab);
								listView.setAdapter(adapter);
							}
						}
						// A first load, refresh or tab switch without a list hides the list view,
						// whatever the code; a load-more without a list leaves the rows alone. The
						// VISIBLE call above shows it again on the next good load.
						if (!isLoadMore && model.getList() == null)
							listView.setVisibility(View.GONE);
					}

					@Override
					public void failure(RetrofitError error) {
						// Failures are only logged. The list and the adapter stay as they are; a
						// failed load-more gives its page back.
						error.printStackTrace();
						if (isLoadMore) page--;
					}
				});
	}

	/**
	 * Row adapter over one reply model; its list is the same object getData appends to on
	 * load-more.
	 */
	private class MyAdapter extends BaseAdapter {

		private Context context;
		private MyGoodsModel model;
		/**
		 * Fixed at construction, so the row labels match the tab the data was loaded for.
		 */
		private String tab = "";

		public MyAdapter(Context context, MyGoodsModel model, String tab) {
			this.context = context;
			this.model = model;
			this.tab = tab;
		}

		@Override
		public int getCount() {
			// A reply without a list counts as zero rows.
			return model.getList() == null ? 0 : model.getList().size();
		}

		@Override
		public Object getItem(int position) {
			return model.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are the server ids from the JSON, not positions.
			return model.getList().get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so no earlier
			// row's listeners or texts carry over.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.store_goods_item, parent, false);

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.image);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView sales = (TextView) convertView.findViewById(R.id.sales);
			TextView down = (TextView) convertView.findViewById(R.id.down);
			TextView delete = (TextView) convertView.findViewById(R.id.delete);

			MyGoodsItem item = model.getList().get(position);

			Picasso.with(context)
					.load(AppConfig.BASE_API + item.getImages())
					.into(imageView);
			// create_time arrives as text; Integer.valueOf throws if it is null, not a decimal
			// integer, or outside int range, which fails while the row is built.
			time.setText(TimeConvert.timestampToString(Integer.valueOf(item
					.getCreate_time())));
			name.setText(item.getName());
			sales.setText("销量：" + item.getSales() + "\t\t查看：" + item.getView());

			// Only exactly "up" gives the first label; any other tab gives the second. Each button
			// opens a yes/no dialog.
			if (tab.equals("up")) {
				down.setText("下架");
				down.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new MyDialog(context, "", "是否下架该商品？", "否", "是",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}, null).show();
					}
				});
			} else {
				down.setText("上架");
				down.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new MyDialog(context, "", "是否上架该商品？", "否", "是",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}, null).show();
					}
				});
			}

			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new MyDialog(context, "", "是否删除出售中的商品？", "否", "是",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}, null).show();
				}
			});

			return convertView;
		}

		/**
		 * Lets getData reach the model's list to append load-more items.
		 */
		public MyGoodsModel getModel() {
			return model;
		}
	}

	/**
	 * Gson shape of a store-goods reply; code and info come from BaseModel, as getData reads them,
	 * while page and tab here are not read because the activity keeps its own.
	 */
	public class MyGoodsModel extends BaseModel {
		@Expose
		@SerializedName("count")
		private int count;
		@Expose
		@SerializedName("list")
		private List<MyGoodsItem> list;
		@Expose
		@SerializedName("page")
		private String page;
		@Expose
		@SerializedName("tab")
		private String tab;

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public List<MyGoodsItem> getList() {
			return list;
		}

		public void setList(List<MyGoodsItem> list) {
			this.list = list;
		}

		public String getPage() {
			return page;
		}

		public void setPage(String page) {
			this.page = page;
		}

		public String getTab() {
			return tab;
		}

		public void setTab(String tab) {
			this.tab = tab;
		}
	}

	/**
	 * One goods entry as received; create_time is text holding a number, parsed only when shown.
	 */
	public class MyGoodsItem {
		@Expose
		@SerializedName("create_time")
		private String create_time;
		@Expose
		@SerializedName("id")
		private int id;
		@Expose
		@SerializedName("images")
		private String images;
		@Expose
		@SerializedName("name")
		private String name;
		@Expose
		@SerializedName("sales")
		private int sales;
		@Expose
		@SerializedName("view")
		private int view;

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getImages() {
			return images;
		}

		public void setImages(String images) {
			this.images = images;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getSales() {
			return sales;
		}

		public void setSales(int sales) {
			this.sales = sales;
		}

		public int getView() {
			return view;
		}

		public void setView(int view) {
			this.view = view;
		}
	}
}
