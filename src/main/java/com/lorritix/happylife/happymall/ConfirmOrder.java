/*
 * Shows the shopping-cart items chosen for checkout with their combined price, and submits them as
 * an order. launch stores the selection in the static map before starting the activity; onCreate,
 * the adapter and the request parameters all read from that map, and onStop clears it once the
 * activity is finishing. Submitting posts the user token and one cartid/num pair per item with
 * Volley. A "200" reply opens PayMall with the returned order id and number, and any other reply
 * shows the server's info text in a toast.
 */
package com.lorritix.happylife.happymall;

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
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.pay.PayMall;
import com.lorritix.happylife.utils.DoubleTypeCaculator;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfirmOrder extends BaseActivity {

    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.list)
    private ListView listView;
    @ViewInject(R.id.all_cost)
    private TextView allCost;
    @ViewInject(R.id.submit_order)
    private Button submit;

    private RequestQueue requestQueue;
    /**
     * Static so that launch can hand the selection over before the activity exists. It must be set
     * through launch before onCreate runs, and it is null again after the activity finishes.
     */
    private static HashMap<Integer, MyShoppingCart.GoodsItem> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_order);
        ViewUtils.inject(this);
        title.setText("确认订单");
        // Each item's totalprice multiplied by its num is added to the running total through
        // DoubleTypeCaculator. The result is shown with Double's default string form after "￥".
        Double allPrice = 0d;
        for (Integer key : map.keySet()) {
            allPrice = DoubleTypeCaculator
                    .parseAdd(
                            allPrice,
                            DoubleTypeCaculator.parseMultiple(Double.valueOf(map.get(key).getTotalprice()),
                                    (double) map.get(key).getNum()));
        }
        allCost.setText("￥" + allPrice);
        listView.setAdapter(new MyAdapter(map));
        // One queue per activity instance, used only by the submit button.
        requestQueue = Volley.newRequestQueue(this);
    }

    @OnClick({R.id.submit_order, R.id.top_bar_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.submit_order:
                StringRequest confirmOrder = new StringRequest(
                        Request.Method.POST,
                        AppConfig.BASE_API + "/appapi/user_order/confirmorder.shtml",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                // The reply body is parsed into Confirmorder. Its code and info
                                // come from BaseModel, and orderId and orderNum are passed on to
                                // PayMall.
                                Confirmorder confirmorder = new Gson().fromJson(s, Confirmorder.class);
                                if (confirmorder.getCode().equals("200")) {
                                    Intent intent = new Intent(ConfirmOrder.this, PayMall.class);
                                    intent.putExtra("orderId", confirmorder.getOrderId());
                                    intent.putExtra("orderNum", confirmorder.getOrderNum());
                                    startActivity(intent);
                                } else MyToast.showToast(ConfirmOrder.this, confirmorder.getInfo());
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                volleyError.printStackTrace();
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("token", AppConfig.user.getUser_token());
                        int i = 0;
                        for (Integer key : map.keySet()) {
                            MyShoppingCart.GoodsItem item = map.get(key);
                            params.put("order["+i+"][cartid]", ""+item.getId());
                            params.put("order["+i+"][num]", ""+item.getNum());
                            i++;
                        }
                        return params;
                    }
                };
                requestQueue.add(confirmOrder);
                requestQueue.start();
                break;
        }
    }

    /**
     * Rows are listed in the same HashMap iteration order that numbers the submitted order
     * entries.
     */
    private class MyAdapter extends BaseAdapter {

        /**
         * The map's values are copied into a list so rows can be looked up by position.
         */
        private List<MyShoppingCart.GoodsItem> goodsList = new ArrayList<>();

        public MyAdapter(HashMap<Integer, MyShoppingCart.GoodsItem> map) {
            for (Integer key : map.keySet()) {
                goodsList.add(map.get(key));
            }
        }

        @Override
        public int getCount() {
            return map == null ? 0 : map.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated for every position, and the passed view is not reused.
            View v = LayoutInflater.from(ConfirmOrder.this).inflate(
                    R.layout.goods_list_item, null, false);
            ImageView image = (ImageView)v.findViewById(R.id.image);
            TextView name = (TextView)v.findViewById(R.id.name);
            TextView price = (TextView)v.findViewById(R.id.price);
            TextView num = (TextView)v.findViewById(R.id.num);
            MyShoppingCart.GoodsItem item = goodsList.get(i);
            Picasso.with(ConfirmOrder.this).load(AppConfig.BASE_API + item.getImages()).into(image);
            name.setText(item.getName());
            // Shows each item's totalprice next to its count "X" + num. The total at the top
            // multiplies the two.
            price.setText("￥" + item.getTotalprice());
            num.setText("X" + item.getNum());
            return v;
        }

    }

    /**
     * Gson target for the confirm-order reply, which adds orderId, orderNum and type to
     * BaseModel's fields.
     */
    private class Confirmorder extends BaseModel {
        @SerializedName("orderId")
        @Expose
        private int orderId;
        @SerializedName("orderNum")
        @Expose
        private String orderNum;
        @SerializedName("type")
        @Expose
        private String type;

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

    }

    /**
     * The required way to open this screen. It stores the caller's map reference in the static
     * field and then starts the activity.
     */
    public static void launch(Context context, HashMap<Integer, MyShoppingCart.GoodsItem> map) {
        ConfirmOrder.map = map;
        context.startActivity(new Intent(context, ConfirmOrder.class));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared only when finishing. Stopping because PayMall was opened keeps map, so this
        // screen still has its data when the user returns to it.
        if (isFinishing()) map = null;
    }
}
