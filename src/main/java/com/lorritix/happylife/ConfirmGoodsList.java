/*
 * Shows every goods item of one order as a single flat list, whatever shop each item belongs to.
 * launch() stores the order in a static field and then starts the screen, and onCreate reads that
 * field at once, so it must already be set. onCreate joins each shop's goods into one list and
 * hands it to MyAdapter, which builds one row per item. onSaveInstanceState writes the order as
 * JSON so that a recreated screen can read it back, and onStop clears the field once the screen is
 * finishing.
 */
package com.lorritix.happylife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorritix.happylife.happymall.model.MyOrderListModel.GoodsItem;
import com.lorritix.happylife.happymall.model.MyOrderListModel.MyOrderListItem;
import com.lorritix.happylife.happymall.model.MyOrderListModel.ShopListItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ConfirmGoodsList extends Activity {
	private ListView listView;
	/**
	 * Handed in by launch() rather than through the Intent. onCreate reads it at once, so this
	 * screen must be opened through launch(); a screen recreated in a new process reads the order
	 * it saved.
	 */
	private static MyOrderListItem model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The saved JSON is read only when launch() has not already supplied an order, so an order
		// passed in by launch() takes precedence.
		if (model == null && savedInstanceState != null) {
			model = new Gson().fromJson(savedInstanceState.getString("order"), MyOrderListItem.class);
		}
		setContentView(R.layout.goods_list);
		listView=(ListView) findViewById(R.id.list);
		final ImageView back=(ImageView) findViewById(R.id.top_bar_back);
		final TextView title=(TextView) findViewById(R.id.top_bar_title);
		title.setText("商品列表");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Goods are appended shop by shop in list order. For example, shops holding 2 and 1 items
		// give 3 rows, with the first shop's items first.
		List<GoodsItem> list=new ArrayList<>();
		for(ShopListItem shop:model.getShopList()){
			for(GoodsItem goods:shop.getGoods()){
				list.add(goods);
			}
		}
		listView.setAdapter(new MyAdapter(this,list));
	}

	private class MyAdapter extends BaseAdapter{
		private Context context;
		private List<GoodsItem> goodsList;

		public MyAdapter(Context context,List<GoodsItem> goodsList) {
			this.context=context;
			this.goodsList = goodsList;
		}

		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int i) {
			return goodsList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row id is simply the position, because items carry no id of their own here.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Each call inflates a new row and fills it from the item at position i.
			View contentView= LayoutInflater.from(context).inflate(R.layout.goods_list_item,null,false);
			ImageView image= (ImageView) contentView.findViewById(R.id.image);
			TextView name=(TextView) contentView.findViewById(R.id.name);
			TextView price=(TextView) contentView.findViewById(R.id.price);
			TextView num=(TextView) contentView.findViewById(R.id.num);
			GoodsItem item=goodsList.get(i);
			// The image path from the goods info is joined to BASE_API to form the full URL. Price
			// and count get a prefix, so a price of 12.5 and a count of 2 show as "￥12.5" and
			// "X2".
			Picasso.with(context).load(AppConfig.BASE_API+item.getGoodsInfo().getImages()).into(image);
			name.setText(item.getGoodsInfo().getName());
			price.setText("￥"+item.getPrice());
			num.setText("X"+item.getNum());
			return contentView;
		}
	}

	public static void launch(Context context,MyOrderListItem model){
		// The field is set before startActivity so that it is in place when onCreate runs.
		ConfirmGoodsList.model=model;
		context.startActivity(new Intent(context,ConfirmGoodsList.class));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The whole order is stored under "order", the same key that onCreate reads back.
		outState.putString("order", new Gson().toJson(model));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases the order once the screen stops for good; a screen recreated after a rotation
		// reads it again in onCreate.
		if (isFinishing()) model=null;
	}
}
