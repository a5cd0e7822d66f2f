/*
 * Lets the user confirm a booked service order and pay for it. onCreate starts two independent
 * server calls. One loads the user's address list. The other fills the order view, the happy-coin
 * totals, the coupon list, the price and the allowed service dates. Child activities for address,
 * coupon and pay type report back through onActivityResult into defaultAddressItem, couponId and
 * payType. The service time comes from a DateTimeDialog and the coin amount from a dialog. On the
 * pay button, pay() first submits those choices. Only after that succeeds does it fetch the
 * payable order and hand it to the alipay or wxpay Pay class, chosen by payType.
 */
package com.lorritix.happylife.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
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
import com.lorritix.happylife.pay.Coupon;
import com.lorritix.happylife.pay.OrderForPay;
import com.lorritix.happylife.pay.PaySendInfo;
import com.lorritix.happylife.pay.PayService;
import com.lorritix.happylife.pay.PayTypeSelect;
import com.lorritix.happylife.pay.SelectCoupon;
import com.lorritix.happylife.pay.alipay.Pay;
import com.lorritix.happylife.utils.DoubleTypeCaculator;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.TimeConvert;
import com.lorritix.happylife.utils.datetimepicker.DateTimeDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Yuyue_fuwu extends BaseActivity {
    /**
     * Read from the "orderId" extra and parsed with Integer.valueOf in onCreate, so it must hold a
     * decimal integer string.
     */
    private String orderId;
    private String shopId;
    private String selItemName;
    private String name;
    private Context mContext;
    /**
     * The address the order is sent with. It is set by setAddressView(Address) or by the address
     * picker result; pay() reads its id, and the pay button stops while it is null.
     */
    private AddressItem defaultAddressItem;
    /**
     * Coupons from the pay-message response; while null, the coupon row only shows a toast.
     */
    private List<Coupon> coupon;
    /**
     * Order total as text; the coin dialog parses it with Double.valueOf each time it recomputes
     * the price to pay.
     */
    private String allCostString;

    /**
     * 标题
     **/
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    /**
     * 返回按钮
     **/
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.default_address)
    private TextView tvAddress;
    @ViewInject(R.id.express_price)
    private TextView tvExpressPrice;
    @ViewInject(R.id.shangping_price)
    private TextView shangping_price;
    @ViewInject(R.id.pay_price)
    private TextView tvPayPrice;
    @ViewInject(R.id.order_num)
    private TextView tvOrderNum;
    @ViewInject(R.id.order_user_name)
    private TextView tvName;
    @ViewInject(R.id.order_user_phone)
    private TextView tvPhone;
    /**
     * 取消订单
     **/
    @ViewInject(R.id.cancle_order)
    private Button cancelOrder;
    /**
     * 付款
     **/
    @ViewInject(R.id.pay_order)
    private Button payOrder;
    @ViewInject(R.id.toggle)
    private ToggleButton toggleButton;
    @ViewInject(R.id.happy_coin_layout)
    private LinearLayout useHappyCoinLayout;
    @ViewInject(R.id.ed_happy_coin)
    private TextView useHappyCoinNum;
    @ViewInject(R.id.tv_happy_coin)
    private TextView userHappyCoinPrice;
    @ViewInject(R.id.my_happy_coin_num)
    private TextView tvMyHappyCoinNum;
    @ViewInject(R.id.coupon)
    private TextView couponText;
    @ViewInject(R.id.pay_type)
    private TextView pay_type;

    /**
     * 使用卡券layout
     **/
    @ViewInject(R.id.use_coupon)
    private RelativeLayout use_coupon_layout;

    @ViewInject(R.id.service_time)
    private TextView service_time;
    @ViewInject(R.id.service_time_layout)
    private RelativeLayout service_time_layout;

    @ViewInject(R.id.pay_type_layout)
    private RelativeLayout pay_type_layout;


    @ViewInject(R.id.fuwu_itmename)
    private TextView fuwu_itmename;
    @ViewInject(R.id.fuwuname)
    private TextView fuwuname;

    @ViewInject(R.id.fuwu_itmepic)
    private ImageView fuwu_itmepic;
    /**
     * Set only when the pay-message call returns code "200"; pay() reads its id and order number.
     */
    public PayService.Order serverOrderItem;

    /**
     * "1" selects the alipay Pay class and "4" the wxpay one; the pay-type picker result switches
     * between them.
     */
    private String payType = "1";
    /**
     * Total coins from getScore5, cast to int so any fraction is dropped, e.g. 12.9 becomes 12.
     */
    private int myHappyCoin = 0;
    /**
     * Upper limit that MyTextWatcher clamps the coin input to.
     */
    private int canUseHappyCoin = 0;
    /**
     * Stays 0 until a coupon is picked and is passed to payService as it is.
     */
    private int couponId = 0;
    /**
     * Created with its year, month and day limits only on the first time-picker open; later opens
     * reuse it, so the limits come from that first open.
     */
    private DateTimeDialog dtimedialog = null;
    /**
     * Service dates as timestamp strings in server order; the first is used as the earliest and
     * the last as the latest date of the picker.
     */
    private String[] serviceBetween;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ViewUtils.inject binds the @ViewInject fields and @OnClick
        // handler, and title is used only after that.
        setContentView(R.layout.yuyue_fuwu);
        ViewUtils.inject(this);
        title.setText("确认定单");
        shopId = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        orderId =getIntent().getStringExtra("orderId");

        mContext = this;

        //地址
        HappyAdapter.getService()
                .getMyAddress(AppConfig.user.getUser_token(),
                        new Callback<Address>() {
                            @Override
                            public void success(Address address,
                                                Response response) {
                                if (address.getCode().equals("200")) {
                                    setAddressView(address);
                                } else {
                                    MyToast.showToast(Yuyue_fuwu.this,
                                            address.getInfo());
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                error.printStackTrace();
                            }
                        });
        // Runs alongside the address call with no fixed order of completion; both write name,
        // phone and address views, so whichever response arrives last is what is shown.
        HappyAdapter.getService().getServicePayMessage(Integer.valueOf(orderId),AppConfig.user.getUser_token(), new Callback<PayService.PayServiceModel>() {
            @Override
            public void success(PayService.PayServiceModel model, Response response) {

                if (model.getCode().equals("200")) {
                    PayService.Addr item = model.getAddr();
                    serverOrderItem = model.getOrder();
                    tvName.setText(item.getName());
                    tvPhone.setText(item.getMobile());
                    // Null province, city or district parts become "" so the joined text does not
                    // show "null"; addr is appended as it is.
                    tvAddress.setText((item.getProvince() == null ? ""
                            : item.getProvince())
                            + (item.getCity() == null ? "" : item.getCity())
                            + (item.getDistrict() == null ? ""
                            : item.getDistrict()) + item.getAddr());
                    fuwuname.setText(name);
                    fuwu_itmename.setText(serverOrderItem.getName());
                    // The image URL is BASE_API followed by the order's images path.
                    Picasso.with(mContext).load(AppConfig.BASE_API + serverOrderItem.images).into(fuwu_itmepic);
                    myHappyCoin = (int) model.getScore5();
                    canUseHappyCoin = (int) model.getExchangeScoreNum();
                    coupon=model.getCoupon();
                    tvMyHappyCoinNum.setText("总共：" + myHappyCoin + "\t可用：" + canUseHappyCoin);
                    tvExpressPrice.setText("￥" + serverOrderItem.getExpress());
                    shangping_price.setText("￥" + serverOrderItem.getTotalprice());
                    // The total is kept as text so the coin dialog always subtracts from the full
                    // price, not from an already reduced one.
                    allCostString = serverOrderItem.getTotalprice();
                    tvPayPrice.setText("￥" + serverOrderItem.getTotalprice());
                    // Only the date field of each entry is copied.
                    serviceBetween = new String[model.serviceTimeBetween.size()];
                    for (int i = 0; i < model.serviceTimeBetween.size(); i++) {
                        serviceBetween[i] = model.serviceTimeBetween.get(i).date;
                    }

                } else {
                    MyToast.showToast(Yuyue_fuwu.this,
                            model.getInfo());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                retrofitError.printStackTrace();
            }
        });
    }

    /**
     * Request codes that tell the three picker results apart in onActivityResult.
     */
    public static final int REQUEST_CODE_ADDRESS = 11231;
    public static final int REQUEST_CODE_COUPON = 11232;
    public static final int REQUEST_CODE_PAYTYPE = 11233;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ADDRESS && resultCode == RESULT_OK) {
            // The picker returns an index into AppConfig.address, the list stored by
            // setAddressView(Address); -1 means the extra was missing.
            int addressPosition = data.getIntExtra("ADDRESS_POSITION", -1);
            if (addressPosition != -1) {
                defaultAddressItem = AppConfig.address.getList().get(
                        addressPosition);
                setAddressView(defaultAddressItem);
            }
        } else if (requestCode == REQUEST_CODE_COUPON && resultCode == RESULT_OK) {

            if (data != null) {
                couponText.setText(data.getStringExtra("name"));
                // A missing id extra leaves couponId at 0.
                couponId = data.getIntExtra("id", 0);
            }
        } else if (requestCode == REQUEST_CODE_PAYTYPE && resultCode == RESULT_OK) {

            if (data != null && data.getStringExtra("bank") != null) {
                pay_type.setText(data.getStringExtra("bank"));
                // Only the exact label "微信" selects type "4"; any other label selects "1".
                if(data.getStringExtra("bank").equals("微信")){
                    payType="4";
                }else{
                    payType="1";
                }
            }
        }
    }

    /**
     * 设置地址的显示
     *
     * @param address
     */
    private void setAddressView(Address address) {
        // The whole response is stored globally so an index from the address picker can be
        // resolved later.
        AppConfig.address = address;
        if (address.getList() == null || address.getList().isEmpty()) {
            return;
        }
        // With more than one item, the first with status 2 wins, e.g. statuses [1,2,2] pick index
        // 1. With one item, or none with status 2, the first item is used.
        if (address.getList().size() > 1) {
            for (AddressItem item : address.getList()) {
                if (item.getStatus() == 2) {
                    defaultAddressItem = item;
                    // Resolves to the AddressItem overload, so this fills the views rather than
                    // recursing.
                    setAddressView(defaultAddressItem);
                    return;
                }
            }
        }
        defaultAddressItem = address.getList().get(0);
        setAddressView(defaultAddressItem);
    }

    private void setAddressView(AddressItem item) {
        tvName.setText(item.getName());
        tvPhone.setText(item.getMobile());
        tvAddress
                .setText((item.getProvince() == null ? "" : item.getProvince())
                        + (item.getCity() == null ? "" : item.getCity())
                        + (item.getDistrict() == null ? "" : item.getDistrict())
                        + item.getAddr());
    }

    /**
     * 付款
     *
     * @param point 使用的快乐币
     */
    private void pay(String point) {
        // Step one registers the order's address, service time, coins, coupon and pay type. Only
        // code "200" leads to fetching the payable order.
        HappyAdapter
                .getService()
                .payService(AppConfig.user.getUser_token(),
                        serverOrderItem.getId(),
                        defaultAddressItem.getId(),
                        TimeConvert.timeStringToTime10(service_time.getText().toString(), "yyyy-MM-dd HH:mm"),
                        point,
                        couponId,
                        payType,
                        new Callback<BaseModel>() {
                            @Override
                            public void success(BaseModel baseModel,
                                                Response response) {
                                if (baseModel.getCode().equals("200")) {
                                    //获取订单信息
                                    HappyAdapter
                                            .getService()
                                            .getOrderForPay(AppConfig.user.getUser_token(), "service", serverOrderItem.getId(),serverOrderItem.getOrder_num(),
                                                    new Callback<OrderForPay>() {
                                                        @Override
                                                        public void success(
                                                                OrderForPay o,
                                                                Response response) {
                                                            if (o.getCode()
                                                                    .equals("200")) {
                                                                // Any payType other than "1" or "4" starts no
                                                                // payment.
                                                                switch(payType) {
                                                                    case "1":
                                                                        // The name is passed twice. The total price comes
                                                                        // from the fetched order; the order number and id
                                                                        // come from serverOrderItem.
                                                                        new Pay(Yuyue_fuwu.this)
                                                                                .pay(new PaySendInfo(o
                                                                                        .getOrder()
                                                                                        .getName(), o.getOrder().getName(), o
                                                                                        .getOrder().getTotalprice(), serverOrderItem.getOrder_num(), "service", serverOrderItem.getId()));
                                                                        break;
                                                                    case "4":
                                                                        new com.lorritix.happylife.pay.wxpay.Pay(Yuyue_fuwu.this)
                                                                                .pay(new PaySendInfo(o
                                                                                        .getOrder()
                                                                                        .getName(), o.getOrder().getName(), o
                                                                                        .getOrder().getTotalprice(), serverOrderItem.getOrder_num(), "service", serverOrderItem.getId()));
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                            } else {
                                                                MyToast.showToast(Yuyue_fuwu.this, o.getInfo());
                                                            }
                                                        }

                                                        @Override
                                                        public void failure(
                                                                RetrofitError error) {
                                                            error.printStackTrace();
                                                        }
                                                    });

                                } else {
                                    MyToast.showToast(Yuyue_fuwu.this, baseModel.getInfo());
                                }
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                retrofitError.printStackTrace();
                            }
                        });

    }

    /**
     * 所有事件
     *
     * @param view 当前view
     */
    @OnClick({R.id.top_bar_back, R.id.pay_order, R.id.select_address, R.id.use_coupon, R.id.ed_happy_coin, R.id.pay_type_layout,R.id.subt,R.id.jiahao,R.id.service_time_layout})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.pay_order:
                // The address check runs first, so no other check is reached without an address.
                if (defaultAddressItem == null) {
                    MyToast.showToast(this, "请选择收货地址");
                    break;
                }
                String point = "0";
                // The coin count is sent only while the coin layout is visible; otherwise "0" is
                // sent.
                if (useHappyCoinLayout.getVisibility() == View.VISIBLE) {
                    point = useHappyCoinNum.getText().toString();
                }
                // service_time still shows its placeholder until the picker writes a time, which
                // blocks payment.
                if(service_time.getText().toString().trim().equals("选择预约时间")){
                    MyToast.showToast(this, "请选择服务时间");
                }else if (payType != null) {
                    pay(point);
                } else {
                    MyToast.showToast(this, "请选择支付方式");
                }
                break;
            case R.id.select_address:
                startActivityForResult(new Intent(this, SelectAddress.class),
                        REQUEST_CODE_ADDRESS);

                break;
            case R.id.service_time_layout:
                Calendar calendar = Calendar.getInstance();
                // A null or empty date list shows a toast instead of opening the picker.
                String dd = serviceBetween == null || serviceBetween.length == 0 ? null : serviceBetween[0];
                if(dd == null){
                    MyToast.showToast(this, "服务时间为空");
                    break;
                }else{
                    // timestamps shorter than 13 digits are in seconds
                    if(dd.length()<13){
                        dd+="000";
                    }
                    // The last date is the upper bound and gets the same seconds-to-milliseconds
                    // padding.
                    String MaxDate = serviceBetween[ serviceBetween.length-1 ]  ;
                    if(MaxDate.length()<13){
                        MaxDate+="000";
                    }
                    long maxdateTaken = Long.valueOf(MaxDate);
                    long dateTaken = Long.valueOf(dd);
                    Date date = new Date(dateTaken);
                    Date maxdate = new Date(maxdateTaken);
                    // setTime right after replaces this value, so the calendar opens at the
                    // earliest service date.
                    calendar.setTimeInMillis( System.currentTimeMillis() );
                    calendar.setTime(date);
                    if(dtimedialog==null){
                        dtimedialog=new DateTimeDialog(this);
                        // Date.getYear counts from 1900, hence +1900; getMonth is zero-based,
                        // hence +1 for months.
                        dtimedialog.setYear(date.getYear()+1900,maxdate.getYear()+1900);
                        // Months are narrowed only within one year, and days only within one
                        // month; a range across them leaves every month or day of the month open.
                        if (date.getYear() == maxdate.getYear())
                            dtimedialog.setMonth(date.getMonth()+1,maxdate.getMonth()+1);
                        if (date.getYear() == maxdate.getYear() && date.getMonth() == maxdate.getMonth())
                            dtimedialog.setDay(date.getDate(),maxdate.getDate());
                    }


                    // The picked text goes into service_time, which pay() later parses.
                    DateTimeDialog.showDateTimeDialog(Yuyue_fuwu.this, calendar,new DateTimeDialog.DateTimeChange() {
                                @Override
                                public void onDateTimeChange(String date) {
                                    service_time.setText(date);
                                }
                            },dtimedialog);
                }

                break;
            case R.id.use_coupon:
                if (coupon!=null){
                    // The list is handed over through the static SelectCoupon.coupons field before
                    // the activity starts.
                    SelectCoupon.coupons=coupon;
                    startActivityForResult(new Intent(this, SelectCoupon.class), REQUEST_CODE_COUPON);
                }else {
                    MyToast.showToast(this, "没有可用的优惠券");
                }


                break;
            case R.id.ed_happy_coin:
                final View v = LayoutInflater.from(this).inflate(
                        R.layout.dialog_use_happycoin, null, false);
                final EditText ed = (EditText) v.findViewById(R.id.happy_coin);
                final TextView tv = (TextView) v.findViewById(R.id.happy_coin_di);
                // The watcher clamps the typed coin count to canUseHappyCoin and shows its money
                // value in tv.
                ed.addTextChangedListener(new MyTextWatcher(tv, ed, canUseHappyCoin));
                new MyDialog(this, "使用快乐币", v, "确定", "取消", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // tv holds "￥" plus an amount, so a length above 1 means an amount is
                        // present, and substring(1) drops the sign. Example: "￥1.5" with a total
                        // of "30" sets the price to parseDecrease(30.0, 1.5).
                        if (tv.getText().toString().trim().length() > 1) {
                            String price= tv.getText().toString().substring(1,tv.getText().toString().length());
                            tvPayPrice.setText("￥" + DoubleTypeCaculator.parseDecrease(Double.valueOf(allCostString),Double.valueOf(price)));
                            // This text is what the pay button later sends as the point value.
                            useHappyCoinNum.setText(ed.getText().toString());
                            userHappyCoinPrice.setText("￥" + price);

                        }
                    }
                }).show();
                break;
            case R.id.pay_type_layout:
                startActivityForResult(new Intent(this, PayTypeSelect.class), REQUEST_CODE_PAYTYPE);
                break;
            case R.id.subt:
                // An emptied count field counts as 1 here and as 0 for the plus button.
                int num= yuyuecount.getText().length() == 0 ? 1 : Integer.valueOf(yuyuecount.getText().toString());
                // The minus button stops at 1, e.g. 3 becomes 2 but 1 stays 1.
                if(num==1){
                    break;
                }else {
                    num--;
                    yuyuecount.setText(String.valueOf(num));
                    break;
                }
            case R.id.jiahao:
                // The plus button has no upper limit.
                int num1= yuyuecount.getText().length() == 0 ? 0 : Integer.valueOf(yuyuecount.getText().toString());
                num1++;
                yuyuecount.setText(String.valueOf(num1));
                break;
        }
    }

    @ViewInject(R.id.ed_text_yuyuecount)
    private EditText yuyuecount;
    @ViewInject(R.id.jiahao)
    private TextView jiahao;
    @ViewInject(R.id.subt)
    private TextView subt;
    /**
     * Turns a coin count into money at 100 coins per yuan and keeps the count within maxNum.
     */
    private class MyTextWatcher implements TextWatcher {
        private TextView tv;
        private EditText ed;
        private double maxNum;

        public MyTextWatcher(TextView tv, EditText ed, double maxNum) {
            this.tv = tv;
            this.maxNum = maxNum;
            this.ed = ed;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: with maxNum 250, typing 300 shows "￥2.5" and resets the field to "250".
            // That reset fires this method again and takes the second branch, which again shows
            // "￥2.5". Empty input leaves tv unchanged.
            if (!s.toString().equals("") && Integer.valueOf(s.toString()) > (int) maxNum) {
                tv.setText("￥" + maxNum / 100.0);
                ed.setText("" + (int) maxNum);
            } else if (!s.toString().equals("")) {
                tv.setText("￥" + Integer.valueOf(s.toString()) / 100.0);
            }
        }
    }
}
