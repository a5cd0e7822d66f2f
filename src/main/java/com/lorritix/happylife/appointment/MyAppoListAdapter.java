/*
 * Builds one row per appointment order of a tab and routes the row actions. getView fills each row
 * from the model's list. It attaches a MyClickListener to the delete icon and the pay button, plus
 * a row click that opens MyAppoDetail. The delete icon asks for confirmation, then deletes the
 * order on the "pay" tab or cancels it on any other tab. The pay button hands the item to
 * PayService through a static field before starting it.
 */
package com.lorritix.happylife.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.pay.PayService;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyToast;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lists one tab's appointment orders. After a delete or cancel, the owning fragment's handler
 * removes the row when it receives message 1112 with the row's item in obj.
 */
public class MyAppoListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Shared with the owning fragment, which appends to and removes from its list and then calls
     * notifyDataSetChanged. The adapter reads the list again on every getCount and getView.
     */
    private MyAppoModel myAppoModel;
    private Handler handler;
    /**
     * Compared with "pay": that tab hides the pay button and deletes orders instead of cancelling
     * them. Any other value cancels.
     */
    private String tab;

    public MyAppoListAdapter(Context context, MyAppoModel model, String tab, Handler handler) {
        myAppoModel = model;
        this.context = context;
        this.handler = handler;
        this.tab = tab;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a row in that case.
        return myAppoModel.getList() == null ? 0 : myAppoModel.getList().size();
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the passed-in view is not used. Each row's
        // visibility, text and listeners therefore start from the layout's defaults.
        view = LayoutInflater.from(context).inflate(R.layout.my_appo_list_item, null, false);
        TextView shopName = (TextView) view.findViewById(R.id.shop_name);
        ImageView appoImage = (ImageView) view.findViewById(R.id.appo_image);
        TextView appoPrice = (TextView) view.findViewById(R.id.appo_price);
        TextView appoName = (TextView) view.findViewById(R.id.appo_name);


        ImageView cancel = (ImageView) view.findViewById(R.id.appo_delete);
        Button pay = (Button) view.findViewById(R.id.button_pay);

        final MyAppoItem item = myAppoModel.getList().get(i);
        if (tab.equals("pay")) {
            // INVISIBLE keeps the button's space in the row, unlike GONE.
            pay.setVisibility(View.INVISIBLE);
        }

        MyClickListener listener = new MyClickListener(i);
        cancel.setOnClickListener(listener);
        pay.setOnClickListener(listener);

        if (item.getStatus() == -2) {
            // This comes after setOnClickListener, which makes the view clickable again; in the
            // reverse order the cancelled row's button would still respond. Rows with status -2
            // also lose the delete icon.
            pay.setClickable(false);
            pay.setText("已取消");
            cancel.setVisibility(View.GONE);
        }
        shopName.setText(item.getShop_name());
        appoPrice.setText("￥" + item.getTotalprice());
        appoName.setText(item.getName());
        // images is appended to BASE_API as it stands, not indexed as it is in MyAppoDetail.
        Picasso.with(context).load(AppConfig.BASE_API + item.getImages()).into(appoImage);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MyAppoDetail.class);
                // These keys match the extras MyAppoDetail reads in onCreate.
                intent.putExtra("orderId", item.getId());
                intent.putExtra("orderNum", item.getOrder_num());
                context.startActivity(intent);
            }
        });
        return view;
    }

    public MyAppoModel getMyAppoModel() {
        return myAppoModel;
    }

    public class MyClickListener implements View.OnClickListener {
        MyAppoItem item;
        int position;

        public MyClickListener(int i) {
            // The item is taken when the row is built, so a later click acts on that object. The
            // fragment's handler removes the row by the same object.
            item = myAppoModel.getList().get(i);
            position = i;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.appo_delete:
                    // Nothing is sent to the server until the listener passed to MyDialog runs.
                    if (tab.equals("pay"))
                        new MyDialog(context, "", "删除订单记录后将不能恢复，是否继续？",
                                "否", "是", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                HappyAdapter.getService().deleteMyAppo(
                                        AppConfig.user.getUser_token(),
                                        item.getId(), new Callback<BaseModel>() {
                                            @Override
                                            public void success(BaseModel baseModel, Response response) {
                                                if (baseModel.getCode().equals("200")) {
                                                    Message message = new Message();
                                                    // 1112 tells the fragment's handler to drop this
                                                    // item's row.
                                                    message.what = 1112;
                                                    message.obj = item;
                                                    handler.sendMessage(message);
                                                }
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                error.printStackTrace();
                                            }
                                        });
                            }
                        }, null).show();
                    else new MyDialog(context, "", "是否取消订单？",
                            "否", "是", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HappyAdapter.getService().cancelMyAppo(
                                    AppConfig.user.getUser_token(),
                                    item.getId(), new Callback<BaseModel>() {
                                        @Override
                                        public void success(BaseModel baseModel, Response response) {
                                            // The server's info text is shown whatever the code;
                                            // only "200" removes the row.
                                            MyToast.showToast(context, baseModel.getInfo());
                                            if (baseModel.getCode().equals("200")) {
                                                Message message = new Message();
                                                message.what = 1112;
                                                message.obj = item;
                                                handler.sendMessage(message);
                                            }
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            error.printStackTrace();
                                        }
                                    });
                        }
                    }, null).show();
                    break;
                case R.id.button_pay:
                    // The order is handed over through this static field. It is set before
                    // startActivity so it is in place when PayService starts.
                    PayService.serverOrderItem = item;
                    Intent intent = new Intent(context, PayService.class);
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
