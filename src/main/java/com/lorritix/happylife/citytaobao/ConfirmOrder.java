/*
 * Confirms an order for cart items handed over through launch. onCreate totals and lists the items
 * from the static map. Submit posts the token plus each item's cart id and count as form fields.
 * On code 200 it opens OrderPay with order type 3 and the returned order id and number; otherwise
 * it shows the server's message. The map is static state shared by launch, onCreate, the adapter
 * and the request, and it is cleared when the screen finishes.
 */
package com.lorritix.happylife.citytaobao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.net.model.BaseModel;
import com.lorritix.happylife.pay.OrderPay;
import com.lorritix.happylife.utils.DoubleTypeCaculator;
import com.lorritix.happylife.utils.MyToast;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfirmOrder extends Activity implements View.OnClickListener {

    private Button submit;
    private TextView allCost;
    private ListView listView;
    private RequestQueue requestQueue;
    /**
     * Set by launch and cleared in onStop once the screen finishes. onCreate reads it directly, so it
     * must be non-null when the activity is created.
     */
    private static HashMap<Integer, MyShoppingCart.GoodsItem> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_order);

        ((TextView) findViewById(R.id.top_bar_title)).setText("确认订单");
        ImageView back = (ImageView) findViewById(R.id.top_bar_back);

        allCost = (TextView) findViewById(R.id.all_cost);
        submit = (Button) findViewById(R.id.submit_order);
        listView = (ListView) findViewById(R.id.list);

        back.setOnClickListener(this);
        submit.setOnClickListener(this);

        // Sums every item's total price times its count, as the cart does. For example, 12.5 x 2
        // and 3.2 x 1 show as "￥28.2".
        Double allPrice = 0.0;
        Iterator<Integer> keys = map.keySet().iterator();
        while (keys.hasNext()) {
            int key = keys.next();
            // getTotalprice is a string parsed with Double.valueOf, so a non-numeric value throws
            // here. The DoubleTypeCaculator helpers do the multiply and the add.
            allPrice = DoubleTypeCaculator.parseAdd(allPrice, DoubleTypeCaculator.parseMultiple(Double.valueOf(map.get(key).getTotalprice()), (double) map.get(key).getNum()));
        }
        allCost.setText("￥" + allPrice);


        listView.setAdapter(new MyAdapter(map));

        // One Volley queue per screen, reused for every submit.
        requestQueue = Volley.newRequestQueue(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.submit_order:
                // Posts to confirmorder.shtml under BASE_API. The form body comes from getParams
                // below.
                StringRequest request = new StringRequest(Request.Method.POST, AppConfig.BASE_API + "/appapi/user_order/confirmorder.shtml", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response is parsed into Confirmorder; its code and info come from
                        // BaseModel.
                        Confirmorder confirmorder = new Gson().fromJson(response, Confirmorder.class);
                        if (confirmorder.getCode().equals("200")) {
                            Intent intent = new Intent(ConfirmOrder.this, OrderPay.class);
                            // OrderPay receives order type 3 along with the server's order id and
                            // order number.
                            intent.putExtra("ORDER_TYPE",3);
                            intent.putExtra("orderId",confirmorder.getOrderId());
                            intent.putExtra("orderNum",confirmorder.getOrderNum());
                            startActivity(intent);
                        } else {
                            MyToast.showToast(ConfirmOrder.this, confirmorder.getInfo());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors are only logged, and the user is shown nothing.
                        error.printStackTrace();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("token", AppConfig.user.getUser_token());
                        // Items are numbered 0, 1 and so on in the map's iteration order, not by
                        // key. For two items with cart ids 7 and 9 and counts 2 and 1, the fields
                        // are order[0][cartid]=7, order[0][num]=2, order[1][cartid]=9 and
                        // order[1][num]=1.
                        Set<Integer> set = map.keySet();
                        int i = 0;
                        for (int key : set) {
                            MyShoppingCart.GoodsItem item = map.get(key);
                            params.put("order[" + i + "][cartid]", item.getId() + "");
                            params.put("order[" + i + "][num]", item.getNum() + "");
                            i++;
                        }
                        return params;
                    }
                };
                requestQueue.add(request);
                requestQueue.start();
                break;
        }
    }


    /**
     * onCreate needs map to be set, so screens must open this one through launch rather than a
     * plain intent. The caller's map is kept by reference.
     */
    public static void launch(Context context, HashMap<Integer, MyShoppingCart.GoodsItem> map) {
        ConfirmOrder.map = map;
        context.startActivity(new Intent(context, ConfirmOrder.class));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the shared item map once the screen is left for good; a screen opened on top (OrderPay)
        // comes back to the same items.
        if (isFinishing()) map = null;
    }

    /**
     * Copies the map's values into goodsList in key-iteration order when constructed; getView
     * reads from that list.
     */
    private class MyAdapter extends BaseAdapter {

        private List<MyShoppingCart.GoodsItem> goodsList = new ArrayList<>();

        public MyAdapter(HashMap<Integer, MyShoppingCart.GoodsItem> map) {
            Iterator<Integer> keys = map.keySet().iterator();
            while (keys.hasNext()) {
                int key = keys.next();
                goodsList.add(map.get(key));
            }
        }

        @Override
        public int getCount() {
            // The count comes from the static map rather than goodsList, so once onStop clears map
            // the adapter reports zero rows.
            return map == null ? 0 : map.size();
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
            // Inflates a new row on every call; convertView is not reused.
            View view = LayoutInflater.from(ConfirmOrder.this).inflate(R.layout.goods_list_item, null, false);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView price = (TextView) view.findViewById(R.id.price);
            TextView num = (TextView) view.findViewById(R.id.num);
            MyShoppingCart.GoodsItem item = goodsList.get(position);
            Picasso.with(ConfirmOrder.this).load(AppConfig.BASE_API + item.getImages()).into(image);
            name.setText(item.getName());
            // Shows the item's total price; the count appears separately as X followed by the
            // number.
            price.setText("￥" + item.getTotalprice());
            num.setText("X" + item.getNum());
            return view;
        }
    }

    /**
     * Gson target for the confirm response, adding orderNum, orderId and type to BaseModel's
     * fields.
     */
    private class Confirmorder extends BaseModel {
        @Expose
        @SerializedName("orderNum")
        private String orderNum;

        public int getOrderId() {
            return orderId;
        }

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

        public String getOrderNum() {
            return orderNum;
        }

        public void setOrderNum(String orderNum) {
            this.orderNum = orderNum;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Expose
        @SerializedName("orderId")
        private int orderId;
        @Expose
        @SerializedName("type")
        private String type;
    }
}
