/*
 * Shows the user's shopping cart as a list of shops, each holding a nested list of goods entries.
 * Entries the user checks go into selectedGoodsItem, keyed by cart entry id. After every change
 * notifyMyShopCartChange recomputes the checkout count and the total from that map. The buy button
 * hands the map to ConfirmOrder. Select-all checks the shop buttons of the visible rows, whose
 * listeners check the visible goods rows. Cart data comes from getMyShoppingCart, one page at a
 * time, and is converted into this screen's own model. Deleting an entry calls deleteShopCart and,
 * on success, reloads the cart.
 */
package com.lorritix.happylife.citytaobao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.CheckButton;
import com.lorritix.happylife.utils.DoubleTypeCaculator;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 城市淘宝（购物车）
 * 
 */
public class MyShoppingCart extends Activity implements View.OnClickListener,
		XListView.IXListViewListener, CheckButton.OnCheckedChangeListener {
	/**
	 * The pull-to-refresh list is filled only through initListView, onRefresh and onLoadMore.
	 * onCreate loads into listViewNormal.
	 */
	private XListView listView;
	private CheckButton selectAll;
	private MyAdapter adapter;
	private TextView allCost;
	/**
	 * Sent with every cart request. It goes back to 1 on refresh and up by one on load more. The
	 * reload after a delete uses whatever value it holds.
	 */
	private int page = 1;
	/**
	 * Created with the activity on the main thread, so the posted refresh tasks run there and may
	 * touch views.
	 */
	private Handler handler = new Handler();
	private ListView listViewNormal;
	private TextView title;
	private LinearLayout tips;
	private Button buy;
	/**
	 * Total quantity of selected goods. notifyMyShopCartChange recomputes it from zero each time.
	 */
	private int count = 0;
	private RelativeLayout bottomLayout;
	private LinearLayout selectBar;
	/**
	 * Keyed by cart entry id, so putting an entry again replaces it instead of adding a duplicate.
	 * The values are the same GoodsItem objects the rows display, so quantity changes made through
	 * setNum reach the totals.
	 */
	private HashMap<Integer, GoodsItem> selectedGoodsItem = new HashMap<Integer, GoodsItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_shopping_cart);
		listView = (XListView) findViewById(R.id.list);
		listViewNormal = (ListView) findViewById(R.id.list_view);
		selectAll = (CheckButton) findViewById(R.id.select_all);
		allCost = (TextView) findViewById(R.id.all_cost);
		buy = (Button) findViewById(R.id.bt_buy);
		title = (TextView) findViewById(R.id.top_bar_title);
		ImageView back = (ImageView) findViewById(R.id.top_bar_back);
		tips = (LinearLayout) findViewById(R.id.tips);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom);
		selectBar = (LinearLayout) findViewById(R.id.select_bar);

		title.setText("购物车");
		selectBar.setOnClickListener(this);
		back.setOnClickListener(this);
		buy.setOnClickListener(this);
		// getData is asynchronous, so the rows appear only when the response arrives.
		getData(false, listViewNormal);
		selectAll.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back:
			finish();
			break;
		case R.id.bt_buy:
			// With nothing selected, the buy button does nothing.
			if (selectedGoodsItem.size()>=1) {
				ConfirmOrder.launch(MyShoppingCart.this, selectedGoodsItem);
			}
			break;
		case R.id.select_bar:
			selectAll.setChecked(selectAll.isChecked() ? false : true);
			break;

		default:
			break;
		}
	}

	/**
	 * Sets up the pull-to-refresh list with refresh and automatic load-more, then loads the
	 * current page into it.
	 */
	private void initListView() {
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setRefreshTime(getTime());
		listView.setXListViewListener(this);
		getData(false, listView);
	}

	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	@Override
	public void onRefresh() {
		// The page is reset at once. The delayed task then stops both indicators and fetches page
		// 1 into a new adapter.
		page = 1;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.stopLoadMore();
				listView.stopRefresh();
				listView.setRefreshTime(getTime());
				getData(false, listView);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// The next page is appended to the existing adapter, which a non-load-more fetch must
		// already have created.
		page++;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.stopLoadMore();
				listView.stopRefresh();
				listView.setRefreshTime(getTime());
				getData(true, listView);
			}
		}, 1000);
	}

	/**
	 * With isLoadMore false, a new adapter built on the response replaces the given list's
	 * adapter. With true, the response's shops are appended to the current adapter's model and the
	 * rows are refreshed.
	 */
	private void getData(final boolean isLoadMore, final ListView list) {
		HappyAdapter.getService().getMyShoppingCart(
				AppConfig.user.getUser_token(), page,
				new Callback<com.lorritix.happylife.happymall.MyShoppingCart.MyShoppingCartModel>() {

					@Override
					public void failure(RetrofitError error) {
						error.printStackTrace();
					}

					@Override
					public void success(com.lorritix.happylife.happymall.MyShoppingCart.MyShoppingCartModel cart,
							Response response) {
						// The server sends the cart in the mall's model; this screen reads the same fields in its own.
						final MyShoppingCartModel model = new Gson().fromJson(new Gson().toJson(cart), MyShoppingCartModel.class);
						// A response counts as usable only when its code is "200" and its list is
						// not null.
						if (model.getCode().equals("200")
								&& model.getList() != null) {
							bottomLayout.setVisibility(View.VISIBLE);
							// The count is the number of shops in this response, not the number of
							// goods. For example, 2 shops holding 3 entries show "购物车(2)", and a
							// load-more shows only the new page's shops.
							title.setText("购物车(" + model.getList().size() + ")");
							if (!isLoadMore) {
								adapter = new MyAdapter(MyShoppingCart.this,
										model);
								list.setAdapter(adapter);
							} else {
								// This local list hides the list parameter. New shops are added to
								// the adapter's existing list in place.
								List<ShoppingCartItem> list = adapter.getModel()
										.getList();
								for (ShoppingCartItem item : model.getList()) {
									list.add(item);
								}
								adapter.getModel().setList(list);
								adapter.notifyDataSetChanged();
							}
						} else {
							bottomLayout.setVisibility(View.GONE);
							tips.setVisibility(View.VISIBLE);
							list.setAdapter(null); // an emptied cart (last entry deleted) keeps no old rows
						}
					}
				});
	}

	/**
	 * The Gson target for the cart response. The list holds one ShoppingCartItem per shop.
	 */
	public class MyShoppingCartModel extends BaseModel {

		@Expose
		@SerializedName("countTotalPrice")
		private String countTotalPrice;
		@Expose
		@SerializedName("list")
		private List<ShoppingCartItem> list;

		public String getCountTotalPrice() {
			return countTotalPrice;
		}

		public void setCountTotalPrice(String countTotalPrice) {
			this.countTotalPrice = countTotalPrice;
		}

		public List<ShoppingCartItem> getList() {
			return list;
		}

		public void setList(List<ShoppingCartItem> list) {
			this.list = list;
		}
	}

	/**
	 * Renders one row per shop. Each row holds a nested list of that shop's goods and a shop check
	 * button.
	 */
	private class MyAdapter extends BaseAdapter {

		private Context context;
		private MyShoppingCartModel model;

		public MyAdapter(Context context, MyShoppingCartModel model) {
			this.context = context;
			this.model = model;
		}

		@Override
		public int getCount() {
			return model.getList() == null ? 0 : model.getList().size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.shop_cart_item, parent, false);
			CheckButton radioButton = (CheckButton) view
					.findViewById(R.id.checked_store);
			TextView storeName = (TextView) view.findViewById(R.id.name);
			final ListView listView = (ListView) view.findViewById(R.id.list);

			final ShoppingCartItem item = model.getList().get(position);
			storeName.setText(item.getShop_name());
			listView.setAdapter(new MyAdapter2(context, item));
			// Checking the shop sets the button of each goods row currently created as a child of
			// the nested list. Rows not yet created are not touched.
			radioButton
					.setOnCheckedChangeListener(new CheckButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(boolean isChecked) {
							for (int i = 0; i < listView.getChildCount(); i++) {
								CheckButton radioButton = (CheckButton) listView
										.getChildAt(i).findViewById(
												R.id.radio_button);
								radioButton.setChecked(isChecked);

							}

						}
					});

			return view;
		}

		public MyShoppingCartModel getModel() {
			return model;
		}
	}

	/**
	 * Renders one shop's goods entries with a check button, quantity controls and a delete icon.
	 */
	private class MyAdapter2 extends BaseAdapter {

		private Context context;
		private ShoppingCartItem shoppingCartItem;

		public MyAdapter2(Context contex, ShoppingCartItem item) {
			this.context = contex;
			this.shoppingCartItem = item;
		}

		@Override
		public int getCount() {
			return shoppingCartItem.getChild() == null ? 0 : shoppingCartItem
					.getChild().size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.shop_cart_item2, parent, false);
			final CheckButton radioButton = (CheckButton) view
					.findViewById(R.id.radio_button);
			ImageView imageView = (ImageView) view.findViewById(R.id.shop_image);
			ImageView delete = (ImageView) view.findViewById(R.id.delete);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView price = (TextView) view.findViewById(R.id.price);
			TextView decrease = (TextView) view.findViewById(R.id.decrease);
			TextView add = (TextView) view.findViewById(R.id.add);
			final TextView goodNum = (TextView) view.findViewById(R.id.good_num);

			final GoodsItem item = shoppingCartItem.getChild().get(position);
			title.setText(item.getName());
			// The shown price is totalprice, which notifyMyShopCartChange multiplies by the
			// quantity.
			price.setText("￥" + item.getTotalprice());
			goodNum.setText("" + item.getNum());
			// A rebuilt row shows whether its entry is selected.
			radioButton.setChecked(selectedGoodsItem.containsKey(item.getId()));
			Picasso.with(context).load(AppConfig.BASE_API + item.getImages()).into(imageView);

			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new MyDialog(context, "", "确认删除从购物车中移除该商品？", "否", "是",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									MyLog.d("删除购物车", "" + item.getId());
									HappyAdapter
											.getService()
											.deleteShopCart(
													AppConfig.user
															.getUser_token(),
													item.getId(),
													new Callback<BaseModel>() {

														@Override
														public void failure(
																RetrofitError error) {
															error.printStackTrace();
														}

														@Override
														public void success(
																BaseModel model,
																Response response) {
															MyToast.showToast(
																	MyShoppingCart.this,
																	model.getInfo());
															if (model
																	.getCode()
																	.equals("200")) {
																// After a successful delete, the whole cart is
																// fetched again into the plain list using the
																// current page. The reloaded rows start
																// unchecked, so the selection starts over too.
																selectedGoodsItem.clear();
																notifyMyShopCartChange();
																getData(false,
																		listViewNormal);
															}
														}
													});
								}
							}, null).show();
				}
			});

			decrease.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The quantity lives in the TextView, and decreasing stops when it reads "1".
					// For example, 3 becomes 2. The item and the totals are updated only while the
					// row is checked.
					if (!goodNum.getText().toString().equals("1")) {
						goodNum.setText(""
								+ (Integer.valueOf(goodNum.getText().toString()) - 1));
						if (radioButton.isChecked()) {
							item.setNum(Integer.valueOf(goodNum.getText()
									.toString()));

							selectedGoodsItem.put(item.getId(), item);
							notifyMyShopCartChange();
						}
					}
				}
			});
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Increasing has no upper bound here. As with decrease, only a checked row
					// updates the item and the totals.
					goodNum.setText(""
							+ (Integer.valueOf(goodNum.getText().toString()) + 1));
					if (radioButton.isChecked()) {
						item.setNum(Integer.valueOf(goodNum.getText()
								.toString()));

						selectedGoodsItem.put(item.getId(), item);
						notifyMyShopCartChange();
					}
				}
			});

			radioButton
					.setOnCheckedChangeListener(new CheckButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(boolean isChecked) {
							// Before the selection changes, the quantity shown in the text is
							// copied into the item, so the totals use the number the user sees.
							item.setNum(Integer.valueOf(goodNum.getText()
									.toString()));
							if (isChecked) {
								selectedGoodsItem.put(item.getId(), item);
								notifyMyShopCartChange();
							} else {
								if (count != 0) {
								}
								selectedGoodsItem.remove(item.getId());
								notifyMyShopCartChange();
							}
						}
					});
			return view;
		}
	}

	@Override
	public void onCheckedChanged(boolean isChecked) {
		// Select-all does nothing until a cart with a non-null list has been loaded.
		if (adapter != null && adapter.getModel().getList() != null) {
			// Only the shop rows currently present as children of listViewNormal are set.
			for (int i = 0; i < listViewNormal.getChildCount(); i++) {
				CheckButton radioButton = (CheckButton) listViewNormal
						.getChildAt(i).findViewById(R.id.checked_store);
				radioButton.setChecked(isChecked);
			}
		}
	}

	/**
	 * MyShopCart selected item change
	 */
	private void notifyMyShopCartChange() {
		// Sums totalprice times quantity over the selection. For example, entries at "12.5" with 2
		// and "3" with 1 give 28.0 and a count of 3, shown as "结算(3)" and "￥28.0". A non-numeric
		// totalprice makes Double.valueOf throw.
		Double alls = 0.00;
		count = 0;
		for (GoodsItem item : selectedGoodsItem.values()) {
			alls = DoubleTypeCaculator.parseAdd(
					alls,
					DoubleTypeCaculator.parseMultiple(
							Double.valueOf(item.getTotalprice()),
							(double) item.getNum()));
			count += item.getNum();
		}

		buy.setText("结算(" + count + ")");
		allCost.setText("￥" + alls);
	}

	/**
	 * One shop in the cart, holding its goods entries in child.
	 */
	private class ShoppingCartItem {
		@Expose
		@SerializedName("child")
		private List<GoodsItem> child;
		@Expose
		@SerializedName("shop_id")
		private int shop_id;
		@Expose
		@SerializedName("shop_name")
		private String shop_name;

		public List<GoodsItem> getChild() {
			return child;
		}

		public void setChild(List<GoodsItem> child) {
			this.child = child;
		}

		public int getShop_id() {
			return shop_id;
		}

		public void setShop_id(int shop_id) {
			this.shop_id = shop_id;
		}

		public String getShop_name() {
			return shop_name;
		}

		public void setShop_name(String shop_name) {
			this.shop_name = shop_name;
		}

	}

	/**
	 * One cart entry. Its id keys the selection and is sent to deleteShopCart, while goods_id
	 * names the product.
	 */
	protected class GoodsItem {
		@Expose
		@SerializedName("id")
		private int id;
		@Expose
		@SerializedName("goods_id")
		private int goods_id;
		@Expose
		@SerializedName("create_time")
		private String create_time;// 创建时间
		@Expose
		@SerializedName("num")
		private int num;// 商品数量
		@Expose
		@SerializedName("price")
		private String price;// 价格
		/**
		 * The JSON key discount_priced fills the discount_price field.
		 */
		@Expose
		@SerializedName("discount_priced")
		private String discount_price;// 折扣价
		@Expose
		@SerializedName("express_price")
		private String express_price;// 快递价
		@Expose
		@SerializedName("name")
		private String name;// 名称
		@Expose
		@SerializedName("images")
		private String images;// 图片
		@Expose
		@SerializedName("shop_id")
		private int shop_id;// 门店id
		@Expose
		@SerializedName("totalprice")
		private String totalprice;// 总价
		@Expose
		@SerializedName("goods_attr")
		private String goods_attr;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getGoods_id() {
			return goods_id;
		}

		public void setGoods_id(int goods_id) {
			this.goods_id = goods_id;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public int getNum() {
			return num;
		}

		public void setNum(int num) {
			this.num = num;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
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

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getImages() {
			return images;
		}

		public void setImages(String images) {
			this.images = images;
		}

		public int getShop_id() {
			return shop_id;
		}

		public void setShop_id(int shop_id) {
			this.shop_id = shop_id;
		}

		public String getTotalprice() {
			return totalprice;
		}

		public void setTotalprice(String totalprice) {
			this.totalprice = totalprice;
		}

		public String getGoods_attr() {
			return goods_attr;
		}

		public void setGoods_attr(String goods_attr) {
			this.goods_attr = goods_attr;
		}

	}
}
