/*
 * Draws each item of one TaobaoListModel as a row showing name, description, address and an image
 * that Picasso loads from AppConfig.BASE_API plus the item's image path. Tapping a row opens
 * ShopDetailActivity with the item's id. The activity keeps this same model and appends later
 * pages to its list through getModel before calling notifyDataSetChanged, so getCount reads the
 * list size again on every call.
 */
package com.lorritix.happylife.citytaobao;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.happymall.ShopDetailActivity;
import com.lorritix.happylife.utils.MyLog;
import com.squareup.picasso.Picasso;

public class TaobaoListAdapter extends BaseAdapter{
	private TaobaoListModel model;
	private Context context;
	
	public TaobaoListAdapter(Context context, TaobaoListModel model) {
		this.model = model;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return model.getList()==null?0:model.getList().size();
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
		// A fresh row is inflated on every call; convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.taobao_list_item, null, false);
		TextView tvName = (TextView) view.findViewById(R.id.name);
		TextView tvDesc = (TextView) view.findViewById(R.id.description);
		ImageView img = (ImageView) view.findViewById(R.id.image);
		TextView tvAddress = (TextView) view.findViewById(R.id.address);
		final TaobaoListModel.TaobaoListItem item = model.getList().get(position);
		// Name, desc and addr must be non-null, because trim() is called on each of them.
		tvName.setText(item.getName().trim());
		tvDesc.setText(item.getDesc().trim());
		tvAddress.setText(item.getAddr().trim());
		// The image URL is the plain concatenation of BASE_API and the item's image path.
		Picasso.with(context).load(AppConfig.BASE_API+item.getImages()).into(img);
		
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clicked) {
				MyLog.d("TaobaoListAdapter", "Item onClick");
				Intent intent = new Intent(context, ShopDetailActivity.class);
				// The detail screen receives the item id under the extra key "id".
				intent.putExtra("id", item.getId());
				context.startActivity(intent);
			}
		});
		return view;
	}

	public TaobaoListModel getModel() {
		return model;
	}
	
}
