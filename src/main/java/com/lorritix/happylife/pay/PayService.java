/*
 * Confirms a booked service order and pays for it. onCreate takes the order from the static
 * serverOrderItem, then fires two independent requests. One loads the address list; the other
 * loads the payment details (price, coins, coupons, bookable dates). Their replies fill the page
 * in whatever order they arrive. The user then picks an address, a time inside the bookable range,
 * a coupon, coin use and a pay method, each kept in fields here. The pay button checks these
 * choices and calls pay, which submits them and, on success, fetches the final amount and hands a
 * PaySendInfo to Alipay or WeChat Pay.
 */
package com.lorritix.happylife.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import anson.togglebutton.ToggleButton;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.app.SelectAddress;
import com.lorritix.happylife.appointment.MyAppoItem;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.net.model.Address;
import com.lorritix.happylife.net.model.AddressItem;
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

/**
 * 确认预约订单并付款. 要付款的订单由调用者在启动前放在 serverOrderItem 中.
 * 选择地址, 服务时间, 优惠券, 快乐币和支付方式后提交, 再调起支付宝或微信支付.
 */
public class PayService extends BaseActivity implements ToggleButton.OnToggleChanged {
    /**
     * Request codes for the three picker pages, which onActivityResult tells apart by these
     * values.
     */
    public static final int REQUEST_CODE_ADDRESS = 11231;
    public static final int REQUEST_CODE_COUPON = 11232;
    public static final int REQUEST_CODE_PAYTYPE = 11233;

    /**
     * 要付款的预约订单
     */
    public static MyAppoItem serverOrderItem;

    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.default_address)
    private TextView tvAddress;
    @ViewInject(R.id.order_user_name)
    private TextView tvName;
    @ViewInject(R.id.order_user_phone)
    private TextView tvPhone;
    @ViewInject(R.id.order_num)
    private TextView tvOrderNum;
    @ViewInject(R.id.fuwuname)
    private TextView fuwuname;
    @ViewInject(R.id.fuwu_itmename)
    private TextView fuwu_itmename;
    @ViewInject(R.id.fuwu_itmepic)
    private ImageView fuwu_itmepic;
    @ViewInject(R.id.express_price)
    private TextView tvExpressPrice;
    @ViewInject(R.id.shangping_price)
    private TextView shangping_price;
    @ViewInject(R.id.pay_price)
    private TextView tvPayPrice;
    @ViewInject(R.id.toggle)
    private ToggleButton toggleButton;
    @ViewInject(R.id.happy_coin_layout)
    private LinearLayout useHappyCoinLayout;
    /**
     * Shows the number of coins chosen. Tapping it opens the coin dialog, and the pay button reads
     * it only while the coin row is visible.
     */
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
     * Holds the chosen time. The pay button treats the text 选择预约时间 as no time chosen, and
     * otherwise pay parses this text as the time to submit.
     */
    @ViewInject(R.id.service_time)
    private TextView service_time;

    /**
     * 本页的订单, 在onCreate时从serverOrderItem取得
     */
    private MyAppoItem orderItem;
    /**
     * The address sent with the payment, set from the address list reply or from SelectAddress.
     * The pay button refuses to go on while it is null. The address that comes with the order
     * details is shown but never stored here.
     */
    private AddressItem defaultAddressItem;
    /**
     * Coupons offered for this order. The value is null until the order details arrive, and while
     * it is null the coupon button shows a toast instead of the picker.
     */
    private List<Coupon> coupon;
    /**
     * 订单总价, 快乐币抵扣以它为基数; 订单信息到达前为null
     */
    private String allCostString;
    /**
     * "1": 支付宝, "4": 微信
     */
    private String payType = "1";
    /**
     * Total coins, used only for display.
     */
    private int myHappyCoin = 0;
    /**
     * The most coins this order may use. The toggle applies all of them, and the coin dialog caps
     * input at this value.
     */
    private int canUseHappyCoin = 0;
    /**
     * 0: 不使用优惠券
     */
    private int couponId = 0;
    /**
     * Built on the first time-picker click and then reused, so the year, month and day limits stay
     * those computed at that first click.
     */
    private DateTimeDialog dtimedialog = null;
    /**
     * 可预约的日期(时间戳), 从早到晚
     */
    private String[] serviceBetween;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_service);
        ViewUtils.inject(this);
        title.setText("确认定单");
        toggleButton.setOnToggleChanged(this);
        // The caller must set the static field before launch, because orderItem is dereferenced
        // right below and again when paying.
        orderItem = serverOrderItem;
        // 下单时(OrderCommit)选的优惠券, 在这里另选之前使用
        couponId = getIntent().getIntExtra("couponId", 0);
        // Only a non-zero id counts as a chosen coupon, so the name extra is ignored otherwise.
        if (couponId != 0) couponText.setText(getIntent().getStringExtra("couponName"));
        tvOrderNum.setText(orderItem.getOrder_num());
        fuwuname.setText(orderItem.getShop_name());
        fuwu_itmename.setText(orderItem.getName());

        //地址
        HappyAdapter.getService().getMyAddress(AppConfig.user.getUser_token(), new Callback<Address>() {
            @Override
            public void success(Address address, Response response) {
                if (address.getCode().equals("200")) {
                    setAddressView(address);
                } else {
                    MyToast.showToast(PayService.this, address.getInfo());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });

        // Independent of the address request. If this reply arrives first, setOrderView shows the
        // order's own address until the list reply replaces it.
        HappyAdapter.getService().getServicePayMessage(orderItem.getId(), AppConfig.user.getUser_token(), new Callback<PayServiceModel>() {
            @Override
            public void success(PayServiceModel model, Response response) {
                if (model.getCode().equals("200")) {
                    setOrderView(model);
                } else {
                    MyToast.showToast(PayService.this, model.getInfo());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Fills the page from the payment details and stores what later steps need: allCostString for
     * coin discounts, the coin limits, the coupons and the bookable dates. A missing order or date
     * list leaves those fields as they were.
     */
    private void setOrderView(PayServiceModel model) {
        Order order = model.getOrder();
        // 订单上的地址只在还没有选定收货地址时显示
        Addr addr = model.getAddr();
        if (addr != null && defaultAddressItem == null) {
            tvName.setText(addr.getName());
            tvPhone.setText(addr.getMobile());
            tvAddress.setText((addr.getProvince() == null ? "" : addr.getProvince())
                    + (addr.getCity() == null ? "" : addr.getCity())
                    + (addr.getDistrict() == null ? "" : addr.getDistrict())
                    + (addr.getAddr() == null ? "" : addr.getAddr()));
        }
        if (order != null) {
            fuwu_itmename.setText(order.getName());
            Picasso.with(this).load(AppConfig.BASE_API + order.images).into(fuwu_itmepic);
            tvExpressPrice.setText("￥" + order.getExpress());
            shangping_price.setText("￥" + order.getTotalprice());
            // Setting this unlocks the coin toggle and the coin dialog, which both compute the
            // shown price from it.
            allCostString = order.getTotalprice();
            tvPayPrice.setText("￥" + allCostString);
        }
        // The double values are truncated to whole coins, so for example 250.9 becomes 250.
        myHappyCoin = (int) model.getScore5();
        canUseHappyCoin = (int) model.getExchangeScoreNum();
        coupon = model.getCoupon();
        tvMyHappyCoinNum.setText("总共：" + myHappyCoin + "\t可用：" + canUseHappyCoin);
        // Only the date strings are kept. Without a list, serviceBetween stays null and the time
        // button shows an error toast instead of the picker.
        if (model.serviceTimeBetween != null) {
            serviceBetween = new String[model.serviceTimeBetween.size()];
            for (int i = 0; i < model.serviceTimeBetween.size(); i++) {
                serviceBetween[i] = model.serviceTimeBetween.get(i).date;
            }
        }
    }

    /**
     * 设置地址的显示: 有多个地址时用默认地址(status 2), 否则用第一个
     */
    private void setAddressView(Address address) {
        // Cached so onActivityResult can index the position returned by SelectAddress into this
        // list.
        AppConfig.address = address;
        if (address.getList() == null || address.getList().isEmpty()) {
            return;
        }
        // With more than one address, the first item whose status is 2 wins, so [A(1), B(2), C(2)]
        // gives B. A single address, or a list with none at status 2, falls back to the first
        // item.
        if (address.getList().size() > 1) {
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

    /**
     * A null province, city or district becomes blank, and the street part is appended as is.
     */
    private void setAddressView(AddressItem item) {
        tvName.setText(item.getName());
        tvPhone.setText(item.getMobile());
        tvAddress.setText((item.getProvince() == null ? "" : item.getProvince())
                + (item.getCity() == null ? "" : item.getCity())
                + (item.getDistrict() == null ? "" : item.getDistrict())
                + item.getAddr());
    }

    /**
     * 时间戳(秒或毫秒)转为日期
     */
    private Date toDate(String timestamp) {
        // Strings shorter than 13 characters are read as seconds and scaled to milliseconds by
        // appending three zeros, so a 10-digit seconds value becomes a 13-digit millisecond value.
        // Long.valueOf throws on non-numeric text.
        if (timestamp.length() < 13) {
            timestamp += "000";
        }
        return new Date(Long.valueOf(timestamp));
    }

    @OnClick({R.id.top_bar_back, R.id.pay_order, R.id.select_address, R.id.use_coupon,
            R.id.ed_happy_coin, R.id.pay_type_layout, R.id.service_time_layout})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.pay_order:
                if (defaultAddressItem == null) {
                    MyToast.showToast(this, "请选择收货地址");
                    break;
                }
                // 快乐币只在打开开关时使用
                String point = "0";
                // Coins count only while the coin row is visible, which onToggle controls;
                // otherwise "0" is sent.
                if (useHappyCoinLayout.getVisibility() == View.VISIBLE) {
                    point = useHappyCoinNum.getText().toString();
                }
                // The checks run in order (address, then time, then pay method), and each failing
                // check shows its own toast.
                if (service_time.getText().toString().trim().equals("选择预约时间")) {
                    MyToast.showToast(this, "请选择服务时间");
                } else if (payType != null) {
                    pay(point);
                } else {
                    MyToast.showToast(this, "请选择支付方式");
                }
                break;
            case R.id.select_address:
                startActivityForResult(new Intent(this, SelectAddress.class), REQUEST_CODE_ADDRESS);
                break;
            case R.id.service_time_layout:
                // Guards the index use below. The first and last entries give the earliest and
                // latest bookable days.
                if (serviceBetween == null || serviceBetween.length == 0) {
                    MyToast.showToast(this, "服务时间为空");
                    break;
                }
                Calendar min = Calendar.getInstance();
                min.setTime(toDate(serviceBetween[0]));
                Calendar max = Calendar.getInstance();
                max.setTime(toDate(serviceBetween[serviceBetween.length - 1]));
                if (dtimedialog == null) {
                    dtimedialog = new DateTimeDialog(this);
                    // 月和日的范围只在同一年/同一个月内才收窄, 跨月时可选整月
                    boolean sameYear = min.get(Calendar.YEAR) == max.get(Calendar.YEAR);
                    boolean sameMonth = sameYear && min.get(Calendar.MONTH) == max.get(Calendar.MONTH);
                    dtimedialog.setYear(min.get(Calendar.YEAR), max.get(Calendar.YEAR));
                    if (sameYear) {
                        // Calendar months are zero-based, hence the +1, so zero-based months 2 and
                        // 3 become 3 and 4. Because the months differ in that case, the day range
                        // is then 1 to 31.
                        dtimedialog.setMonth(min.get(Calendar.MONTH) + 1, max.get(Calendar.MONTH) + 1);
                    } else {
                        dtimedialog.setMonth(1, 12);
                    }
                    if (sameMonth) {
                        dtimedialog.setDay(min.get(Calendar.DAY_OF_MONTH), max.get(Calendar.DAY_OF_MONTH));
                    } else {
                        dtimedialog.setDay(1, 31);
                    }
                }
                // The picker opens at the earliest bookable day and writes the chosen text
                // straight into service_time.
                DateTimeDialog.showDateTimeDialog(this, min, new DateTimeDialog.DateTimeChange() {
                    @Override
                    public void onDateTimeChange(String date) {
                        service_time.setText(date);
                    }
                }, dtimedialog);
                break;
            case R.id.use_coupon:
                // SelectCoupon receives the coupons through its static field, which is set before
                // it starts.
                if (coupon != null) {
                    SelectCoupon.coupons = coupon;
                    startActivityForResult(new Intent(this, SelectCoupon.class), REQUEST_CODE_COUPON);
                } else {
                    MyToast.showToast(this, "没有可用的优惠券");
                }
                break;
            case R.id.ed_happy_coin:
                View v = LayoutInflater.from(this).inflate(R.layout.dialog_use_happycoin, null, false);
                final EditText ed = (EditText) v.findViewById(R.id.happy_coin);
                final TextView tv = (TextView) v.findViewById(R.id.happy_coin_di);
                // The watcher keeps the typed number within canUseHappyCoin and mirrors its yuan
                // value into tv.
                ed.addTextChangedListener(new MyTextWatcher(tv, ed, canUseHappyCoin));
                new MyDialog(this, "使用快乐币", v, "确定", "取消", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 标签是"￥"加金额, 去掉"￥"后从订单总价中减去
                        if (allCostString != null && tv.getText().toString().trim().length() > 1) {
                            String price = tv.getText().toString().substring(1);
                            // For example, 250 coins make tv read ￥2.5, so 2.5 is subtracted from
                            // the total. Nothing changes if the order total has not arrived yet.
                            tvPayPrice.setText("￥" + DoubleTypeCaculator.parseDecrease(Double.valueOf(allCostString), Double.valueOf(price)));
                            // The row keeps the new count, but pay sends it only while the toggle
                            // has the row visible.
                            useHappyCoinNum.setText(ed.getText().toString());
                            userHappyCoinPrice.setText("￥" + price);
                        }
                    }
                }).show();
                break;
            case R.id.pay_type_layout:
                startActivityForResult(new Intent(this, PayTypeSelect.class), REQUEST_CODE_PAYTYPE);
                break;
        }
    }

    /**
     * 先提交地址, 服务时间, 快乐币, 优惠券和支付方式, 成功后取订单支付信息并调起支付
     *
     * @param point 使用的快乐币
     */
    private void pay(String point) {
        // Sends the order id, the address id, the chosen time parsed with the pattern yyyy-MM-dd
        // HH:mm, the coins, the coupon id (0 for none) and the pay type. The final amount is
        // fetched only after the server accepts these.
        HappyAdapter.getService().payService(AppConfig.user.getUser_token(), orderItem.getId(),
                defaultAddressItem.getId(),
                TimeConvert.timeStringToTime10(service_time.getText().toString(), "yyyy-MM-dd HH:mm"),
                point, couponId, payType, new Callback<BaseModel>() {
                    @Override
                    public void success(BaseModel baseModel, Response response) {
                        if (baseModel.getCode().equals("200")) {
                            //获取订单信息
                            HappyAdapter.getService().getOrderForPay(AppConfig.user.getUser_token(), "service",
                                    orderItem.getId(), orderItem.getOrder_num(), new Callback<OrderForPay>() {
                                        @Override
                                        public void success(OrderForPay o, Response response) {
                                            if (o.getCode().equals("200")) {
                                                // Only "1" and "4" start a payment. The order name
                                                // is used as both subject and body, and the type
                                                // "service" plus the order id go along for the
                                                // payment status check.
                                                switch (payType) {
                                                    case "1":
                                                        new Pay(PayService.this).pay(new PaySendInfo(o.getOrder().getName(),
                                                                o.getOrder().getName(), o.getOrder().getTotalprice(),
                                                                orderItem.getOrder_num(), "service", orderItem.getId()));
                                                        break;
                                                    case "4":
                                                        new com.lorritix.happylife.pay.wxpay.Pay(PayService.this).pay(new PaySendInfo(o.getOrder().getName(),
                                                                o.getOrder().getName(), o.getOrder().getTotalprice(),
                                                                orderItem.getOrder_num(), "service", orderItem.getId()));
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            } else {
                                                MyToast.showToast(PayService.this, o.getInfo());
                                            }
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            error.printStackTrace();
                                        }
                                    });
                        } else {
                            MyToast.showToast(PayService.this, baseModel.getInfo());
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
        // Each branch needs RESULT_OK. The address position indexes the list cached in
        // AppConfig.address, and -1 means none was chosen.
        if (requestCode == REQUEST_CODE_ADDRESS && resultCode == RESULT_OK) {
            int addressPosition = data.getIntExtra("ADDRESS_POSITION", -1);
            if (addressPosition != -1) {
                defaultAddressItem = AppConfig.address.getList().get(addressPosition);
                setAddressView(defaultAddressItem);
            }
        } else if (requestCode == REQUEST_CODE_COUPON && resultCode == RESULT_OK) {
            if (data != null) {
                couponText.setText(data.getStringExtra("name"));
                // A missing id extra resets couponId to 0, which pay sends as no coupon.
                couponId = data.getIntExtra("id", 0);
            }
        } else if (requestCode == REQUEST_CODE_PAYTYPE && resultCode == RESULT_OK) {
            if (data != null && data.getStringExtra("bank") != null) {
                pay_type.setText(data.getStringExtra("bank"));
                // Any label other than 微信 selects Alipay ("1").
                if (data.getStringExtra("bank").equals("微信")) {
                    payType = "4";
                } else {
                    payType = "1";
                }
            }
        }
    }

    @Override
    public void onToggle(boolean on) {
        // Before the order details arrive, the toggle changes nothing on the page.
        if (allCostString != null) {
            if (on) {
                // 打开时使用全部可用的快乐币, 100个抵1元
                useHappyCoinLayout.setVisibility(View.VISIBLE);
                useHappyCoinNum.setText(canUseHappyCoin + "");
                // Coins convert at 100 per yuan, so 250 usable coins give 2.5, which is subtracted
                // from allCostString for the shown price.
                String price = "" + canUseHappyCoin / 100.0;
                userHappyCoinPrice.setText("￥" + price);
                tvPayPrice.setText("￥" + DoubleTypeCaculator.parseDecrease(Double.valueOf(allCostString), Double.valueOf(price)));
            } else {
                useHappyCoinLayout.setVisibility(View.GONE);
                // Turning the toggle off hides the row, so pay sends "0" coins, and the page shows
                // the undiscounted total again.
                tvPayPrice.setText("￥" + allCostString);
            }
        }
    }

    /**
     * 输入的快乐币数不超过可用数, 并同步显示抵扣的金额 (100个抵1元)
     */
    private class MyTextWatcher implements TextWatcher {
        private TextView tv;
        private EditText ed;
        /**
         * Stored as a double but compared and shown as a whole number.
         */
        private double maxNum;

        public MyTextWatcher(TextView tv, EditText ed, double maxNum) {
            this.tv = tv;
            this.ed = ed;
            this.maxNum = maxNum;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A number that is too large is replaced by the cap. Setting the cap fires this method
            // again with the cap itself, which takes the second branch. For example, cap 300 and
            // input 500 give ￥3.0 and 300. Empty text leaves tv unchanged.
            if (!s.toString().equals("") && Integer.valueOf(s.toString()) > (int) maxNum) {
                tv.setText("￥" + maxNum / 100.0);
                ed.setText("" + (int) maxNum);
            } else if (!s.toString().equals("")) {
                tv.setText("￥" + Integer.valueOf(s.toString()) / 100.0);
            }
        }
    }

    /**
     * 服务订单的付款信息 (getServicePayMessage)
     */
    public static class PayServiceModel extends BaseModel {
        /**
         * Filled from the server reply. The coin counts arrive as doubles, and setOrderView
         * truncates them to whole numbers.
         */
        private Addr addr;
        private Order order;
        /**
         * 快乐币总数
         */
        private double score5;
        /**
         * 本单可用的快乐币数
         */
        private double exchangeScoreNum;
        private List<Coupon> coupon;
        /**
         * 可预约的日期, 从早到晚
         */
        public List<ServiceTime> serviceTimeBetween;

        public Addr getAddr() {
            return addr;
        }

        public Order getOrder() {
            return order;
        }

        public double getScore5() {
            return score5;
        }

        public double getExchangeScoreNum() {
            return exchangeScoreNum;
        }

        public List<Coupon> getCoupon() {
            return coupon;
        }
    }

    /**
     * 订单上的收货地址
     */
    public static class Addr {
        private String name;
        private String mobile;
        private String province;
        private String city;
        private String district;
        private String addr;

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getDistrict() {
            return district;
        }

        public String getAddr() {
            return addr;
        }
    }

    /**
     * 预约订单
     */
    public static class Order {
        /**
         * Only name, images, express and totalprice are read by this page, and images is a path
         * appended to AppConfig.BASE_API.
         */
        private int id;
        private String order_num;
        private String name;
        /**
         * 图片路径
         */
        public String images;
        private String express;
        private String totalprice;

        public int getId() {
            return id;
        }

        public String getOrder_num() {
            return order_num;
        }

        public String getName() {
            return name;
        }

        public String getExpress() {
            return express;
        }

        public String getTotalprice() {
            return totalprice;
        }
    }

    /**
     * 一个可预约的日期, date为时间戳(秒或毫秒)
     */
    public static class ServiceTime {
        /**
         * setOrderView copies this into serviceBetween, and toDate reads it as seconds or
         * milliseconds.
         */
        public String date;
    }
}
