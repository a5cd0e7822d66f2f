/*
 * Binds the item list of a MyService.ServiceManagerModel to rows built from the store_service_item
 * layout, filling in each service's image, name, price, sales count and creation time. The tab
 * string, fixed when the adapter is built, decides which status a row's button requests: "up"
 * sends "down", and any other value sends "up". When the server answers with code "200", the item
 * is removed from the shared model list and the adapter redraws, so the owner holding the same
 * model through getModel sees the shorter list.
 */
package com.lorritix.happylife.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.store.ui.MyService;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.TimeConvert;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ServiceAdapter extends BaseAdapter {

	private MyService.ServiceManagerModel model;
	private Context context;
	/**
	 * Compared with equals in getView, so it must not be null; "" or any value other than "up"
	 * takes the second branch.
	 */
	private String tab = "";
	
	public ServiceAdapter(Context context, MyService.ServiceManagerModel model,
			String tab) {
		this.context = context;
		this.model = model;
		this.tab = tab;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, but getItem, getItemId and getView read the list
		// directly and rely on it being non-null with a valid position.
		return model.getList() == null ? 0 : model.getList().size();
	}

	@Override
	public MyService.ServiceManagerModel.ServiceItem getItem(int position) {
		return model.getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return model.getList().get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so the listeners bound
		// below always capture this call's item.
		View view = LayoutInflater.from(context).inflate(R.layout.store_service_item, parent, false);
		
		ImageView image = (ImageView) view.findViewById(R.id.image);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView price = (TextView) view.findViewById(R.id.price);
		TextView sale = (TextView) view.findViewById(R.id.sale);
		TextView time = (TextView) view.findViewById(R.id.time);
		TextView down = (TextView) view.findViewById(R.id.down);
		TextView delete = (TextView) view.findViewById(R.id.delete);
		
		final MyService.ServiceManagerModel.ServiceItem item = model.getList().get(position);
		
		// The item's image path is appended to AppConfig.BASE_API, so it is expected to be
		// relative to that base.
		Picasso.with(context).load(AppConfig.BASE_API + item.getImage()).into(image);
		name.setText(item.getName());
		price.setText(item.getPrice());
		sale.setText("销量：" + item.getSales());
		// create_time is parsed as an int seconds-style value; a non-numeric string or one outside
		// the int range throws NumberFormatException here.
		time.setText(TimeConvert.timestampToString(Integer.valueOf(item.getCreate_time())));
		if(tab.equals("up")) {//已上架
			down.setText("下架");
			down.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the logged-in user's token, so AppConfig.user must be set before any
					// row is clicked.
					HappyAdapter.getService().setServiceStatus(AppConfig.user.getUser_token(), "down"
							, item.getId(), new Callback<BaseModel>() {
						@Override
						public void success(BaseModel model, Response response) {
							MyToast.showToast(context, model.getInfo());
							if(model.getCode().equals("200")) {
								// The callback's own parameter is also named model and hides the
								// field, so the qualified name is needed to reach the adapter's
								// list; removing the item and notifying drops the row right after
								// the status change succeeds.
								ServiceAdapter.this.model.getList().remove(item);
								ServiceAdapter.this.notifyDataSetChanged();
							}							
						}
						
						@Override
						public void failure(RetrofitError error) {
							// On a network or parse failure the error is only logged: the row
							// stays and no toast is shown.
							error.printStackTrace();
						}
					});					
				}
			});
		}
		else {//已下架
			down.setText("上架");
			down.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HappyAdapter.getService().setServiceStatus(AppConfig.user.getUser_token(), "up"
							, item.getId(), new Callback<BaseModel>() {
						@Override
						public void success(BaseModel model, Response response) {
							MyToast.showToast(context, model.getInfo());
							if(model.getCode().equals("200")) {
								ServiceAdapter.this.model.getList().remove(item);
								ServiceAdapter.this.notifyDataSetChanged();
							}
						}
						
						@Override
						public void failure(RetrofitError error) {
							error.printStackTrace();
						}
					});
				}
			});
		}
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDialog dialog = new MyDialog(context, "", "是否删除这个服务项目？", "否", "是", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}, null);
				dialog.show();
			}
		});
		view.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
			}
		});
		return view;
	}

	/**
	 * Returns the same model object the adapter mutates, so removals made in status callbacks are
	 * visible to the caller.
	 */
	public MyService.ServiceManagerModel getModel() {
		return model;
	}

}
