/*
 * Shows the signed-in user's shopping cart from the server as shop groups, each holding a nested
 * list of goods rows, and keeps a running checkout total for the goods the user has checked.
 * getData fetches one page and either replaces the outer adapter or appends to its model. Checking
 * a row puts its GoodsItem into selectedGoodsItem, keyed by cart entry id, and
 * notifyMyShopCartChange recomputes the amount and quantity from that map. The select-all check
 * fans out to the shop checks on screen, and each shop check fans out to its own goods checks. The
 * buy button hands the map to ConfirmOrder.
 */
package com.lorritix.happylife.happymall;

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

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.CheckButton;
import com.lorritix.happylife.utils.DoubleTypeCaculator;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyShoppingCart extends BaseActivity implements XListView.IXListViewListener, CheckButton.OnCheckedChangeListener{

    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;

    @ViewInject(R.id.list)
    private XListView listView;

    @ViewInject(R.id.select_bar)
    private LinearLayout selectBar;//全选
    @ViewInject(R.id.select_all)
    private CheckButton selectAll;//全选按钮
    @ViewInject(R.id.bt_buy)
    private Button buy;//购买
    @ViewInject(R.id.all_cost)
    private TextView allCost;//总金额
    @ViewInject(R.id.bottom)
    private RelativeLayout bottomLayout;

    /**
     * Page number sent with each cart request. onRefresh resets it to 1 and onLoadMore raises it
     * before the delayed fetch.
     */
    private int page = 1;
    /**
     * Runs the one-second delayed reloads of refresh and load more on the thread that created the
     * activity.
     */
    private Handler handler = new Handler();

    /**
     * Null until the first successful non-load-more response, so the select-all handler checks for
     * null before using it.
     */
    private MyAdapter adapter;

    /**
     * Total quantity of the checked goods, rebuilt from zero on each recompute.
     */
    private int count = 0; // 结算数目
    /**
     * Keyed by cart entry id, so putting an entry again replaces its value instead of adding a
     * second one. The values are the model's own GoodsItem objects, and their num changes as
     * quantities are edited.
     */
    private HashMap<Integer, GoodsItem> selectedGoodsItem = new HashMap<>();

    @ViewInject(R.id.tips)
    private LinearLayout tips;

    @ViewInject(R.id.list_view)
    private ListView listViewNormal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_shopping_cart);

        // Must run before any annotated field is used; the title call right after it would fail on
        // a null view otherwise.
        ViewUtils.inject(this);
        title.setText("购物车");

        // The first load goes into the plain listViewNormal and builds a new adapter, because
        // isLoadMore is false.
        getData(false, listViewNormal);


        //全选按钮设置
        selectAll.setOnCheckedChangeListener(this);

    }

    @OnClick({R.id.top_bar_back, R.id.select_bar, R.id.bt_buy})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.bt_buy:
                // Buying with nothing checked is ignored.
                if (selectedGoodsItem.size() >= 1)
                {
                    ConfirmOrder.launch(this, selectedGoodsItem);
                }
                break;
            case R.id.select_bar:
                // Tapping anywhere on the select bar flips the select-all check.
                selectAll.setChecked(selectAll.isChecked() ? false : true);

                break;
        }
    }

    /**
     * Sets up the pull-to-refresh list, with pull refresh, pull load and auto load on and this
     * activity as its listener, then loads the current page into it.
     */
    private void initListView() {
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setRefreshTime(getTime());
        listView.setXListViewListener(this);

        getData(false, listView);
    }

    /**
     * Month-day hour:minute text, shown on the list as the last refresh time.
     */
    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    @Override
    public void onRefresh() {
        page = 1;
        // Waits one second, stops both list spinners, stamps the time, then reloads with
        // isLoadMore false so the adapter is replaced.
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
        // Raised before the delayed request so getData asks for the next page, for example page 2
        // becomes 3.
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
     * Sends the user token and current page. A "200" code with a non-null list shows the checkout
     * bar, then appends or rebuilds on the given list. Any other reply hides the bar, shows the
     * tips view and drops the list's adapter. Failures are only printed.
     */
    private void getData(final boolean isLoadMore, final ListView list) {
        HappyAdapter.getService().getMyShoppingCart(AppConfig.user.getUser_token(), page, new Callback<MyShoppingCartModel>() {
            @Override
            public void success(MyShoppingCartModel myShoppingCartModel, Response response) {
                if (myShoppingCartModel.getCode().equals("200") && myShoppingCartModel.getList() != null) {
                    bottomLayout.setVisibility(View.VISIBLE);

                    // The number comes from the shop groups in this response, so two shops give
                    // "购物车(2)".
                    title.setText("购物车(" + myShoppingCartModel.getList().size() + ")");

                    if (isLoadMore) {
                        // The new page's groups are appended to the existing model list in place.
                        // This needs an adapter from an earlier non-load-more success.
                        List<ShoppingCartItem> shopList = adapter.getModel().getList();
                        for (ShoppingCartItem item : myShoppingCartModel.getList()) {
                            shopList.add(item);
                        }
                        adapter.getModel().setList(shopList);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new MyAdapter(MyShoppingCart.this, myShoppingCartModel);
                        list.setAdapter(adapter);

                    }
                } else {
                    bottomLayout.setVisibility(View.GONE);
                    tips.setVisibility(View.VISIBLE);
                    list.setAdapter(null); // an emptied cart (last entry deleted) keeps no old rows
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        // No adapter yet, or a model without a list, means there are no shop rows to update.
        if (adapter != null && adapter.getModel().getList() != null) {
            // Only shop rows currently laid out in listViewNormal are reached. Each one is set to
            // the select-all state.
            for (int i = 0; i < listViewNormal.getChildCount(); i++) {
                CheckButton radioButton = (CheckButton) listViewNormal.getChildAt(i).findViewById(R.id.checked_store);
                radioButton.setChecked(isChecked);
            }
        }
    }

    /**
     * Sums totalprice × num over the checked entries using the DoubleTypeCaculator helpers. For
     * example, entries at "12.5" × 2 and "3" × 1 give 28 and a count of 3. Double.valueOf throws
     * NumberFormatException if totalprice is not numeric.
     */
    private void notifyMyShopCartChange() {
        Double alls = 0d;
        // Reset first, since the loop adds back every checked quantity.
        count = 0;
        for (GoodsItem item : selectedGoodsItem.values())
        {
            alls = DoubleTypeCaculator.parseAdd(alls, DoubleTypeCaculator.parseMultiple(Double.valueOf(item.getTotalprice()), (double) item.getNum()));
            count = count + item.getNum();
        }
        buy.setText("结算(" + count + ")");
        allCost.setText("￥" + alls);
    }

    /**
     * Outer adapter with one row per shop group. Each row holds a nested ListView backed by
     * MyAdapter2.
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
            // Returns no item; row data is read through getModel().
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, ignoring convertView, so each call builds a
            // fresh nested adapter and shop-check listener.
            View view = LayoutInflater.from(context).inflate(R.layout.shop_cart_item, parent, false);

            final CheckButton radioButton = (CheckButton) view.findViewById(R.id.checked_store);
            TextView storeName = (TextView) view.findViewById(R.id.name);
            // This local listView is the goods list nested in the shop row, not the activity's
            // pull-to-refresh list.
            final ListView listView = (ListView) view.findViewById(R.id.list);

            ShoppingCartItem item = model.getList().get(position);

            storeName.setText(item.getShop_name());

            listView.setAdapter(new MyAdapter2(context, item));

            // A change to the shop check is pushed to each goods row currently laid out in that
            // shop's nested list.
            radioButton.setOnCheckedChangeListener(new CheckButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        CheckButton radioButton = (CheckButton) listView.getChildAt(i).findViewById(R.id.radio_button);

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
     * Goods rows for one shop group. The check, quantity buttons and delete button of each row
     * read and write the activity's selectedGoodsItem and totals.
     */
    private class MyAdapter2 extends BaseAdapter {
        private Context context;
        private ShoppingCartItem shoppingCartItem;

        public MyAdapter2(Context context, ShoppingCartItem item) {
            this.context = context;
            this.shoppingCartItem = item;
        }

        @Override
        public int getCount() {
            return shoppingCartItem.getChild() == null ? 0 : shoppingCartItem.getChild().size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // As in the outer adapter, every call inflates a new row, so the check state has to be
            // restored from the map below.
            View view = LayoutInflater.from(context).inflate(R.layout.shop_cart_item2, parent, false);

            final CheckButton radioButton = (CheckButton) view.findViewById(R.id.radio_button);
            ImageView imageView = (ImageView) view.findViewById(R.id.shop_image);
            ImageView delete = (ImageView) view.findViewById(R.id.delete);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView price = (TextView) view.findViewById(R.id.price);
            TextView decrease = (TextView) view.findViewById(R.id.decrease);
            TextView add = (TextView) view.findViewById(R.id.add);
            final TextView goodNum = (TextView) view.findViewById(R.id.good_num);

            // This is the model's own object, so setNum here changes the same instance the
            // selection map holds.
            final GoodsItem item = shoppingCartItem.getChild().get(position);

            title.setText(item.getName());
            price.setText("￥" + item.getTotalprice());
            goodNum.setText("" + item.getNum());
            // Set before the check listener further down is attached, so restoring the state does
            // not run the map update again.
            radioButton.setChecked(selectedGoodsItem.containsKey(item.getId())); // a rebuilt row shows its selection
            // The image path from the server is appended to AppConfig.BASE_API to form the load
            // URL.
            Picasso.with(context).load(AppConfig.BASE_API + item.getImages()).into(imageView);

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation first. The click listener passed here sends the delete
                    // request for this cart entry.
                    new MyDialog(context, "", "确认删除从购物车中移除该商品？", "否", "是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyLog.d("删除购物车", item.getId() + "");
                            HappyAdapter.getService().deleteShopCart(AppConfig.user.getUser_token(), item.getId(), new Callback<BaseModel>() {
                                @Override
                                public void success(BaseModel baseModel, Response response) {
                                    // The server's info message is shown whatever code comes back.
                                    MyToast.showToast(MyShoppingCart.this, baseModel.getInfo());
                                    if (baseModel.getCode().equals("200")) {
                                        // The reloaded rows start unchecked, so the selection starts over too.
                                        selectedGoodsItem.clear();
                                        notifyMyShopCartChange();
                                        // Reloads the cart into listViewNormal with a new adapter,
                                        // so the removed entry's row is gone.
                                        getData(false, listViewNormal);
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    error.printStackTrace();
                                }
                            });
                        }
                    }, null).show();
                }
            });

            decrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The quantity cannot go below 1, judged from the displayed text. For example,
                    // 3 becomes 2, and 1 stays 1.
                    if (!goodNum.getText().toString().equals("1")) {
                        goodNum.setText((Integer.valueOf(goodNum.getText().toString()) - 1) + "");
                        // Only a checked row pushes the new quantity into the model, the map and
                        // the totals. An unchecked row changes only its text until it is checked.
                        if (radioButton.isChecked()) {
                            item.setNum(Integer.valueOf(goodNum.getText().toString()));
                            selectedGoodsItem.put(item.getId(), item);
                            notifyMyShopCartChange();
                        }
                    }
                }
            });

            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no upper limit on the quantity.
                    goodNum.setText((Integer.valueOf(goodNum.getText().toString()) + 1) + "");
                    if (radioButton.isChecked()) {
                        item.setNum(Integer.valueOf(goodNum.getText().toString()));
                        selectedGoodsItem.put(item.getId(), item);
                        notifyMyShopCartChange();
                    }
                }
            });

            radioButton.setOnCheckedChangeListener(new CheckButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    // The displayed quantity is copied into the model on every toggle, so a count
                    // changed while the row was unchecked is counted once it is checked.
                    item.setNum(Integer.valueOf(goodNum.getText().toString()));
                    if (isChecked) {
                        selectedGoodsItem.put(item.getId(), item);
                        notifyMyShopCartChange();
                    }
                    else {
                        selectedGoodsItem.remove(item.getId());
                        notifyMyShopCartChange();
                    }
                }
            });
            return view;
        }
    }

    /**
     * One cart entry as mapped by Gson. id is the cart entry id, used for deletion and as the
     * selection key, and is separate from goods_id. Prices arrive as strings.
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
        private String create_time;
        @Expose
        @SerializedName("num")
        private int num;
        /**
         * Filled from the JSON key "discount_priced".
         */
        @Expose
        @SerializedName("discount_priced")
        private String discount_price;
        @Expose
        @SerializedName("price")
        private String price;
        @Expose
        @SerializedName("express_price")
        private String express_price;
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("images")
        private String images;
        @Expose
        @SerializedName("shop_id")
        private int shop_id;
        /**
         * Used as the per-unit price: shown on the row and multiplied by num in the checkout
         * total.
         */
        @Expose
        @SerializedName("totalprice")
        private String totalprice;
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

        /**
         * Set from the row's displayed quantity whenever the row is toggled, or edited while it is
         * checked.
         */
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

    /**
     * One shop group from the cart response. A null child list gives the nested adapter zero rows.
     */
    private class ShoppingCartItem {

        @Expose
        @SerializedName("shop_id")
        private int shop_id;
        @Expose
        @SerializedName("shop_name")
        private String shop_name;
        @Expose
        @SerializedName("child")
        private List<GoodsItem> child = null;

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
     * Cart response body. The code checked in getData comes from BaseModel, and list holds the
     * shop groups for one page.
     */
    public class MyShoppingCartModel extends BaseModel {
        @Expose
        @SerializedName("countTotalPrice")
        private String countTotalPrice;
        @Expose
        @SerializedName("list")
        private List<ShoppingCartItem> list = null;

        public String getCountTotalPrice() {
            return countTotalPrice;
        }

        public void setCountTotalPrice(String countTotalPrice) {
            this.countTotalPrice = countTotalPrice;
        }

        public List<ShoppingCartItem> getList() {
            return list;
        }

        /**
         * Load more passes back the same list object it just appended to.
         */
        public void setList(List<ShoppingCartItem> list) {
            this.list = list;
        }
    }
}
