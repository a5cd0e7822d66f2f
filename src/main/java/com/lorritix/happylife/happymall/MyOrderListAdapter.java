/*
 * Shows the user's orders, one row per MyOrderListModel item. Each row has the order number, the
 * total price and a nested list of every good in the order. A pay button appears only for orders
 * whose pay value is -1 and opens PayMall. The delete icon asks for confirmation, calls
 * cancleOrder and, on code "200", removes the order from the shared model list and redraws.
 */
package com.lorritix.happylife.happymall;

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
import com.lorritix.happylife.appointment.GoodsAndServiceDetail;
import com.lorritix.happylife.happymall.model.MyOrderListModel;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.pay.PayMall;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyListView;
import com.lorritix.happylife.utils.MyToast;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyOrderListAdapter extends BaseAdapter{

	private MyOrderListModel model;
	private Context context;
	public MyOrderListAdapter(Context context,MyOrderListModel model) {
		this.model=model;
		this.context=context;
	}

	@Override
	public int getCount() {
		// A null order list counts as zero rows.
		return model.getList()==null?0:model.getList().size();
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item object and their id is just the position, so callers that need order
		// data read it through getModel.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.my_order_item, null, false);
		TextView order=(TextView) view.findViewById(R.id.order_num);
		ImageView delete=(ImageView) view.findViewById(R.id.delete);
		TextView price=(TextView) view.findViewById(R.id.price);
		MyListView listView=(MyListView) view.findViewById(R.id.list);
		Button pay=(Button) view.findViewById(R.id.pay);
		
		final MyOrderListModel.MyOrderListItem item = model.getList().get(position);
		
		price.setText("￥"+item.getTotalprice());
		order.setText("订单号:"+item.getOrder_num());
		
		// Flattens the goods from every shop in the order into one list. For example, two shops
		// with 2 and 1 goods give 3 nested rows.
		List<MyOrderListModel.GoodsItem> goodsList=new ArrayList<MyOrderListModel.GoodsItem>();
		for (MyOrderListModel.ShopListItem shopListItem:item.getShopList()) {
			for (MyOrderListModel.GoodsItem goodsItem:shopListItem.getGoods()) {
				goodsList.add(goodsItem);
			}
		}
		listView.setAdapter(new MyAdapter(context, goodsList));
		
		// Any pay value other than -1 hides the button. INVISIBLE keeps its space, so rows line up
		// whether or not the button shows.
		if (item.getPay()!=-1) {
			pay.setVisibility(View.INVISIBLE);
		} else {
			pay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,PayMall.class);
					// PayMall receives both the order id and the order number.
					intent.putExtra("orderId", item.getId());
					intent.putExtra("orderNum", item.getOrder_num());
					context.startActivity(intent);
				}
			});
		}
		
		
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener given here sends the cancellation once the dialog is answered.
				// Nothing is sent until then.
				new MyDialog(context, "", "是否取消订单？", "否", "是", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						HappyAdapter.getService().cancleOrder(AppConfig.user.getUser_token(), item.getId(), new Callback<BaseModel>() {
							
							@Override
							public void success(BaseModel baseModel, Response response) {
								// The server's info text is shown as a toast for every reply, but
								// the order is removed only when the code is "200".
								MyToast.showToast(context, baseModel.getInfo());
								if (baseModel.getCode().equals("200")) {
									// Removes this row's order (its position may have moved since the
									// view was built), then redraws the list.
									model.getList().remove(item);
									notifyDataSetChanged();
								}
							}
							
							@Override
							public void failure(RetrofitError error) {
								// A failed request only prints the stack trace, so the order stays
								// in the list.
								error.printStackTrace();
							}
						});
					}
				}, null).show();
			}
		});
		
		return view;
	}
	
	/**
	 * Returns the same model object the adapter draws from, so removals made by the delete flow
	 * are visible to the caller.
	 */
	public MyOrderListModel getModel() {
		return model;
	}
	
	private class MyAdapter extends BaseAdapter{
		private List<MyOrderListModel.GoodsItem> list;
		private Context context;


		public MyAdapter(Context context,List<MyOrderListModel.GoodsItem> list){
			this.context=context;
			this.list=list;
		}
		
		@Override
		public int getCount() {
			// goodsList is always built in getView, so it is never null here.
			return list.size();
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
			View view=LayoutInflater.from(context).inflate(R.layout.my_order_item_item, parent,false);
			ImageView imageView=(ImageView) view.findViewById(R.id.image);
			TextView name=(TextView) view.findViewById(R.id.name);
			TextView price=(TextView) view.findViewById(R.id.price);
			TextView num=(TextView) view.findViewById(R.id.num);
			
			final MyOrderListModel.GoodsItem goodsItem=list.get(position);
			
			Picasso.with(context).load(AppConfig.BASE_API+goodsItem.getGoodsInfo().getImages()).into(imageView);
			// A missing name is shown as empty text.
			name.setText(goodsItem.getGoodsInfo().getName()==null?"":goodsItem.getGoodsInfo().getName());
			price.setText("￥"+goodsItem.getPrice());
			num.setText("数量："+goodsItem.getNum());
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,GoodsAndServiceDetail.class);
					// Only the goods id is passed; no TYPE extra is set here.
					intent.putExtra("id", goodsItem.getGoods_id());
					context.startActivity(intent);
				}
			});
			
			return view;
		}
		
	}
}
