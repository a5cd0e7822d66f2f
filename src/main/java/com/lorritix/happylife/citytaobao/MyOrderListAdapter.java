/*
 * Shows the user's orders in a list, one row per order, with the order number, the total price and
 * a nested list of the order's goods. Each row's goods are gathered from all of the order's shops
 * into one flat list, which the inner adapter renders. An order whose pay value is -1 gets a pay
 * button that opens OrderPay. Any other order has that button hidden. The delete icon asks for
 * confirmation and then sends cancleOrder; on a "200" reply the order is removed from the same
 * model this adapter reads, and the list redraws.
 */
package com.lorritix.happylife.citytaobao;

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
import com.lorritix.happylife.appointment.GoodsAndServiceDetail;
import com.lorritix.happylife.happymall.model.MyOrderListModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.pay.OrderPay;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyListView;
import com.lorritix.happylife.utils.MyToast;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyOrderListAdapter extends BaseAdapter {

	/**
	 * Shared with callers through getModel. A successful cancel removes entries from its list in
	 * place, so a holder of this model sees the removal.
	 */
	private MyOrderListModel model;
	private Context context;

	public MyOrderListAdapter(Context context, MyOrderListModel model) {
		this.model = model;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as no orders, so the list stays empty instead of throwing.
		return model.getList() == null ? 0 : model.getList().size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh row and ignores convertView, so each call also builds a new
		// nested goods adapter.
		View view = LayoutInflater.from(context).inflate(R.layout.my_order_item,
				null, false);
		TextView orderNum = (TextView) view.findViewById(R.id.order_num);
		ImageView delete = (ImageView) view.findViewById(R.id.delete);
		TextView price = (TextView) view.findViewById(R.id.price);
		MyListView listView = (MyListView) view.findViewById(R.id.list);
		Button pay = (Button) view.findViewById(R.id.pay);

		// position must be below the list size. getCount guarantees this for rows the list asks
		// for.
		final MyOrderListModel.MyOrderListItem item = model.getList().get(position);
		price.setText("￥" + item.getTotalprice());
		orderNum.setText("订单号:" + item.getOrder_num());
		
		// Flattens the goods across shops in shop order. For example, shops holding 2 and 1 goods
		// give 3 nested rows. A null shop list or goods list would throw here.
		List<MyOrderListModel.GoodsItem> goodsList = new ArrayList<MyOrderListModel.GoodsItem>();
		for(MyOrderListModel.ShopListItem shopListItem : item.getShopList()){
			for(MyOrderListModel.GoodsItem goodsItem : shopListItem.getGoods()){
				goodsList.add(goodsItem);
			}
		}
		listView.setAdapter(new MyAdapter(context, goodsList));
		// Only -1 shows the pay button. INVISIBLE, unlike GONE, keeps the button's space, so paid
		// and unpaid rows keep the same layout.
		if (item.getPay() != -1) {
			pay.setVisibility(View.INVISIBLE);
		} else {
			pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, OrderPay.class);
					intent.putExtra("ORDER_TYPE", 3);
					intent.putExtra("orderId", item.getId());
					intent.putExtra("orderNum", item.getOrder_num());
					context.startActivity(intent);
				}
			});
		}

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the listener passed after the two button labels sends the cancel. The other
				// listener slot is null.
				new MyDialog(context, "", "是否取消订单？", "否", "是",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								HappyAdapter
										.getService()
										.cancleOrder(
												AppConfig.user.getUser_token(),
												item.getId(),
												new Callback<BaseModel>() {

													@Override
													public void failure(
															RetrofitError error) {
														// On failure the error is only logged. The order
														// stays in the list and no toast is shown.
														error.printStackTrace();
													}

													@Override
													public void success(
															BaseModel model,
															Response response) {
														MyToast.showToast(context, model.getInfo());
														// The reply code is compared as a string. The
														// removal uses the position captured when this row
														// was built, and notifyDataSetChanged then rebuilds
														// every row from the shortened list.
														if (model.getCode().equals("200")) {
															MyOrderListAdapter.this.model
																	.getList()
																	.remove(
																			position);
															MyOrderListAdapter.this
																	.notifyDataSetChanged();
														}
													}
												});
							}
						}, null).show();
			}
		});
		return view;
	}

	/**
	 * Renders one order's flattened goods, one row per item. Tapping a row opens that item's
	 * detail screen.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private List<MyOrderListModel.GoodsItem> list;

		public MyAdapter(Context context, List<MyOrderListModel.GoodsItem> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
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
			View view = LayoutInflater.from(context).inflate(
					R.layout.my_order_item_item, parent, false);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView price = (TextView) view.findViewById(R.id.price);
			TextView num = (TextView) view.findViewById(R.id.num);

			final MyOrderListModel.GoodsItem goodsItem = list.get(position);
			// The image path from the server is appended to BASE_API to form the full URL that
			// Picasso loads.
			Picasso.with(context).load(AppConfig.BASE_API + goodsItem.getGoodsInfo().getImages()).into(imageView);
			// A null name is shown as an empty string.
			name.setText(goodsItem.getGoodsInfo().getName() == null ? "" : goodsItem.getGoodsInfo().getName());
			price.setText("￥" + goodsItem.getPrice());
			num.setText("数量：" + goodsItem.getNum());
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, GoodsAndServiceDetail.class);
					// The detail screen is keyed by goods_id, not by the order line.
					intent.putExtra("id", goodsItem.getGoods_id());
					context.startActivity(intent);
				}
			});
			return view;
		}
	}

	public MyOrderListModel getModel() {
		return model;
	}

}
