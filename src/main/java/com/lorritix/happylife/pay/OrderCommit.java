/*
 * Shows the confirmation screen for a breakfast, service or goods order and submits it; the
 * ORDER_TYPE extra chooses which. onCreate fills the cost views from a different source for each
 * type: the breakfast order held by BreakfastActivity, the static orderList, or intent extras.
 * Each type stores its undiscounted total in allCostString. The happy-coin toggle, the coin dialog
 * and the coupon picker change only what the total view shows or what is forwarded, not
 * allCostString. Submitting places the order, then reloads the first unpaid order of that kind and
 * passes it to OrderPay through a static field, together with the chosen coupon.
 */
package com.lorritix.happylife.pay;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.app.SelectAddress;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.appointment.MyAppoModel;
import com.lorritix.happylife.appointment.SubmitOrderModel;
import com.lorritix.happylife.breakfast.BreakfastActivity;
import com.lorritix.happylife.breakfast.MyBreakfastOrder;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.net.model.Address;
import com.lorritix.happylife.net.model.AddressItem;
import com.lorritix.happylife.net.model.BreakfastOrder;
import com.lorritix.happylife.net.model.BreakfastOrderItem;
import com.lorritix.happylife.utils.DoubleTypeCaculator;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
import anson.togglebutton.ToggleButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OrderCommit extends Activity implements View.OnClickListener, ToggleButton.OnToggleChanged{
    private ImageView back,showGoodsList,breakfastListExapndedIcon;
    private TextView topBarTitle,orderCost,orderExpressCost,goodsNum,allCost,happyCoin,tvMyHappyCoinNum
            ,happyCoinOffset,useHappyCoinNum,userHappyCoinPrice,couponText;
    private RelativeLayout expandList,layoutGoodsAndServer,useCoupon;
    private LinearLayout myOrderList,useHappyCoinLayout;
    private boolean breakfastListExpanded = true,isUsedHappyCoin = false;
    private Button submitOrder;
    /**
     * Values of the ORDER_TYPE extra; when the extra is absent the screen runs as TYPE_BREAKFAST.
     */
    public static final int TYPE_BREAKFAST = 1,TYPE_SERVER = 2,TYPE_GOODS = 3;
    /**
     * myHappyCoin is the coin balance, set to 480 here and again in onCreate. canUseHappyCoin
     * stays 0 until the toggle is first switched on, and it caps what the coin dialog accepts.
     */
    private int orderType = 1,myHappyCoin = 480,canUseHappyCoin = 0;
    private ImageView goodsImage1,goodsImage2;
    /**
     * The sum of the breakfast prices, each multiplied by 1000; it is divided by 1000 again
     * whenever it is shown or totalled.
     */
    private Double breakfastCost = 0.0;
    private double breakfastExpressCost = 0;
    private float breakfastAllCost = 0;
    /**
     * The launching screen sets this before it starts TYPE_SERVER or TYPE_GOODS. Both read element
     * 0, so the list must not be empty for those types.
     */
    public static List<SubmitOrderModel> orderList;
    private BreakfastOrder order;
    private ToggleButton toggleButton;
    /**
     * The undiscounted total as text. Coin discounts are computed from it, so switching the toggle
     * off can put the plain total back.
     */
    private String allCostString;
    public static final String ORDER_TYPE = "ORDER_TYPE";
    private final int CODE_SUBMIT_ORDER = 1123;
    private AddressItem defaultAddressItem;
    private Address address;
    /**
     * Stays 0 until SelectCoupon returns, and becomes -1 if the result has no "id" extra.
     */
    private int couponId;
    public static final int REQUEST_CODE_SELECT_COUPON = 11231;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submit_order);
        topBarTitle = (TextView)findViewById(R.id.top_bar_title);
        topBarTitle.setText("确认订单");
        orderCost = (TextView)findViewById(R.id.order_cost);
        orderExpressCost = (TextView)findViewById(R.id.order_express_cost);
        allCost = (TextView)findViewById(R.id.all_cost);
        expandList = (RelativeLayout)findViewById(R.id.breakfast_expandance_action);
        myOrderList = (LinearLayout)findViewById(R.id.order_my_list);
        submitOrder = (Button)findViewById(R.id.submit_order);
        back = (ImageView)findViewById(R.id.top_bar_back);
        breakfastListExapndedIcon = (ImageView)findViewById(R.id.breakfast_expandance_icon);
        layoutGoodsAndServer = (RelativeLayout)findViewById(R.id.order_type_goods_server);
        goodsImage1 = (ImageView)findViewById(R.id.goods_1);
        goodsImage2 = (ImageView)findViewById(R.id.goods_2);
        showGoodsList = (ImageView)findViewById(R.id.show_goods_list);
        goodsNum = (TextView)findViewById(R.id.good_num);
        toggleButton = (ToggleButton)findViewById(R.id.toggle);
        useHappyCoinLayout = (LinearLayout)findViewById(R.id.happy_coin_layout);
        useHappyCoinNum = (TextView)findViewById(R.id.ed_happy_coin);
        userHappyCoinPrice = (TextView)findViewById(R.id.tv_happy_coin);
        tvMyHappyCoinNum = (TextView)findViewById(R.id.my_happy_coin_num);
        useCoupon = (RelativeLayout)findViewById(R.id.use_coupon);
        couponText = (TextView)findViewById(R.id.coupon);
        showGoodsList.setOnClickListener(this);
        expandList.setOnClickListener(this);
        submitOrder.setOnClickListener(this);
        back.setOnClickListener(this);
        toggleButton.setOnToggleChanged(this);
        useHappyCoinNum.setOnClickListener(this);
        useCoupon.setOnClickListener(this);

        myHappyCoin = 480;
        tvMyHappyCoinNum.setText("可用："+myHappyCoin);
        orderType = getIntent().getIntExtra(ORDER_TYPE,TYPE_BREAKFAST);
        //以下是根据不同的订单类型，进行不同的操作；
        switch (orderType){

            case TYPE_BREAKFAST:
                ((TextView)findViewById(R.id.ziti)).setText("自提");

                // The week list may hold null for days with nothing chosen; such days add neither
                // price nor fee.
                order = BreakfastActivity.getOrder();
                for (BreakfastOrderItem orderItem : order.getWeek()) {
                    if (orderItem != null) {
                        // Example: prices 8 and 10.5 give 8000 + 10500 = 18500, shown below as
                        // ￥18.5.
                        breakfastCost += Double.valueOf("" + orderItem.getPrice() * 1000);
                        if(order.getMention()!= null && !order.getMention().equals("")) {
                            // The fee is added once per non-null day, so three chosen days with
                            // mention "5" give 15.0. The mention text must therefore be numeric.
                            breakfastExpressCost += Double.valueOf(order.getMention());
                        }
                    }
                }
                orderCost.setText("￥" + breakfastCost / 1000);
                orderExpressCost.setText("￥" + breakfastExpressCost);
                // Example: 18500 / 1000 + 15.0 gives "33.5", and the coin logic uses this string
                // as its base.
                allCostString = ""+(breakfastCost / 1000 + breakfastExpressCost);
                allCost.setText("￥" + allCostString);
                setBreakfastListView();

                break;

            case TYPE_SERVER:
                expandList.setVisibility(View.GONE);
                myOrderList.setVisibility(View.GONE);
                layoutGoodsAndServer.setVisibility(View.VISIBLE);
                showGoodsList.setVisibility(View.INVISIBLE);
                // Only element 0 is used: its image, its num as the count, and its price as the
                // cost.
                Picasso.with(this).load(AppConfig.BASE_API + orderList.get(0).getImage()).into(goodsImage1);
                goodsNum.setText("共" + orderList.get(0).getNum() + "件");
                orderCost.setText("￥" + orderList.get(0).getPrice());
                float unitPrice = Float.valueOf(orderList.get(0).getPrice());
                // Example: price "12.5" with num 2 gives "25.0".
                allCostString = "" + unitPrice * orderList.get(0).getNum();
                allCost.setText("￥" + allCostString);

                break;

            case TYPE_GOODS:
                expandList.setVisibility(View.GONE);
                myOrderList.setVisibility(View.GONE);
                layoutGoodsAndServer.setVisibility(View.VISIBLE);
                showGoodsList.setVisibility(View.VISIBLE);
                Picasso.with(this).load(AppConfig.BASE_API+orderList.get(0).getImage()).into(goodsImage1);
                // The second image is loaded only when there are at least two entries.
                if(orderList.size()>1){
                    Picasso.with(this).load(AppConfig.BASE_API+orderList.get(1).getImage()).into(goodsImage2);
                }
                // For goods, the count and the total come from the "num" extra (default 1) and the
                // "allCost" extra, not from orderList.
                goodsNum.setText("共" + getIntent().getIntExtra("num",1) + "件");
                orderCost.setText("￥" + getIntent().getStringExtra("allCost"));
                allCostString = getIntent().getStringExtra("allCost");
                allCost.setText("￥" + allCostString);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.top_bar_back:
                finish();
                break;

            case R.id.submit_order:
                switch (orderType){
                        case TYPE_BREAKFAST:
                            BreakfastOrder sentOrder = new BreakfastOrder();

                            // The copies carry only price, type and week, so fields such as name
                            // and image URL stay out of the JSON.
                            List<BreakfastOrderItem> list = new ArrayList<BreakfastOrderItem>();
                            for(BreakfastOrderItem item : order.getWeek()){
                                // A day with no breakfast chosen is null and is not sent.
                                if (item == null) continue;
                                BreakfastOrderItem sentItem = new BreakfastOrderItem();
                                sentItem.setPrice(item.getPrice());
                                sentItem.setType(item.getType());
                                sentItem.setWeek(item.getWeek());
                                list.add(sentItem);
                            }
                            sentOrder.setWeek(list);

                            // Only the list is serialized, not the whole BreakfastOrder, and it is
                            // sent as a JSON string parameter.
                            String weekJson = new Gson().toJson(sentOrder.getWeek());
                            MyLog.d("SubmitOrder",weekJson);
                            MyLog.d("","string mention = "+order.getMention());

                            // 1 表示需要上门，0 表示自提
                            int mention = 1;
                            // Any value other than null, empty or exactly "0" counts as a visit;
                            // for example, "0.0" gives 1.
                            if(order.getMention() == null ||
                                    order.getMention().equals("") || order.getMention().equals("0")){
                                mention = 0;
                            }

                            MyLog.d("","boolean mention = "+mention);
                            // The response is checked only for its code. The new order's details
                            // are fetched by the second request.
                            HappyAdapter.getService().orderBreakfast(AppConfig.user.getUser_token(), 0, weekJson, mention, new Callback<BaseModel>() {
                                @Override
                                public void success(BaseModel order, Response response) {
                                    MyLog.d("SubmitOrder",order.getInfo());

                                    // Any other code, like any network failure, leaves the screen
                                    // unchanged and shows no message; the error is only printed.
                                    if(order.getCode().equals("200")) {
                                        // Requests page 1 of the "nopay" breakfast orders and
                                        // treats element 0 as the order just placed.
                                        HappyAdapter.getService().getMyBreakfastList(AppConfig.user.getUser_token(),
                                                "nopay", 1, new Callback<MyBreakfastOrder>() {
                                            @Override
                                            public void success(MyBreakfastOrder order, Response response) {

                                                // The order reaches OrderPay through this static
                                                // field rather than through the intent.
                                                OrderPay.breakfastOrderItem = order.getList().get(0);

                                                Intent intent = new Intent(OrderCommit.this,OrderPay.class);
                                                intent.putExtra(ORDER_TYPE, TYPE_BREAKFAST);
                                                // The coupon picked here is used at payment.
                                                intent.putExtra("couponId", couponId);
                                                intent.putExtra("couponName", couponText.getText().toString());
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                error.printStackTrace();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    error.printStackTrace();
                                }
                            });

                            break;

                        case TYPE_GOODS:
                            break;

                        case TYPE_SERVER:
                            // A null or empty token shows the login toast instead of booking.
                            if(AppConfig.user.getUser_token() != null && !AppConfig.user.getUser_token().equals("")){
                                // Books the service using the id and num of orderList element 0.
                                HappyAdapter.getService().orderService(AppConfig.user.getUser_token(),
                                        orderList.get(0).getId(),
                                        orderList.get(0).getNum(), new Callback<BaseModel>() {
                                    @Override
                                    public void success(BaseModel baseModel, Response response) {

                                        if(baseModel.getCode().equals("200")) {
                                            MyLog.d("","预定服务成功");
                                            /***
                                             *获取订单信息
                                             */
                                            HappyAdapter.getService().getMyAppointment(AppConfig.user.getUser_token(),
                                                    "nopay",
                                                    1, new Callback<MyAppoModel>() {
                                                @Override
                                                public void success(MyAppoModel myAppoModel, Response response) {

                                                    // A code other than "200" here stops the flow
                                                    // without a message.
                                                    if(myAppoModel.getCode().equals("200")){

                                                        // Element 0 of page 1 of the unpaid appointments is
                                                        // passed to OrderPay through a static field. The
                                                        // intent carries only the type.
                                                        OrderPay.serverOrderItem = myAppoModel.getList().get(0);
                                                        Intent intent = new Intent(OrderCommit.this,OrderPay.class);
                                                        intent.putExtra(ORDER_TYPE,TYPE_SERVER);
                                                        intent.putExtra("couponId", couponId);
                                                        intent.putExtra("couponName", couponText.getText().toString());
                                                        startActivity(intent);
                                                    }
                                                }

                                                @Override
                                                public void failure(RetrofitError error) {
                                                    error.printStackTrace();
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        error.printStackTrace();
                                    }
                                });
                            }else{
                                MyToast.showToast(this, "请先登录");
                            }
                            break;
                }

                break;

            case R.id.select_address:
                startActivityForResult(new Intent(this,SelectAddress.class),CODE_SUBMIT_ORDER);
                break;

            case R.id.show_goods_list:
                // Passes the whole orderList, including the entries beyond the two shown as
                // images.
                GoodsList.launch(this, orderList);
                break;

            case R.id.breakfast_expandance_action:
                // The list starts expanded, so the first tap collapses it. Each tap flips the flag
                // and shows or hides myOrderList with the matching icon.
                if(breakfastListExpanded){
                    breakfastListExpanded = false;
                    myOrderList.setVisibility(View.GONE);
                    breakfastListExapndedIcon.setImageResource(R.drawable.icon_expand_not);
                }else{
                    breakfastListExpanded = true;
                    myOrderList.setVisibility(View.VISIBLE);
                    breakfastListExapndedIcon.setImageResource(R.drawable.icon_expand);
                }
                break;

            case R.id.use_coupon:
                // The chosen coupon comes back through onActivityResult under
                // REQUEST_CODE_SELECT_COUPON.
                startActivityForResult(new Intent(this, SelectCoupon.class), REQUEST_CODE_SELECT_COUPON);
                break;

            /*
             *使用快乐币
             */
            case R.id.ed_happy_coin:
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.dialog_use_happycoin, null, false);
                final EditText et = (EditText)view.findViewById(R.id.happy_coin);
                final TextView tv = (TextView)view.findViewById(R.id.happy_coin_di);
                // The watcher caps input at canUseHappyCoin as it is when the dialog opens, which
                // is 0 until the toggle has been switched on. It writes the yuan value into tv.
                et.addTextChangedListener(new MyTextWatcher(tv,et,canUseHappyCoin));
                final MyDialog dialog = new MyDialog(this,"使用快乐币",view,
                        "确定","取消",null,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // tv holds "￥" followed by a value, so a length above 1 means a value is
                        // present, and substring(1) drops the sign. Example: total "51.0" with tv
                        // "￥30.0" shows 51.0 minus 30.0 through parseDecrease.
                        if(tv.getText().toString().trim().length() > 1) {
                            String price = tv.getText().toString().substring(1, tv.getText().toString().length());
                            allCost.setText("￥" + DoubleTypeCaculator.parseDecrease(Double.valueOf(allCostString), Double.valueOf(price)));
                            // The field below the toggle then shows the coin count typed in the
                            // dialog, and the price field shows its yuan value.
                            useHappyCoinNum.setText(et.getText().toString());
                            userHappyCoinPrice.setText("￥" + price);
                        }
                    }
                });

                dialog.show();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. Any non-null data replaces the coupon name and id, whatever
        // the result.
        if(requestCode == REQUEST_CODE_SELECT_COUPON){
            if(data != null) {
                couponText.setText(data.getStringExtra("name"));
                couponId = data.getIntExtra("id",-1);
            }
        }
    }

    private void setBreakfastListView(){
        // The ListView sits inside myOrderList, so collapsing myOrderList hides it too.
        ListView listView = (ListView)myOrderList.findViewById(R.id.my_order_list);
        listView.setAdapter(new ExpandBreakfastListAdapter());
    }

    /**
     * One row per entry of order.getWeek(), null days included; those rows show only their weekday
     * image.
     */
    public class ExpandBreakfastListAdapter extends BaseAdapter{

        /**
         * Five weekday images indexed by row position, so the week list may have at most five
         * entries.
         */
        int[] weekImages = new int[]{
                R.drawable.week_1,R.drawable.week_2,R.drawable.week_3,R.drawable.week_4,R.drawable.week_5};

        @Override
        public int getCount() {
            return order.getWeek().size();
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
            // A new row is inflated on each call; convertView is not reused.
            View view = LayoutInflater.from(OrderCommit.this).inflate(R.layout.breakfast_expand_list_item, null, false);
            ImageView weekImage = (ImageView)view.findViewById(R.id.week_img);

            ImageView breakfastImage = (ImageView)view.findViewById(R.id.breakfast_item_img);
            TextView breakfaseName = (TextView)view.findViewById(R.id.breakfast_item_name);
            TextView breakfastExpressCost = (TextView)view.findViewById(R.id.breakfast_item_express_cost);
            TextView breakfastCost = (TextView)view.findViewById(R.id.breakfast_item_day_cost);
            List<BreakfastOrderItem> item = order.getWeek();

            weekImage.setImageResource(weekImages[position]);

            if(item.get(position) != null) {
                breakfaseName.setText(item.get(position).getName());
                // Shows the raw mention string as the visit fee, the same value on every day.
                breakfastExpressCost.setText("上门费用：￥" + order.getMention());
                breakfastCost.setText("￥" + item.get(position).getPrice());
                Picasso.with(OrderCommit.this).load(item.get(position).getImageURL()).into(breakfastImage);
            }

            return view;
        }

    }

    /**
     *
     *开关切换
     */
    @Override
    public void onToggle(boolean on) {
        // myHappyCoin/10 is integer division, so 480 becomes 48 yuan. If 48 is at most the total,
        // the whole balance is used. Otherwise the coins are capped at the total times 10,
        // truncated: a total of 25.55 gives 255 coins.
        if(on){
            useHappyCoinLayout.setVisibility(View.VISIBLE);
            if(myHappyCoin/10 <= Double.valueOf(allCostString)){
                canUseHappyCoin = myHappyCoin;
            }else{
                canUseHappyCoin = (int)(Double.valueOf(allCostString)*10);
            }
            useHappyCoinNum.setText(""+canUseHappyCoin);
            // Ten coins make one yuan, so 255 coins show as ￥25.5. That text is then read back
            // without its first character to get the amount deducted from allCostString.
            userHappyCoinPrice.setText("￥"+Double.valueOf(useHappyCoinNum.getText().toString())/10);
            String price = userHappyCoinPrice.getText().toString().substring(1,
                    userHappyCoinPrice.getText().toString().length());
            allCost.setText("￥"+DoubleTypeCaculator.parseDecrease(Double.valueOf(allCostString),Double.valueOf(price)));
        }else{
            // Switching off hides the coin row and restores the undiscounted total text, dropping
            // any coin deduction from the display.
            useHappyCoinLayout.setVisibility(View.GONE);
            allCost.setText("￥"+allCostString);

        }
    }

    /**
     * Keeps a coin amount typed into editText at or below maxNum, and shows its yuan value, coins
     * divided by 10, in textView.
     */
    private class MyTextWatcher implements TextWatcher{
        public MyTextWatcher(TextView tv,EditText editText,double maxNum){
            textView = tv;
            this.maxNum = maxNum;
            this.editText = editText;
        }
        private EditText editText;
        private TextView textView;
        private double maxNum ;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field returns at once and leaves the shown value as it was.
            if(s.toString().equals("")){
                return;
            }
            // The text is parsed as an int. Example with maxNum 300: typing 450 shows ￥30.0 and
            // rewrites the field to 300. That setText calls this method again, and since 300 is
            // not above the cap it ends in the else branch, so there is no loop.
            if(Integer.valueOf(s.toString()) > (int)maxNum){
                textView.setText("￥" + maxNum / 10);
                editText.setText("" + (int)maxNum);
            }
            else{
                // Dividing by 10.0 keeps the tenths, so 45 coins show as ￥4.5.
                textView.setText("￥" + Integer.valueOf(s.toString()) / 10.0);
            }
        }
    }

    /**
     * A Gson model that adds only the order number; the code and info accessors used in the
     * callbacks come from BaseModel.
     */
    public class ModelOrderBreakfast extends BaseModel{

        @Expose
        @SerializedName("order_num")
        private String order_num;

        public String getOrder_num() {
            return order_num;
        }

        public void setOrder_num(String order_num) {
            this.order_num = order_num;
        }

    }
}
