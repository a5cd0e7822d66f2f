/*
 * Turns an AppointmentMainManModel's item list into appointment_item rows showing name, sales
 * count, a logo loaded by Picasso, a star rating and distance. Tapping a row opens
 * ShopDetailActivity for that item's id, while the layout's booking button stays hidden.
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
import com.lorritix.happylife.happymall.ShopDetailActivity;
import com.squareup.picasso.Picasso;

public class AppointmentMainManAdapter extends BaseAdapter {
	
	/**
	 * Each adapter keeps the model it was built with.
	 */
	private AppointmentMainManModel model;
	private Context context;
	
	public AppointmentMainManAdapter(Context context,AppointmentMainManModel model){
		this.model=model;
		this.context=context;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are drawn instead of the call failing.
		return model.getList()==null ? 0 : model.getList().size();
	}

	@Override
	public AppointmentMainManModel.AppointmentItem getItem(int position) {
		return model.getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppointmentMainManModel.AppointmentItem item=model.getList().get(position);
		
		// A new row is inflated on every call; convertView is not reused.
		View view= LayoutInflater.from(context).inflate(R.layout.appointment_item, null, false);
		
		ImageView image=(ImageView)view.findViewById(R.id.appo_image);
		TextView  name=(TextView)view.findViewById(R.id.appo_name);
		TextView  fraction=(TextView)view.findViewById(R.id.appo_fraction);
		String stars="";
		// One star per point of service score, so 3 gives ★★★, and zero or less gives an empty
		// string.
		for(int i=0;i<item.getFraction_service();i++)stars+="★";
		Button appo=(Button)view.findViewById(R.id.appo_appo);
		TextView  distance=(TextView)view.findViewById(R.id.appo_distance);
		TextView  appo_sales=(TextView)view.findViewById(R.id.appo_sales);
		
		name.setText(item.getName());
		appo_sales.setText("销量："+item.sales);
		
		// Logo paths are joined onto AppConfig.BASE_API to form the URL.
		Picasso.with(context).load(AppConfig.BASE_API+item.getLogo()).into(image);
		fraction.setText(stars);
		distance.setText(item.getDistance());
		appo.setVisibility(View.GONE);
		
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShopDetailActivity.class);
				intent.putExtra("id", item.getId());
				context.startActivity(intent);
			}
		});
		
		return view;
	}

	public AppointmentMainManModel getModel() {
		return model;
	}
}
