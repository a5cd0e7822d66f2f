/*
 * Shows the logged-in user's goods orders under four tabs in a paged XListView with
 * pull-to-refresh and load-more. The fields tab and page are shared state: a tab click sets tab to
 * "pay", "nopay", "over" or "cancel" and calls getData(), which clears the list and loads page 1;
 * refresh and load-more post delayed fetches that go through getData(boolean). Each response is
 * deserialized into GoodsOrderModel, whose GoodsOrderItem rows feed MyAdapter, and each order row
 * nests a MyListView whose MyAdapter2 lists that order's GoodItem entries.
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
import com.lorritix.happylife.utils.MyListView;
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
 * 商品订单
 */
public class GoodsOrder extends BaseActivity implements XListView.IXListViewListener {
	
	/**
	 * These views are filled in by ViewUtils.inject in onCreate and are null before that call.
	 */
	@ViewInject (R.id.top_bar_back) private ImageView back;
	@ViewInject (R.id.top_bar_title) private TextView title;
	@ViewInject (R.id.pay) private TextView pay;
	@ViewInject (R.id.nopay) private TextView nopay;
	@ViewInject (R.id.ok) private TextView ok;
	@ViewInject (R.id.cancel) private TextView cancel;
	@ViewInject (R.id.list) private XListView listView;
	
	/**
	 * Stays null until a successful page arrives; getData() resets it so the next success builds a
	 * fresh adapter.
	 */
	private MyAdapter adapter;
	/**
	 * One-based page number sent with each request and shared by refresh, load-more and tab
	 * switches.
	 */
	private int page = 1;
	/**
	 * The value sent to the server, which is not always the button's id name: the ok button sends
	 * "over".
	 */
	private String tab = "nopay";//默认显示未支付的
	private Handler handler = new Handler();
	/**
	 * The tab button currently highlighted; it starts as nopay to match the default tab, and each
	 * tab click restores this button's normal colours before highlighting the new one.
	 */
	private TextView now;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_goods_order);
		// Injection must run before title and the list view are touched below, or those fields are
		// still null.
		ViewUtils.inject(this);
		
		title.setText("商品订单");
		now = nopay;
		
		initListView();
	}
	
	private void initListView() {
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setAutoLoadEnable(true);
		// The refresh label shows the current time as month-day hour:minute, from getTime.
		listView.setRefreshTime(getTime());
		listView.setXListViewListener(this);
		getData();
	}
	
	private String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	@OnClick ({R.id.top_bar_back, R.id.pay,R.id.ok,R.id.nopay,R.id.cancel})
	public void onClick(View v) {
		// Each tab case follows the same order: unhighlight the previous button, highlight the
		// clicked one, record it in now, set tab, then reload. Clicking the tab that is already
		// selected still reloads it.
		switch (v.getId()) {
		case R.id.top_bar_back:
			finish();
			break;
		case R.id.pay:
			now.setTextColor(getResources().getColor(R.color.text_normal));
			now.setBackgroundResource(R.color.white);
			pay.setTextColor(getResources().getColor(R.color.item_checked));
			pay.setBackgroundResource(R.color.top_bar_weak_more);
			now = pay;
			tab = "pay";
			page = 1;
			getData();
			break;
		case R.id.nopay:
			now.setTextColor(getResources().getColor(R.color.text_normal));
			now.setBackgroundResource(R.color.white);
			nopay.setTextColor(getResources().getColor(R.color.item_checked));
			nopay.setBackgroundResource(R.color.top_bar_weak_more);
			now = nopay;
			tab = "nopay";
			page = 1;
			getData();
			break;
		case R.id.ok:
			now.setTextColor(getResources().getColor(R.color.text_normal));
			now.setBackgroundResource(R.color.white);
			ok.setTextColor(getResources().getColor(R.color.item_checked));
			ok.setBackgroundResource(R.color.top_bar_weak_more);
			now = ok;
			tab = "over";
			page = 1;
			getData();
			break;
		case R.id.cancel:
			now.setTextColor(getResources().getColor(R.color.text_normal));
			now.setBackgroundResource(R.color.white);
			cancel.setTextColor(getResources().getColor(R.color.item_checked));
			cancel.setBackgroundResource(R.color.top_bar_weak_more);
			now = cancel;
			tab = "cancel";			
			page = 1;
			getData();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		page = 1;
	    // The fetch is delayed 1500 ms on the activity's Handler, which was created on the main
	    // thread, so the runnable can touch the list view directly.
	    handler.postDelayed(new Runnable() {
            @Override
            public void run() {        
            	listView.stopRefresh();
            	listView.stopLoadMore();
            	listView.setRefreshTime(getTime());
            	// Unlike getData(), this keeps the current rows on screen until the new first page
            	// arrives and replaces the adapter.
            	getData(false);
            }
        }, 1500);
	}

	@Override
	public void onLoadMore() {
		// The page advances before the delayed fetch, so getData(true) asks for the next page. For
		// example, page 1 becomes 2. A tab switch or refresh meanwhile has set page 1 again and
		// loads it itself, so nothing is appended then.
		page ++;
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	listView.stopRefresh();
            	listView.stopLoadMore();
            	listView.setRefreshTime(getTime());
            	if (page > 1) getData(true);
            }
        }, 1500);
	}
	
	/**
	 * 首次加载或切换选项卡重新加载
	 */
	private void getData() {
		// Every first load or tab switch restarts at page 1, so a later load-more always continues
		// from the page shown. The old tab's rows go at once, so a failed load shows none of them.
		page = 1;
		// Clearing the adapter here forces the success branch to build a new adapter even if a
		// pending load-more response arrives later.
		adapter = null;
		listView.setAdapter(null);
		listView.stopLoadMore();
		listView.stopRefresh();
		listView.setRefreshTime(getTime());
		getData(false);
	}
	
	/**
	 * When isLoadMore is false, or no first page has created the adapter yet, a new adapter is
	 * built from this response, replacing the old rows. Otherwise rows are appended to the current
	 * adapter. A failed load-more gives its page back.
	 */
	private void getData(final boolean isLoadMore) {
		// Retrofit 1 on Android delivers these callbacks on the main thread, which is what lets
		// them update views without posting.
		HappyAdapter.getService().getStoreGoodsOrder(AppConfig.user.getUser_token(), tab, page, new Callback<GoodsOrderModel>() {
			@Override
			public void success(GoodsOrderModel model, Response response) {
				// A non-200 code shows the server's message in the activity's tips view; the list
				// keeps whatever it showed before.
				if(!model.getCode().equals("200")) {
					TextView tips = (TextView) findViewById(R.id.tips);
					tips.setText(model.getInfo());
				}
				if(model.getCode().equals("200") && model.getList() != null) {
					listView.setVisibility(View.VISIBLE);
					// Appending goes into the first page's model list, so adapter.getModel() holds
					// every page loaded so far.
					if(isLoadMore && adapter != null) {
						for(GoodsOrderItem item : model.getList()) {
							adapter.getModel().getList().add(item);
						}
						adapter.notifyDataSetChanged();
					}
					else {
						adapter = new MyAdapter(GoodsOrder.this, model);
						listView.setAdapter(adapter);
					}                	
				}
				// Only a first-page load with no list hides the list view; an empty list that is
				// not null still shows it with zero rows.
				if(isLoadMore == false && model.getList() == null) {
					listView.setVisibility(View.GONE);
				}
            }
            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                if (isLoadMore) page--;
            }
		});
	}
	
	/**
	 * The response body of getStoreGoodsOrder. Gson fills the fields by their serialized names,
	 * and list holds one page of orders.
	 */
	public class GoodsOrderModel extends BaseModel {
		@Expose
		@SerializedName("count")
		private int count;
		@Expose
		@SerializedName("list")
		private List<GoodsOrderItem> list;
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
		public List<GoodsOrderItem> getList() {
			return list;
		}
		public void setList(List<GoodsOrderItem> list) {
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
	 * One order. goods may be null, which MyAdapter shows as 0 items and MyAdapter2 as no rows;
	 * totalprice is a string and is shown exactly as received.
	 */
	public class GoodsOrderItem {
		@Expose
		@SerializedName("create_time")
		private String create_time;
		@Expose
		@SerializedName("goods")
		private List<GoodItem> goods;
		@Expose
		@SerializedName("id")
		private int id;
		@Expose
		@SerializedName("order_num")
		private String order_num;
		@Expose
		@SerializedName("pay")
		private int pay;
		@Expose
		@SerializedName("status")
		private int status;
		@Expose
		@SerializedName("totalprice")
		private String totalprice;
		@Expose
		@SerializedName("userInfo")
		private UserInfo userInfo;
		
		public String getCreate_time() {
			return create_time;
		}
		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}
		public List<GoodItem> getGoods() {
			return goods;
		}
		public void setGoods(List<GoodItem> goods) {
			this.goods = goods;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getOrder_num() {
			return order_num;
		}
		public void setOrder_num(String order_num) {
			this.order_num = order_num;
		}
		public int getPay() {
			return pay;
		}
		public void setPay(int pay) {
			this.pay = pay;
		}
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public String getTotalprice() {
			return totalprice;
		}
		public void setTotalprice(String totalprice) {
			this.totalprice = totalprice;
		}
		public UserInfo getUserInfo() {
			return userInfo;
		}
		public void setUserInfo(UserInfo userInfo) {
			this.userInfo = userInfo;
		}
	}
	
	/**
	 * The buyer attached to an order, as given by the userInfo key.
	 */
	public class UserInfo {
		@Expose
		@SerializedName("id")
		private int id;
		@Expose
		@SerializedName("username")
		private String username;
		
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getUsername() {
			return username;
		}
		public void setUsername(String username) {
			this.username = username;
		}
	}
	
	/**
	 * One product line within an order. Prices are kept as strings and shown with a currency sign
	 * prefixed, and images is a path joined to BASE_API.
	 */
	public class GoodItem {
		@Expose
		@SerializedName("aliases")
		private String aliases;
		@Expose
		@SerializedName("discount_price")
		private String discount_price;
		@Expose
		@SerializedName("express_price")
		private String express_price;
		@Expose
		@SerializedName("goods_attr")
		private String goods_attr;
		@Expose
		@SerializedName("goods_num")
		private int goods_num;
		@Expose
		@SerializedName("id")
		private int id;
		@Expose
		@SerializedName("images")
		private String images;
		@Expose
		@SerializedName("name")
		private String name;
		
		public String getAliases() {
			return aliases;
		}
		public void setAliases(String aliases) {
			this.aliases = aliases;
		}
		public String getDiscount_price() {
			return discount_price;
		}
		public void setDiscount_price(String discount_price) {
			this.discount_price = discount_price;
		}
		public String getExpress_price() {
			return express_price;
		}
		public void setExpress_price(String express_price) {
			this.express_price = express_price;
		}
		public String getGoods_attr() {
			return goods_attr;
		}
		public void setGoods_attr(String goods_attr) {
			this.goods_attr = goods_attr;
		}
		public int getGoods_num() {
			return goods_num;
		}
		public void setGoods_num(int goods_num) {
			this.goods_num = goods_num;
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
	}

	/**
	 * Shows one row per order from the current model; the model's list grows in place as load-more
	 * pages are appended.
	 */
	private class MyAdapter extends BaseAdapter {

		private GoodsOrderModel model;
		private Context context;
		
		public MyAdapter(Context context, GoodsOrderModel model) {
			this.context = context;
			this.model = model;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows, so the other methods are only called for positions that
			// exist.
			return model.getList() == null ? 0 : model.getList().size();
		}

		@Override
		public Object getItem(int position) {
			return model.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return model.getList().get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call and convertView is not reused.
			View view = LayoutInflater.from(context).inflate(R.layout.store_goods_order_item, parent, false);
			
			TextView order_num = (TextView) view.findViewById(R.id.order_num);
			MyListView listView = (MyListView) view.findViewById(R.id.list);
			TextView tips = (TextView) view.findViewById(R.id.tips);
			
			GoodsOrderItem item = model.getList().get(position);
			order_num.setText("订单号：" + item.getOrder_num());
			// The count is the size of the goods list. For example, 3 goods with totalprice
			// "59.00" show a count of 3 and a total of ￥59.00; a null goods list shows 0.
			tips.setText("共" + (item.getGoods() == null ? "0" : item.getGoods().size()) + "件商品，合计：￥" + item.getTotalprice());
			// Each bind gives the nested list a new MyAdapter2 over this order's own goods.
			listView.setAdapter(new MyAdapter2(context, item));
			
			view.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
				}
			});
			return view;
		}

		/**
		 * Returns the live model, which the success callback appends to before calling
		 * notifyDataSetChanged.
		 */
		public GoodsOrderModel getModel() {
			return model;
		}

	}

	/**
	 * Lists the goods of a single order inside that order's row.
	 */
	private class MyAdapter2 extends BaseAdapter {

		private GoodsOrderItem goodsOrderItem;
		private Context context;

		public MyAdapter2(Context context, GoodsOrderItem goodsOrderItem) {
			this.context = context;
			this.goodsOrderItem = goodsOrderItem;
		}

		@Override
		public int getCount() {
			return goodsOrderItem.getGoods() == null ? 0 : goodsOrderItem.getGoods().size();
		}

		@Override
		public GoodItem getItem(int position) {
			// Assumes goods is non-null; getCount returns 0 when it is null, so the list does not
			// ask for items then.
			return goodsOrderItem.getGoods().get(position);
		}

		@Override
		public long getItemId(int position) {
			return goodsOrderItem.getGoods().get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.store_goods_order_item2, parent, false);
			
			ImageView image = (ImageView) view.findViewById(R.id.image);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView price = (TextView) view.findViewById(R.id.price);
			TextView description = (TextView) view.findViewById(R.id.description);
			TextView num = (TextView) view.findViewById(R.id.num);
			
			GoodItem item = getItem(position);
			Picasso.with(context).load(AppConfig.BASE_API + item.getImages()).into(image);
			name.setText(item.getName());
			price.setText("￥" + item.getDiscount_price());
			description.setText(item.getAliases());
			// The quantity label comes straight from goods_num, which is 0 when the key is absent
			// from the response.
			num.setText("数量：" + item.getGoods_num());
			
			return view;
		}

	}
}
