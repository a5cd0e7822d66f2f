/*
 * Shows an unpaid breakfast order and gathers what the server needs to pay it: the delivery
 * address, happy coins, a coupon and a payment method. onCreate starts two requests. One fetches
 * the user's address list. The other fetches the order's pay details, which fill the item list,
 * prices, coin counts and coupons, and then fetch the addresses again to show the order's own
 * address. The toggle, the coin dialog and onActivityResult change defaultAddressItem, couponId,
 * payType and the coin text. pay() sends these values, and on success it fetches the final price
 * and starts the payer from the alipay or wxpay package.
 */
package com.lorritix.happylife.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anson.togglebutton.ToggleButton;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.app.SelectAddress;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.net.model.Address;
import com.lorritix.happylife.net.model.AddressItem;
import com.lorritix.happylife.pay.alipay.Pay;
import com.lorritix.happylife.utils.DoubleTypeCaculator;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyListView;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.TimeConvert;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements ToggleButton.OnToggleChanged so that the happy-coin switch calls onToggle on this
 * activity; onCreate registers the listener.
 */
public class PayBreakfast extends BaseActivity implements ToggleButton.OnToggleChanged {
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the three returning
     * screens apart by them, so they must stay distinct.
     */
    public static final int REQUEST_CODE_ADDRESS = 11231;
    public static final int REQUEST_CODE_COUPON = 11232;
    public static final int REQUEST_CODE_PAYTYPE = 11233;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.my_order_list)
    private MyListView expandList;
    @ViewInject(R.id.coupon)
    private TextView couponText;
    @ViewInject(R.id.order_user_name)
    private TextView tvName;
    @ViewInject(R.id.order_user_phone)
    private TextView tvPhone;
    @ViewInject(R.id.default_address)
    private TextView tvAddress;
    @ViewInject(R.id.happy_coin_layout)
    private LinearLayout useHappyCoinLayout;
    @ViewInject(R.id.order_num)
    private TextView tvOrderNum;
    @ViewInject(R.id.express_price)
    private TextView tvExpressPrice;
    @ViewInject(R.id.pay_price)
    private TextView tvPayPrice;
    @ViewInject(R.id.my_happy_coin_num)
    private TextView tvMyHappyCoinNum;
    @ViewInject(R.id.breakfast_expandance_icon)
    private ImageView breakfast_expandance_icon;
    @ViewInject(R.id.toggle)
    private ToggleButton toggleButton;
    @ViewInject(R.id.shangping_price)
    private TextView shangping_price;
    @ViewInject(R.id.ed_happy_coin)
    private TextView useHappyCoinNum;
    @ViewInject(R.id.tv_happy_coin)
    private TextView userHappyCoinPrice;
    @ViewInject(R.id.use_coupon)
    private RelativeLayout use_coupon_layout;
    @ViewInject(R.id.pay_type)
    private TextView pay_type;
    @ViewInject(R.id.pay_type_layout)
    private RelativeLayout pay_type_layout;
    @ViewInject(R.id.cancle_order)
    private Button cancelOrder;
    @ViewInject(R.id.pay_order)
    private Button payOrder;

    /**
     * Order total as text, null until the pay-details request succeeds; onToggle and the coin
     * dialog parse it with Double.valueOf, and onToggle does nothing while it is null.
     */
    private String allCostString;
    /**
     * Payment method code sent to the server and used by pay() to choose the payer: "1" by default
     * and for any choice other than 微信, "4" for 微信.
     */
    private String payType="1";
    private List<Coupon> coupon;
    private String orderId;
    /**
     * Coin counts from the pay-details response: the user's total (score5) and the most this order
     * can use (exchangeScoreNum), which caps the coin entry and fills the field when the toggle is
     * switched on.
     */
    private int myHappyCoin = 0;
    private int canUseHappyCoin = 0;
    /**
     * 0 is sent when no coupon has been picked, here or on the order screen.
     */
    private int couponId = 0;
    /**
     * Address whose id pay() sends; null until an address request or the address picker sets it,
     * and pay_order refuses to pay while it is null.
     */
    private AddressItem defaultAddressItem;
    /**
     * Order number from the launching intent; it is sent with orderId when fetching the price to
     * pay and is passed on to the payer.
     */
    private String orderNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_breakfast);
        // Injection must run after setContentView and before any annotated view is touched, or
        // those fields are still null.
        ViewUtils.inject(this);
        title.setText("待支付");
        toggleButton.setOnToggleChanged(this);
        // First address fetch: setAddressView(Address) picks the user's default address and caches
        // the list in AppConfig.address, which the address picker's result indexes into. This
        // callback and the one in setBreakfastListView both write defaultAddressItem and the
        // address views, so whichever finishes last decides the address shown and paid with.
        HappyAdapter.getService().getMyAddress(AppConfig.user.getUser_token(), new Callback<Address>() {
            @Override
            public void success(Address address, Response response) {
                if (address.getCode().equals("200")) {
                    setAddressView(address);
                } else {
                    MyToast.showToast(PayBreakfast.this, address.getInfo());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();

            }
        });
        orderId = getIntent().getStringExtra("orderId");
        orderNum = getIntent().getStringExtra("orderNum");
        // A coupon picked before the order was placed (OrderCommit) is used unless another is picked here.
        couponId = getIntent().getIntExtra("couponId", 0);
        // The coupon label is replaced only when a coupon id came in; otherwise the layout's own
        // text stays.
        if (couponId != 0) couponText.setText(getIntent().getStringExtra("couponName"));

        // Second fetch, for the pay details; on a non-200 code nothing is shown and allCostString
        // stays null.
        HappyAdapter.getService().getBreakfastPayMessage(orderId, AppConfig.user.getUser_token(), new Callback<BreakfastPayModel>() {
            @Override
            public void success(BreakfastPayModel model, Response response) {
                if (model.getCode().equals("200")) {

                    myHappyCoin = model.getScore5();
                    canUseHappyCoin = model.getExchangeScoreNum();
                    coupon=model.getCoupon();
                    tvMyHappyCoinNum.setText("总共：" + myHappyCoin + "\t可用：" + canUseHappyCoin);
                    setBreakfastListView(model);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
    }

    private void setBreakfastListView(final BreakfastPayModel model) {
        expandList.setAdapter(new ExpandBreakfastListAdapter(this, model.getOrderDetail()));
        tvOrderNum.setText(model.getOrder().getOrder_num());
        tvExpressPrice.setText(model.getOrder().getExpress() + "元");
        // Appending an empty string turns the total into its decimal text; the coin calculations
        // later parse it back with Double.valueOf.
        allCostString = model.getOrder().getTotalprice() + "";
        shangping_price.setText(allCostString + "元");
        tvPayPrice.setText("￥" + allCostString);
        title.setText("待支付");
        // This relabels the address block with the address the order was placed with and makes
        // it the one pay() sends. Only the street field is shown, without province, city or
        // district.
        HappyAdapter.getService().getMyAddress(AppConfig.user.getUser_token(), new Callback<Address>() {
            @Override
            public void success(Address address, Response response) {
                if (address.getCode().equals("200") && address.getList() != null) {
                    // show the address the order was placed with
                    for (AddressItem item : address.getList()) {
                        // Matches by id; if no item matches, the fields keep whatever the first
                        // address fetch showed.
                        if (model.getOrder().getAddr_id() == item.getId()) {
                            defaultAddressItem = item;
                            tvName.setText(item.getName());
                            tvPhone.setText(item.getMobile());
                            tvAddress.setText(item.getAddr());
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
     * Picks the address to preselect and caches the whole list globally. Example: with [A status
     * 1, B status 2], B wins; with [A status 1, B status 1] no status 2 is found, so the loop
     * falls through to A. A single-item list is taken without checking its status. With a null or
     * empty list nothing changes and defaultAddressItem stays null.
     */
    private void setAddressView(Address address) {
        AppConfig.address = address;
        if (address.getList() != null && !address.getList().isEmpty()) {
            if (address.getList().size() > 1) {
                // prefer the address marked as default (status 2)
                for (AddressItem item : address.getList()) {
                    if (item.getStatus() == 2) {
                        defaultAddressItem = item;
                        setAddressView(item);
                        return;
                    }
                }
            }
            defaultAddressItem = address.getList().get(0);
            setAddressView(defaultAddressItem);
        }
    }

    /**
     * Joins province, city, district and street with no separator, and a missing part becomes an
     * empty string; for example province P, a null city, district D and street S give "PDS".
     */
    private void setAddressView(AddressItem item) {
        tvName.setText(item.getName());
        tvPhone.setText(item.getMobile());
        tvAddress.setText((item.getProvince() == null ? "" : item.getProvince()) + (item.getCity() == null ? "" : item.getCity()) +
                (item.getDistrict() == null ? "" : item.getDistrict()) + item.getAddr());
    }

    @OnClick({R.id.top_bar_back, R.id.cancle_order, R.id.pay_order, R.id.select_address,
            R.id.breakfast_expandance_action, R.id.use_coupon,R.id.ed_happy_coin,R.id.pay_type_layout})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.cancle_order:
                // The removal request runs only from the dialog's listener; the server's info text
                // is toasted whatever the code, and the screen closes only on code 200.
                MyDialog dialog = new MyDialog(PayBreakfast.this, "取消订单", "取消订单后，存在促销关系的子订单" +
                        "及优惠可能会一样取消，是否继续？", "否", "是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HappyAdapter.getService().removeBreakfastOrder(AppConfig.user.getUser_token(), Integer.valueOf(orderId), new Callback<BaseModel>() {
                            @Override
                            public void success(BaseModel baseModel, Response response) {
                                MyToast.showToast(PayBreakfast.this, baseModel.getInfo());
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
                }, null);
                dialog.show();
                break;
            case R.id.pay_order:
                if(defaultAddressItem==null){
                    MyToast.showToast(this,"请选择收货地址");
                    return;
                }
                // Coins to spend default to "0" and are read from the coin field only while the
                // coin row is visible, which the toggle switches on and off.
                String score5="0";
                if(useHappyCoinLayout.getVisibility()==View.VISIBLE){
                    score5=useHappyCoinNum.getText().toString();
                }
               if(payType==null){
                   MyToast.showToast(this,"请选择支付方式");
                   return;
               }
              pay(score5);
                break;
            case R.id.select_address:
                // The picker's answer comes back in onActivityResult as a position in
                // AppConfig.address.
                startActivityForResult(new Intent(PayBreakfast.this, SelectAddress.class), REQUEST_CODE_ADDRESS);
                break;
            case R.id.breakfast_expandance_action:
                if (expandList.getVisibility() == View.VISIBLE) {
                    expandList.setVisibility(View.GONE);
                    breakfast_expandance_icon.setImageResource(R.drawable.icon_expand_not);
                } else {
                    expandList.setVisibility(View.VISIBLE);
                    breakfast_expandance_icon.setImageResource(R.drawable.icon_expand);
                }
                break;
            case R.id.use_coupon:
                // The coupon list reaches the picker through the static SelectCoupon.coupons
                // field, set before launch; the chosen name and id come back in onActivityResult.
                if(coupon!=null){
                    SelectCoupon.coupons =coupon;
                    startActivityForResult(new Intent(this,SelectCoupon.class),REQUEST_CODE_COUPON);
                }else{
                    MyToast.showToast(this,"没有可用的优惠券");
                }
                break;
            case R.id.ed_happy_coin:
                // Opens a dialog for typing a coin amount; MyTextWatcher caps it at
                // canUseHappyCoin and writes the yuan value, such as "￥2.5", into tv.
                View v = LayoutInflater.from(this).inflate(R.layout.dialog_use_happycoin, null, false);
                final EditText et = (EditText) v.findViewById(R.id.happy_coin);
                final TextView tv = (TextView) v.findViewById(R.id.happy_coin_di);
                et.addTextChangedListener(new MyTextWatcher(tv,et,canUseHappyCoin));
                MyDialog dialog1=new MyDialog(this,"使用快乐币",v,"确定","取消",null,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A length above 1 means tv holds more than the currency sign, so
                        // substring(1) leaves the number. Example: total "20.0" and tv "￥2.5" give
                        // price "2.5", which goes with the total to parseDecrease for the shown
                        // pay price. The typed coin count becomes the value that pay_order sends.
                        if(tv.getText().toString().trim().length()>1){
                            String price=tv.getText().toString().substring(1,tv.getText().toString().length());
                            tvPayPrice.setText("￥"+ DoubleTypeCaculator.parseDecrease(Double.valueOf(allCostString),Double.valueOf(price)));
                            useHappyCoinNum.setText(et.getText().toString());
                            userHappyCoinPrice.setText("￥"+price);
                        }
                    }
                });
                dialog1.show();
                break;
            case R.id.pay_type_layout:
                    startActivityForResult(new Intent(this,PayTypeSelect.class),REQUEST_CODE_PAYTYPE);
                break;
        }
    }

    /**
     * Runs two requests in sequence. payBreakfast records the address id, coin count, coupon id
     * and pay type on the order. Only on code 200 is the order fetched again with getOrderForPay,
     * and the payer receives that response's totalprice, not the amount computed on this screen.
     * Any other code toasts the server's info.
     */
    private void pay(String score5) {
        LogUtils.d("orderId = "+orderId+"\t\torderNum = "+orderNum);
        HappyAdapter.getService().payBreakfast(AppConfig.user.getUser_token(), orderId, defaultAddressItem.getId(), score5, couponId, payType, new Callback<BaseModel>() {
            @Override
            public void success(BaseModel baseModel, Response response) {
                if (baseModel.getCode().equals("200")) {
                    HappyAdapter.getService().getOrderForPay(AppConfig.user.getUser_token(), "breakfast", Integer.valueOf(orderId), orderNum, new Callback<OrderForPay>() {
                        @Override
                        public void success(OrderForPay o, Response response) {
                            if (o.getCode().equals("200")) {
                                MyLog.d("支付", "价格 = " + o.getOrder().getTotalprice());
                                // Only "1" and "4" start a payer, and these are the only values
                                // payType is given in this class.
                                switch (payType){
                                    case "1":
                                        Pay pay = new Pay(PayBreakfast.this);
                                        pay.pay(new PaySendInfo(o.getOrder().getName(), o.getOrder().getName(), o.getOrder().getTotalprice(), orderNum, "breakfast", Integer.valueOf(orderId)));
                                        break;

                                    case "4":
                                        com.lorritix.happylife.pay.wxpay.Pay pay2 = new com.lorritix.happylife.pay.wxpay.Pay(PayBreakfast.this);
                                        pay2.pay(new PaySendInfo(o.getOrder().getName(), o.getOrder().getName(), o.getOrder().getTotalprice(), orderNum, "service", Integer.valueOf(orderId)));
                                        break;
                                }
                            }else {
                                MyToast.showToast(PayBreakfast.this, o.getInfo());
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            error.printStackTrace();
                        }
                    });
                } else {
                    MyToast.showToast(PayBreakfast.this,baseModel.getInfo());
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
        if (requestCode == REQUEST_CODE_ADDRESS && resultCode == RESULT_OK) {
            // -1 marks a missing position and is ignored; the position indexes AppConfig.address,
            // the list cached by setAddressView(Address).
            int addressPosition = data.getIntExtra("ADDRESS_POSITION", -1);
            if (addressPosition != -1) {
                defaultAddressItem = AppConfig.address.getList().get(addressPosition);
                setAddressView(defaultAddressItem);
            }
        }else if(requestCode==REQUEST_CODE_COUPON&&resultCode==RESULT_OK){
            // Without an "id" extra, couponId falls back to 0, the no-coupon value.
            if(data!=null){
                couponText.setText(data.getStringExtra("name"));
                couponId=data.getIntExtra("id",0);
            }
        }else if(requestCode==REQUEST_CODE_PAYTYPE&&resultCode==RESULT_OK){
            // PayTypeSelect returns "支付宝" or "微信"; any text other than "微信" maps to "1".
            if(data!=null&&data.getStringExtra("bank")!=null){
                pay_type.setText(data.getStringExtra("bank"));
                if(data.getStringExtra("bank").equals("微信")){
                    payType="4";
                }else{
                    payType="1";
                }
            }
        }
    }

    @Override
    public void onToggle(boolean on) {
            if(allCostString!=null){
                if(on){
                    useHappyCoinLayout.setVisibility(View.VISIBLE);
                    useHappyCoinNum.setText(canUseHappyCoin+"");
                    userHappyCoinPrice.setText("￥"+Double.valueOf(useHappyCoinNum.getText().toString())/100);
                    String price=userHappyCoinPrice.getText().toString().substring(1,userHappyCoinPrice.getText().toString().length());
                    tvPayPrice.setText("￥"+ DoubleTypeCaculator.parseDecrease(Double.valueOf(allCostString),Double.valueOf(price)));
                }else{
                    useHappyCoinLayout.setVisibility(View.GONE);
                    tvPayPrice.setText("￥"+allCostString);
                }
            }
    }

    /**
     * Shows the order's items as one flat list: the constructor copies each day's child items in
     * order, so a day with two items adds two rows.
     */
    public class ExpandBreakfastListAdapter extends BaseAdapter {
        private Context context;
        private int[] weekImages = {R.drawable.week_1, R.drawable.week_2, R.drawable.week_3, R.drawable.week_4, R.drawable.week_5};
        private List<BreakfastPayModel.Item> list = new ArrayList<>();

        public ExpandBreakfastListAdapter(Context context, List<BreakfastPayModel.DayItem> list) {
            for (BreakfastPayModel.DayItem dayItem : list) {
                for (BreakfastPayModel.Item i : dayItem.getChild()) {
                    this.list.add(i);
                }
            }
            this.context = context;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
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
            // Each call inflates a new row. The image URL is AppConfig.BASE_API followed by the
            // item's icon path, and the delivery time is formatted as yyyy-MM-dd and shown beside
            // the quantity.
            View view = LayoutInflater.from(context).inflate(R.layout.breakfast_expand_list_item, null, false);
            ImageView breakfastImage = (ImageView) view.findViewById(R.id.breakfast_item_img);
            TextView breakfaseName = (TextView) view.findViewById(R.id.breakfast_item_name);
            TextView breakfastExpressCost = (TextView) view.findViewById(R.id.breakfast_item_express_cost);
            TextView breakfastCost = (TextView) view.findViewById(R.id.breakfast_item_day_cost);
            Picasso.with(context).load(AppConfig.BASE_API+list.get(position).getIcon()).into(breakfastImage);
            breakfastExpressCost.setText(TimeConvert.timestampToString(list.get(position).getDelivery_time(),"yyyy-MM-dd")+"\t\t数量："+list.get(position).getNum());
            breakfaseName.setText(list.get(position).getName());
            breakfastCost.setText("￥" + list.get(position).getPrice());
            return view;
        }
    }
    /**
     * Keeps the coin entry within maxNum and mirrors its value in yuan into textView.
     */
    private class MyTextWatcher implements TextWatcher{
        private TextView textView;
        private double maxNum;
        private EditText editText;

        public MyTextWatcher(TextView tv,EditText editText,double maxNum) {
            textView=tv;
            this.maxNum = maxNum;
            this.editText=editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        /**
         * Example with maxNum 250: typing 300 shows "￥2.5" and rewrites the field to "250". That
         * rewrite calls this method again, which now takes the second branch and shows "￥2.5"
         * again. Empty text changes nothing, so textView keeps the last value.
         */
        @Override
        public void afterTextChanged(Editable s) {

            // clamp to the usable amount; 100 coins are worth 1 yuan
            if(!s.toString().equals("")&&Integer.valueOf(s.toString())>(int)maxNum){
                textView.setText("￥"+maxNum/100);
                editText.setText((int)maxNum+"");
            }else if(!s.toString().equals("")){
                // Dividing by 100.0 keeps the result fractional: 150 gives 1.5, where integer
                // division would give 1.
                textView.setText("￥"+Integer.valueOf(s.toString())/100.0);
            }
        }
    }
}
