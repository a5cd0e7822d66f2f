/*
 * Shows one shop's details and its goods or services, loaded by the "id" intent extra. onCreate
 * requests the store detail. On code 200 it keeps the response in model, fills the header views
 * and builds MyAdapter from the goods list, or from the service list when there are no goods, then
 * sizes the list to its full height inside the page's ScrollView. Code 400 shows a dialog that
 * closes the screen. The chat and collect buttons read model and shopId, so chat does nothing
 * until a 200 response has arrived.
 */
package com.lorritix.happylife.happymall;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.IM.conversation.ConversationStaticActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.appointment.GoodsAndServiceDetail;
import com.lorritix.happylife.happymall.model.ShopDetailModel;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.oldfiles.stub.CircleImageView;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShopDetailActivity extends BaseActivity {

    /**
     * All view fields are filled by ViewUtils.inject in onCreate.
     */
    @ViewInject(R.id.scroll_view)
    private ScrollView scrollView;
    @ViewInject(R.id.list)
    private ListView list;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.description)
    private TextView description;
    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.logo)
    private ImageView shopLogo;
    @ViewInject(R.id.shop_name)
    private TextView shopName;
    @ViewInject(R.id.call)
    private CircleImageView call;
    @ViewInject(R.id.collect)
    private ImageView collect;


    private MyAdapter adapter;
    /**
     * Stays null unless the detail request returns 200; onClick checks it before opening chat.
     */
    private ShopDetailModel model;
    /**
     * -1 when the intent has no "id" extra, and that value is still sent to the server.
     */
    private int shopId;
    /**
     * Kept so the dialog built inside the callback has an Activity context.
     */
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_detail_activity);
        ViewUtils.inject(this);
        mActivity = this;
        shopId = getIntent().getIntExtra("id", -1);
        HappyAdapter.getService().getStoreDetail(shopId, new Callback<ShopDetailModel>() {
            @Override
            public void success(ShopDetailModel shopDetailModel, Response response) {
                if (shopDetailModel.getCode().equals("200")) {
                    model = shopDetailModel;
                    // The address is province, city and district joined by hyphens; a null part
                    // prints as "null" through string concatenation.
                    address.setText(shopDetailModel.getShop().getPos_province() + "-" + shopDetailModel.getShop().getPos_city() + "-" + shopDetailModel.getShop().getPos_district());
                    description.setText(shopDetailModel.getShop().getDesc());
                    shopName.setText(shopDetailModel.getShop().getName());
                    title.setText(shopDetailModel.getShop().getName());
                    Picasso.with(ShopDetailActivity.this).load(AppConfig.BASE_API + shopDetailModel.getShop().getLogo()).into(shopLogo);
                    // Goods win when both lists are present; the service list is used only when
                    // the goods list is null.
                    if (shopDetailModel.getGoodsList() != null) {
                        adapter = new MyAdapter(ShopDetailActivity.this, shopDetailModel.getGoodsList());
                        list.setAdapter(adapter);
                    } else if (shopDetailModel.getServiceList() != null) {
                        adapter = new MyAdapter(ShopDetailActivity.this, shopDetailModel.getServiceList(), 1);
                        list.setAdapter(adapter);
                    }
                    // Skips sizing when no adapter was set or it has no rows, which also keeps the
                    // divider term in setListHeight from going negative.
                    if (adapter != null && adapter.getCount() > 0) setListHeight();

                } else if (shopDetailModel.getCode().equals("400")) {
                    new AlertDialogWrapper.Builder(mActivity).setTitle("商家不存在")
                            .setMessage("查看的商家不存在")
                            .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Closes the dialog, then the activity, since the shop cannot
                                    // be shown.
                                    finish();
                                }
                            }).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();

            }
        });

    }

    /**
     * Sets the ListView's height to the sum of all its rows so every row is laid out at once
     * within the ScrollView.
     */
    private void setListHeight() {
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built through getView with no convertView, the same path the list uses
            // to draw it.
            View listItem = adapter.getView(i, null, list);
            // Zero specs mean MeasureSpec.UNSPECIFIED on both axes, so each row reports its
            // natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = list.getLayoutParams();
        // Adds one divider between each pair of rows: three rows of 120 px with a 2 px divider
        // give 360 + 2 × 2 = 364 px.
        params.height = totalHeight + list.getDividerHeight() * (adapter.getCount() - 1);
        // The list's layout params must be MarginLayoutParams or this cast throws; the margins set
        // here are raw pixels.
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) params;
        margin.setMargins(10, 10, 10, 10);
        list.setLayoutParams(params);
        // Posted so the scroll back to the top runs after the new height has been laid out.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    @OnClick({R.id.top_bar_back, R.id.call,R.id.collect})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.call:
                // Ignored until a 200 response has set model with a shop.
                if (model == null || model.getShop() == null) {
                    return;
                }
                Intent intent = new Intent(this, ConversationStaticActivity.class);
                // The chat target is the shop owner's uid as a string; the title falls back to an
                // empty string when the shop has no user info.
                intent.putExtra("targetId", "" + model.getShop().getUid());
                intent.putExtra("title", model.getShop().getUserInfo() == null ? "" : model.getShop().getUserInfo().getNickname());
                startActivity(intent);
                break;
            case R.id.collect:
                // Uses shopId, not model, so this request can be sent even before the detail
                // response arrives.
                HappyAdapter.getService().addAttention(AppConfig.user.getUser_token(), shopId, "shop", new Callback<BaseModel>() {
                    @Override
                    public void success(BaseModel baseModel, Response response) {
                        // Shows the server's message for every response code; the icon changes
                        // only on 200.
                        MyToast.showToast(ShopDetailActivity.this, baseModel.getInfo());
                        if (baseModel.getCode().equals("200")) {
                            collect.setImageResource(R.drawable.icon_collect_true);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                    }
                });
            // The collect case has no break and falls through to here, where it stops.
            default:
                break;
        }
    }

    private class MyAdapter extends BaseAdapter {

        private Context context;
        private List<ShopDetailModel.GoodsItem> goodsList;
        private List<ShopDetailModel.ServiceItem> serviceList;
        /**
         * These codes belong to this adapter only; they are not the GoodsAndServiceDetail
         * constants sent in intents.
         */
        private final int TYPE_GOODS = 1;
        private final int TYPE_SERVICE = 2;
        private int type = -1;

        public MyAdapter(Context context, List<ShopDetailModel.GoodsItem> goodsList) {
            this.goodsList = goodsList;
            this.context = context;
            this.type = TYPE_GOODS;
        }

        /**
         * The int argument is not read; it only selects this overload, which always sets
         * TYPE_SERVICE.
         */
        public MyAdapter(Context context, List<ShopDetailModel.ServiceItem> serviceList, int type) {
            this.context = context;
            this.serviceList = serviceList;
            this.type = TYPE_SERVICE;
        }

        @Override
        public int getCount() {
            // A null list of the chosen type counts as zero rows.
            return type == TYPE_GOODS ? (goodsList == null ? 0 : goodsList.size()) : (serviceList == null ? 0 : serviceList.size());
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position; rows read goodsList or serviceList directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflated without a parent and new on every call, so convertView is never reused.
            View view = LayoutInflater.from(context).inflate(R.layout.goods_item, null, false);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView price = (TextView) view.findViewById(R.id.price);

            if (type == TYPE_GOODS) {
                final ShopDetailModel.GoodsItem item = goodsList.get(position);
                name.setText(item.getName());
                // Goods show the discounted price, while services show the plain price.
                price.setText("￥" + item.getDiscount_price());
                Picasso.with(context).load(AppConfig.BASE_API + item.getImages()).into(image);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, GoodsAndServiceDetail.class);
                        // TYPE_GOODS marks goods and TYPE_SERVICE marks services for the detail screen.
                        intent.putExtra("TYPE", GoodsAndServiceDetail.TYPE_GOODS);
                        intent.putExtra("id", item.getId());
                        startActivity(intent);
                    }
                });
            } else if (type == TYPE_SERVICE) {
                final ShopDetailModel.ServiceItem item = serviceList.get(position);
                name.setText(item.getName());
                price.setText("￥" + item.getPrice());
                Picasso.with(context).load(AppConfig.BASE_API + item.getImages()).into(image);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, GoodsAndServiceDetail.class);
                        // Service rows ask the detail screen for a service, unlike the goods
                        // branch.
                        intent.putExtra("TYPE", GoodsAndServiceDetail.TYPE_SERVICE);
                        intent.putExtra("id", item.getId());
                        startActivity(intent);
                    }
                });
            }

            return view;
        }
    }
}
