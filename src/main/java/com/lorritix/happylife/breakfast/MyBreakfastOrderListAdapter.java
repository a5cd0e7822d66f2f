/*
 * Renders one row per breakfast order from the model a fragment passes in, and each row nests an
 * ExpandBreakfastListAdapter for that order's dishes. Rows show number, creation time, totals and
 * the delivery address looked up in AppConfig's cached addresses. The pay and cancel buttons share
 * one click listener. Pay opens PayBreakfast for the order. Cancel asks for confirmation, calls
 * the remove service and on success drops the order from the list that the fragment also appends
 * pages to.
 */
package com.lorritix.happylife.breakfast;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.net.model.AddressItem;
import com.lorritix.happylife.pay.PayBreakfast;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyListView;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.TimeConvert;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyBreakfastOrderListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The fragments read this back through getModel and append later pages into its list, so this
     * object's list is what the rows show.
     */
    private MyBreakfastOrder order;
    private String tab;
    private Handler handler;
    public MyBreakfastOrderListAdapter(Context context, MyBreakfastOrder order, String tab, Handler handler) {
        this.order = order;
        this.context = context;
        this.tab = tab;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return order.getList() == null ? 0 : order.getList().size();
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
        // Each call builds a new row and a new nested adapter, so nothing carries over from a
        // recycled view.
        convertView = LayoutInflater.from(context).inflate(R.layout.my_breakfast_order_list_item, null, false);
        TextView orderNum = (TextView) convertView.findViewById(R.id.order_num);
        TextView address = (TextView) convertView.findViewById(R.id.address);
        TextView orderTime = (TextView) convertView.findViewById(R.id.order_create_time);
        TextView orderPrice = (TextView) convertView.findViewById(R.id.order_item_price);
        TextView expressPrice = (TextView) convertView.findViewById(R.id.order_item_express_price);
        ImageView cancel = (ImageView)convertView.findViewById(R.id.button_cancel);
        Button pay = (Button) convertView.findViewById(R.id.button_pay);
        MyBreakfastOrder.MyBreakfastOrderItem item = order.getList().get(position);
        // Only status 1 keeps both buttons visible; any other status hides them.
        if (item.getStatus() != 1) {
            cancel.setVisibility(View.INVISIBLE);
            pay.setVisibility(View.INVISIBLE);
        }
        MyClickListener listener = new MyClickListener(convertView, position, item);
        MyListView detailList = (MyListView) convertView.findViewById(R.id.my_order_list);
        ExpandBreakfastListAdapter expandListAdapter = new ExpandBreakfastListAdapter(context, item, order.getWeekday());
        detailList.setAdapter(expandListAdapter);

        orderNum.setText("订 单 号："+item.getOrder_num());
        // Creation time arrives as a string and Integer.valueOf throws NumberFormatException if it
        // is not a plain integer.
        orderTime.setText("创建时间：" + TimeConvert.timestampToString(Integer.valueOf(item.getCreate_time())));
        orderPrice.setText("￥" + item.getTotalprice());
        expressPrice.setText("￥-" + item.getExpress());

        cancel.setOnClickListener(listener);
        pay.setOnClickListener(listener);

        // && binds tighter than ||, so pay is hidden for every order on the "pay" tab and on the
        // "all" tab only when the pay flag is 1; on "nopay" this line hides nothing.
        if (tab.equals("pay") || tab.equals("all") && item.getPay() == 1) {
            pay.setVisibility(View.INVISIBLE);
        }
        // Without cached addresses the row returns with the address text as the layout sets it;
        // the buttons are already wired above.
        if (AppConfig.address == null || AppConfig.address.getList() == null) {
            return convertView;
        }
        // Each address whose id equals the order's addr_id rewrites the text, so among duplicates
        // the last wins; a null province, city or district becomes empty, while the street part is
        // appended as is.
        for (AddressItem addr : AppConfig.address.getList()) {
            if (item.getAddr_id() != addr.getId()) {
                continue;
            }
            address.setText((addr.getProvince() == null ? "" : addr.getProvince())
                          + (addr.getCity() == null ? "" : addr.getCity())
                          + (addr.getDistrict() == null ? "" : addr.getDistrict())
                          + addr.getAddr());
        }
        return convertView;
    }

    private class MyClickListener implements View.OnClickListener {
        private ListView listView;
        private LinearLayout myOrderList;
        private MyBreakfastOrder.MyBreakfastOrderItem item;
        private View convertView;
        private int position;
        public MyClickListener(View convertView, int position, MyBreakfastOrder.MyBreakfastOrderItem item) {
            this.convertView = convertView;
            this.position = position;
            this.item = item;
            listView = (ListView) convertView.findViewById(R.id.my_order_list);
        }
        @Override
        public void onClick(View v) {
            // Both buttons share this listener, so the view id picks the action.
            switch (v.getId()) {
            case R.id.button_pay:
                Intent intent = new Intent(context, PayBreakfast.class);
                // The id is passed as a string extra, next to the order number.
                intent.putExtra("orderId", item.getId() + "");
                intent.putExtra("orderNum", item.getOrder_num());
                context.startActivity(intent);
                break;
            case R.id.button_cancel:
                MyDialog md = new MyDialog(context, "", "确认删除订单？", "否", "是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs from the listener handed to MyDialog; the server's info is toasted
                        // whatever the code, and a failed call only prints the stack trace and
                        // leaves the list as it was.
                        HappyAdapter.getService().removeBreakfastOrder(AppConfig.user.getUser_token(), item.getId(), new Callback<BaseModel>() {
                            @Override
                            public void success(BaseModel baseModel, Response response) {
                                MyToast.showToast(context, baseModel.getInfo());
                                if (baseModel.getCode().equals("200")) {
                                    // Removes this order itself: rows may have shifted since the
                                    // position was captured at bind time.
                                    order.getList().remove(item);
                                    notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                error.printStackTrace();
                            }
                        });
                    }
                }, null);
                md.show();
                break;
            }
        }
    }

    public void setOrder(MyBreakfastOrder order) {
        this.order = order;
    }

    public MyBreakfastOrder getModel() {
        return order;
    }
}
