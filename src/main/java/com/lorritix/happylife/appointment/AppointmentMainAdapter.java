/*
 * Fills list rows from the item list of an AppointmentMainModel in one of two modes chosen at
 * construction. With isShowProject set, a row shows name, aliases, distance, a yuan-prefixed price
 * and an image, plus a booking button. Otherwise it shows name, logo and verification status, and
 * the button is hidden. Booking first checks for a logged-in token and then chains two calls:
 * orderService for the item, then getMyAppointment for unpaid entries. The first returned entry
 * goes to OrderPay through its static serverOrderItem field before OrderPay is started.
 */
package com.lorritix.happylife.appointment;

import android.content.Context;
import android.content.Intent;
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
import com.lorritix.happylife.pay.OrderPay;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AppointmentMainAdapter extends BaseAdapter {
    /**
     * Fixed for the adapter's lifetime; it selects which item fields are shown and whether booking
     * is offered.
     */
    private boolean isShowProject;
    private AppointmentMainModel model;
    private Context context;

    public AppointmentMainAdapter(Context context, AppointmentMainModel model, boolean isShowProject) {
        this.isShowProject = isShowProject;
        this.model = model;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing on
        // size().
        return model.getList() == null ? 0 : model.getList().size();
    }

    @Override
    public AppointmentMainModel.AppointmentItem getItem(int i) {
        return model.getList().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on each call, so the incoming view argument is replaced.
        view = LayoutInflater.from(context).inflate(R.layout.appointment_item, null, false);
        ImageView image = (ImageView) view.findViewById(R.id.appo_image);
        TextView name = (TextView) view.findViewById(R.id.appo_name);
        TextView description = (TextView) view.findViewById(R.id.appo_description);
        TextView distance = (TextView) view.findViewById(R.id.appo_distance);
        TextView price = (TextView) view.findViewById(R.id.appo_price);
        Button appo = (Button) view.findViewById(R.id.appo_appo);

        if (isShowProject) {
            final AppointmentMainModel.AppointmentItem item = model.getList().get(i);
            name.setText(item.getName());
            description.setText(item.getAliases());
            distance.setText(item.getDistance());
            // Price is concatenated after the yuan sign, so a price of 30 shows as "￥30".
            price.setText("￥" + item.getPrice());
            // Image paths are appended directly to BASE_API; a path "/img/a.jpg" loads BASE_API
            // followed by "/img/a.jpg".
            Picasso.with(context).load(AppConfig.BASE_API + item.getImages()).into(image);
            appo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyLog.d("", "预约,ID = " + item.getId());
                    // Booking needs a non-empty user token; a missing user, a null token or "" all
                    // stop here with a login prompt.
                    if (AppConfig.user == null || AppConfig.user.getUser_token() == null || AppConfig.user.getUser_token().equals("")) {
                        MyToast.showToast(context,"请先登录");
                        return;
                    }
                    // Books this item's id with the fixed argument 1. Only a "200" code continues
                    // the chain; other codes and failures show nothing to the user.
                    HappyAdapter.getService().orderService(AppConfig.user.getUser_token(), item.getId(), 1, new Callback<BaseModel>() {
                        @Override
                        public void success(BaseModel baseModel, Response response) {
                            if (baseModel.getCode().equals("200")) {
                                MyLog.d("", "预定服务成功");
                                // After a successful booking, asks for page 1 of the "nopay"
                                // appointments to find the order to pay for.
                                HappyAdapter.getService().getMyAppointment(AppConfig.user.getUser_token(), "nopay", 1, new Callback<MyAppoModel>() {
                                    @Override
                                    public void success(MyAppoModel myAppoModel, Response response) {
                                        if(myAppoModel.getCode().equals("200")){
                                            // Takes element 0 of the returned list as the order to
                                            // pay. The item is handed over through a static field,
                                            // not through the intent.
                                            OrderPay.serverOrderItem = myAppoModel.getList().get(0);
                                            Intent intent = new Intent(context, OrderPay.class);
                                            // ORDER_TYPE 2 tells OrderPay that the static
                                            // serverOrderItem is the order to use.
                                            intent.putExtra("ORDER_TYPE", 2);
                                            context.startActivity(intent);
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
                }
            });
        } else {
            AppointmentMainModel.AppointmentItem item = model.getList().get(i);
            name.setText(item.getName());
            Picasso.with(context).load(AppConfig.BASE_API + item.getLogo()).into(image);
            // In this mode the distance view shows verification instead: -1 gives "未认证", and any
            // other value, such as 0 or 1, gives "已认证".
            distance.setText(item.getVerify() == -1 ? "未认证" : "已认证");
            // GONE rather than INVISIBLE, so the hidden button takes no space in the row.
            appo.setVisibility(View.GONE);
        }

        return view;
    }

    public AppointmentMainModel getModel() {
        return model;
    }
}
