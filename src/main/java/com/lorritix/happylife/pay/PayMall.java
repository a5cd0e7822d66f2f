/*
 * Shows a mall order awaiting payment and pays it. onCreate reads the order id and number from the
 * intent, then fires two independent requests. One loads the user's addresses and picks the
 * delivery address; the other loads the payment details and fills the order number, shipping fee,
 * total, goods list and coupons. Address, coupon and pay method can be changed through picker
 * pages whose results arrive in onActivityResult. The pay button needs an address; pay then
 * submits the choices and, once they are accepted, fetches the amount and hands it to Alipay or
 * WeChat Pay.
 */
package com.lorritix.happylife.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.app.SelectAddress;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.net.model.Address;
import com.lorritix.happylife.net.model.AddressItem;
import com.lorritix.happylife.pay.alipay.Pay;
import com.lorritix.happylife.utils.MyListView;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 商城订单付款. 意图参数 "orderId" (int) 和 "orderNum".
 * 显示订单的商品与金额, 选收货地址、优惠劵、支付方式, 提交后交给支付宝/微信支付.
 */
public class PayMall extends BaseActivity {
    /**
     * Request codes for the address, coupon and pay-method pickers, matched in onActivityResult to
     * tell their results apart.
     */
    public static final int REQUEST_CODE_ADDRESS = 11241;
    public static final int REQUEST_CODE_COUPON = 11242;
    public static final int REQUEST_CODE_PAYTYPE = 11243;

    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.order_user_name)
    private TextView tvName;
    @ViewInject(R.id.order_user_phone)
    private TextView tvPhone;
    @ViewInject(R.id.default_address)
    private TextView tvAddress;
    @ViewInject(R.id.order_num)
    private TextView tvOrderNum;
    @ViewInject(R.id.my_order_list)
    private MyListView goodsList;
    @ViewInject(R.id.express_price)
    private TextView tvExpressPrice;
    @ViewInject(R.id.coupon)
    private TextView couponText;
    @ViewInject(R.id.pay_type)
    private TextView payTypeText;
    @ViewInject(R.id.pay_price)
    private TextView tvPayPrice;

    /**
     * Read from the intent, -1 if the extra is missing, and sent as is with every request.
     */
    private int orderId;
    private String orderNum;
    /**
     * 支付方式: 1 支付宝, 4 微信
     */
    private int payType = 1;
    /**
     * Coupons from the payment details. The value is null until that reply arrives, and while it
     * is null the coupon button shows a toast instead of opening the picker.
     */
    private List<Coupon> coupon;
    /**
     * 未选优惠劵时为 0
     */
    private int couponId = 0;
    /**
     * 收货地址, 为 null 时不能付款
     */
    private AddressItem defaultAddressItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_mall);
        ViewUtils.inject(this);
        title.setText("待支付");
        orderId = getIntent().getIntExtra("orderId", -1);
        orderNum = getIntent().getStringExtra("orderNum");

        // Runs in parallel with the order request, and only this reply sets defaultAddressItem. A
        // non-200 code just shows the server's message, and a failure is only logged.
        HappyAdapter.getService().getMyAddress(AppConfig.user.getUser_token(), new Callback<Address>() {
            @Override
            public void success(Address address, Response response) {
                if (address.getCode().equals("200")) {
                    setAddressView(address);
                } else {
                    MyToast.showToast(PayMall.this, address.getInfo());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });

        // A failure is only logged, which leaves the page without prices, goods or coupons.
        HappyAdapter.getService().getMallPayMessage(orderId, AppConfig.user.getUser_token(), new Callback<PayMallModel>() {
            @Override
            public void success(PayMallModel model, Response response) {
                // A 200 reply without an order is handled like an error and shows its info text.
                if (model.getCode().equals("200") && model.getOrder() != null) {
                    coupon = model.getCoupon();
                    tvOrderNum.setText("订单号：" + model.getOrder().getOrder_num());
                    tvExpressPrice.setText("运费：" + model.getOrder().getExpress() + "元");
                    tvPayPrice.setText("￥" + model.getOrder().getTotalprice());
                    // The adapter holds the goods list directly, so a null list shows no rows.
                    goodsList.setAdapter(new MyAdapter(PayMall.this, model.getGoods()));
                } else {
                    MyToast.showToast(PayMall.this, model.getInfo());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * 有多个地址时用默认地址 (status 为 2), 否则用第一个
     */
    private void setAddressView(Address address) {
        // Cached so onActivityResult can look up the position returned by SelectAddress in this
        // list.
        AppConfig.address = address;
        if (address.getList() != null && !address.getList().isEmpty()) {
            defaultAddressItem = address.getList().get(0);
            // Every item is checked, so the last one with status 2 wins; otherwise the first
            // stays. For example, [A(1), B(2), C(2)] picks C. An empty or missing list leaves
            // defaultAddressItem unchanged.
            for (AddressItem item : address.getList()) {
                if (item.getStatus() == 2) {
                    defaultAddressItem = item;
                }
            }
            setAddressView(defaultAddressItem);
        }
    }

    private void setAddressView(AddressItem item) {
        tvName.setText(item.getName());
        tvPhone.setText(item.getMobile());
        // A null province, city or district becomes blank, and the street part is appended as is.
        tvAddress.setText((item.getProvince() == null ? "" : item.getProvince()) + (item.getCity() == null ? "" : item.getCity()) +
                (item.getDistrict() == null ? "" : item.getDistrict()) + item.getAddr());
    }

    @OnClick({R.id.top_bar_back, R.id.select_address, R.id.use_coupon, R.id.pay_type_layout, R.id.pay_order})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.select_address:
                startActivityForResult(new Intent(this, SelectAddress.class), REQUEST_CODE_ADDRESS);
                break;
            case R.id.use_coupon:
                if (coupon != null) {
                    // SelectCoupon reads its list from this static field, so the field is set
                    // before the start.
                    SelectCoupon.coupons = coupon;
                    startActivityForResult(new Intent(this, SelectCoupon.class), REQUEST_CODE_COUPON);
                } else {
                    MyToast.showToast(this, "没有可用的优惠券");
                }
                break;
            case R.id.pay_type_layout:
                startActivityForResult(new Intent(this, PayTypeSelect.class), REQUEST_CODE_PAYTYPE);
                break;
            case R.id.pay_order:
                // Without an address no request is sent. Coupon and pay method already have
                // defaults: none, and Alipay.
                if (defaultAddressItem == null) {
                    MyToast.showToast(this, "请选择收货地址");
                    return;
                }
                pay();
                break;
        }
    }

    /**
     * 先提交地址、优惠劵和支付方式 (payMall), 成功后取待支付金额交给支付宝/微信
     */
    private void pay() {
        // Sends the order id, address id, a fixed "0", the coupon id (0 for none) and the pay
        // type. Only a 200 reply leads on to fetching the amount.
        HappyAdapter.getService().payMall(AppConfig.user.getUser_token(), orderId, defaultAddressItem.getId(), "0", couponId, payType, new Callback<BaseModel>() {
            @Override
            public void success(BaseModel baseModel, Response response) {
                if (baseModel.getCode().equals("200")) {
                    // The amount paid comes from this reply's totalprice, not from the price shown
                    // on the page.
                    HappyAdapter.getService().getOrderForPay(AppConfig.user.getUser_token(), "mall", orderId, orderNum, new Callback<OrderForPay>() {
                        @Override
                        public void success(OrderForPay o, Response response) {
                            if (o.getCode().equals("200")) {
                                // The order name serves as both subject and body. The type "mall"
                                // and orderId go along for the later payment status check.
                                PaySendInfo info = new PaySendInfo(o.getOrder().getName(), o.getOrder().getName(), o.getOrder().getTotalprice(), orderNum, "mall", orderId);
                                // 4 selects WeChat Pay. Any other value, including the default 1,
                                // uses Alipay.
                                if (payType == 4) {
                                    new com.lorritix.happylife.pay.wxpay.Pay(PayMall.this).pay(info);
                                } else {
                                    new Pay(PayMall.this).pay(info);
                                }
                            } else {
                                MyToast.showToast(PayMall.this, o.getInfo());
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            error.printStackTrace();
                        }
                    });
                } else {
                    MyToast.showToast(PayMall.this, baseModel.getInfo());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no data, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_ADDRESS) {
            int addressPosition = data.getIntExtra("ADDRESS_POSITION", -1);
            if (addressPosition != -1) {
                // The position indexes the list cached by setAddressView, and -1 means none was
                // chosen.
                defaultAddressItem = AppConfig.address.getList().get(addressPosition);
                setAddressView(defaultAddressItem);
            }
        } else if (requestCode == REQUEST_CODE_COUPON) {
            couponText.setText(data.getStringExtra("name"));
            // A missing id extra gives 0, which pay sends as no coupon.
            couponId = data.getIntExtra("id", 0);
        } else if (requestCode == REQUEST_CODE_PAYTYPE && data.getStringExtra("bank") != null) {
            payTypeText.setText(data.getStringExtra("bank"));
            // The label 微信 maps to 4 and anything else to 1, matching the values pay checks.
            payType = data.getStringExtra("bank").equals("微信") ? 4 : 1;
        }
    }

    /**
     * 订单里的商品
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private List<GoodsItem> list;

        public MyAdapter(Context context, List<GoodsItem> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.goods_list_item, parent, false);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView price = (TextView) view.findViewById(R.id.price);
            TextView num = (TextView) view.findViewById(R.id.num);
            GoodsItem item = list.get(position);
            // Image paths are relative and are prefixed with AppConfig.BASE_API before Picasso
            // loads them.
            Picasso.with(context).load(AppConfig.BASE_API + item.getImages()).into(image);
            name.setText(item.getName());
            price.setText("￥" + item.getPrice());
            num.setText("X" + item.getNum());
            return view;
        }
    }

    /**
     * 待支付商城订单 (getMallPayMessage) 的返回: 订单, 商品, 可用优惠劵
     */
    public static class PayMallModel extends BaseModel {
        /**
         * Parsed from the getMallPayMessage reply. order fills the header, goods feeds the list
         * and coupon feeds the coupon picker.
         */
        private Order order;
        private List<GoodsItem> goods;
        private List<Coupon> coupon;

        public Order getOrder() {
            return order;
        }

        public List<GoodsItem> getGoods() {
            return goods;
        }

        public List<Coupon> getCoupon() {
            return coupon;
        }
    }

    /**
     * Order summary. Amounts stay strings and are only shown with ￥ or 元 added, never computed
     * here.
     */
    public static class Order {
        private String order_num;
        private String totalprice;
        private String express;

        public String getOrder_num() {
            return order_num;
        }

        public String getTotalprice() {
            return totalprice;
        }

        public String getExpress() {
            return express;
        }
    }

    /**
     * One goods row: images is a relative path, and num is the quantity shown as X followed by the
     * number.
     */
    public static class GoodsItem {
        private String name;
        private String images;
        private String price;
        private int num;

        public String getName() {
            return name;
        }

        public String getImages() {
            return images;
        }

        public String getPrice() {
            return price;
        }

        public int getNum() {
            return num;
        }
    }
}
