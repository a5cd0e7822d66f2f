/*
 * Turns the model's cates list into appointment_item rows with name, price and an icon. The row's
 * book button places an order through orderService. On code 200 it fetches the first page of
 * "nopay" appointments, stores its first entry in PayService.serverOrderItem and starts
 * PayService. Tapping elsewhere on the row opens GoodsAndServiceDetail in service mode.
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
import com.lorritix.happylife.pay.PayService;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.util.LogUtils;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AppointmentMainProjectAdapter extends BaseAdapter {
	private AppointmentMainProjectModel model;
	private Context context;
	
	public AppointmentMainProjectAdapter(Context context,
			AppointmentMainProjectModel model) {
		this.model = model;
		this.context=context;
	}

	@Override
	public int getCount() {
		// A null cates list counts as empty, giving zero rows.
		return model.getCates()==null ? 0 : model.getCates().size();
	}

	@Override
	public AppointmentMainProjectModel.Item getItem(int position) {
		return model.getCates().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=LayoutInflater.from(context).inflate(R.layout.appointment_item, null, false);
		ImageView image=(ImageView)view.findViewById(R.id.appo_image);
		TextView  name=(TextView)view.findViewById(R.id.appo_name);
		TextView  description=(TextView)view.findViewById(R.id.appo_description);
		TextView  price=(TextView)view.findViewById(R.id.appo_price);
		Button appo=(Button)view.findViewById(R.id.appo_appo);
		
		final AppointmentMainProjectModel.Item item=model.getCates().get(position);
		name.setText(item.getName());
		// The description view is filled with the item name as well.
		description.setText(item.getName());
		// Price gets a ￥ prefix, so 30 becomes ￥30.
		price.setText("￥"+item.getPrice());
		Picasso.with(context).load(AppConfig.BASE_API+item.getIcon()).into(image);
		
		
		appo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.d("预约 id = "+item.getId()+"");
				
				// A null or empty token stops here with a login toast, and no request is sent.
				if (AppConfig.user.getUser_token() == null || AppConfig.user.getUser_token().equals("")) {
					MyToast.showToast(context, "请先登录");
				} else {
				
				// Sends the item id and a fixed 1. A code other than 200 is dropped without a
				// message, and network errors are only printed.
				HappyAdapter.getService().orderService(AppConfig.user.getUser_token(), item.getId(), 1, new Callback<BaseModel>() {
					
					@Override
					public void success(BaseModel baseModel, Response arg1) {
						if (baseModel.getCode().equals("200")) {
							MyLog.d("", "预定服务成功");
							// Fetch the newest unpaid order and open the payment screen for it
							HappyAdapter.getService().getMyAppointment(AppConfig.user.getUser_token(), "nopay", 1, new Callback<MyAppoModel>() {

								@Override
								public void success(MyAppoModel model, Response arg1) {
									if (model.getCode().equals("200")) {
										// The order is handed over through this static field,
										// which is set before PayService is started.
										PayService.serverOrderItem = model.getList().get(0);
										context.startActivity(new Intent(context, PayService.class));
									} else {
										// Any other code shows the server's info text.
										MyToast.showToast(context, model.getInfo());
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
			}
		});
		
		
		// A tap on the row, as opposed to the book button, opens the detail screen with
		// TYPE_SERVICE.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,GoodsAndServiceDetail.class);
				intent.putExtra("id",item.getId());
				intent.putExtra("TYPE",GoodsAndServiceDetail.TYPE_SERVICE);
				context.startActivity(intent);
			}
		});
		return view;
	}
	public AppointmentMainProjectModel getModel() {
		return model;
	}
}
