/*
 * Shows the store's coupons, fetched once in onCreate with the token in AppConfig.user, in a list
 * with both pull gestures off, so there is no paging or reload while the screen is open. The
 * callback either builds a MyAdapter from the whole reply or hides the list. Each row shows the
 * coupon's image, its num and receive_num counts, its validity span and a delete button that opens
 * a yes/no dialog. StoreCouponModel and StoreCouponItem are the Gson shapes of that reply.
 */
package com.lorritix.happylife.store.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.TimeConvert;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StoreCoupon extends BaseActivity {

	@ViewInject(R.id.top_bar_title)
	private TextView title;
	@ViewInject(R.id.top_bar_back)
	private ImageView back;
	@ViewInject(R.id.list)
	private XListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.store_coupon);
		// Injection must follow setContentView and come before any use of title or listView.
		ViewUtils.inject(this);

		title.setText("优惠劵管理");
		
		// With both gestures off and no XListView listener set, the request below is the only
		// thing that fills the list.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		
		// Sent once per creation of the activity; a recreated activity sends it again.
		HappyAdapter.getService().getStoreCoupon(
				AppConfig.user.getUser_token(),
				new Callback<StoreCouponModel>() {
					@Override
					public void success(StoreCouponModel model, Response response) {
						// A code other than "200" writes the server's info into the tips view.
						if (!model.getCode().equals("200")) {
							TextView tips = (TextView) findViewById(R.id.tips);
							tips.setText(model.getInfo());
						}
						// Any code other than "200" also hides the list, as does a "200" reply
						// without a list.
						if (model.getCode().equals("200")
								&& model.getList() != null) {
							listView.setAdapter(new MyAdapter(StoreCoupon.this, model));
						}else{
							listView.setVisibility(View.GONE);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// A failed request is only logged: the list stays visible with no adapter,
						// and nothing retries it.
						error.printStackTrace();
					}
				});
	}

	@OnClick({ R.id.top_bar_back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Adapter over one reply model; it never changes the model, so the rows stay fixed for the
	 * life of the screen.
	 */
	private class MyAdapter extends BaseAdapter{

		private Context context;
		private StoreCouponModel model;
		
		public MyAdapter(Context context,StoreCouponModel model){
			this.context = context;
			this.model = model;
		}
		
		@Override
		public int getCount() {
			// A reply without a list counts as zero rows.
			return model.getList()==null?0:model.getList().size();
		}

		@Override
		public StoreCouponItem getItem(int position) {
			return model.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return model.getList().get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row; convertView is not reused.
			convertView = LayoutInflater.from(context).inflate(R.layout.coupon_item,parent,false);
			
			TextView delete = (TextView) convertView.findViewById(R.id.delete);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
			TextView tips = (TextView) convertView.findViewById(R.id.tips);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView type = (TextView) convertView.findViewById(R.id.type);
			TextView time = (TextView) convertView.findViewById(R.id.time);

			StoreCouponItem item = getItem(position);
			
			// The images field is a path appended to AppConfig.BASE_API.
			Picasso.with(context).load(AppConfig.BASE_API+item.getImages()).into(imageView);
			// num and receive_num are shown side by side, separated by two tabs.
			tips.setText("数量："+item.getNum()+"\t\t已发放："+item.getReceive_num());
			name.setText(item.getName());
			// Start and end times arrive as numeric text; each is parsed with Integer.valueOf,
			// formatted by TimeConvert and joined with "--". A null or non-numeric value throws
			// while the row is built.
			time.setText(TimeConvert.timestampToString(Integer.valueOf(item.getCoupon_start_time()))+"--"+TimeConvert.timestampToString(Integer.valueOf(item.getCoupon_end_time())));
			
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new MyDialog(context, "", "删除后优惠券将不再发放。已发放的优惠券可继续使用，是否删除该优惠劵？", "否", "是", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}, null).show();
				}
			});

			return convertView;
		}
		
	}
	
	/**
	 * One coupon as received; its start and end times are text holding numbers, parsed only when
	 * shown.
	 */
	public class StoreCouponItem{
		@SerializedName("coupon_end_time")
		@Expose
		private String coupon_end_time;
		@SerializedName("coupon_start_time")
		@Expose
		private String coupon_start_time;
		@SerializedName("id")
		@Expose
		private int id;
		@SerializedName("images")
		@Expose
		private String images;
		@SerializedName("name")
		@Expose
		private String name;
		@SerializedName("num")
		@Expose
		private int num;
		@SerializedName("receive_num")
		@Expose
		private int receive_num;
		public String getCoupon_end_time() {
			return coupon_end_time;
		}
		public void setCoupon_end_time(String coupon_end_time) {
			this.coupon_end_time = coupon_end_time;
		}
		public String getCoupon_start_time() {
			return coupon_start_time;
		}
		public void setCoupon_start_time(String coupon_start_time) {
			this.coupon_start_time = coupon_start_time;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getImages() {
			return images;
		}
		public void setImages(String images) {
			this.images = images;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getNum() {
			return num;
		}
		public void setNum(int num) {
			this.num = num;
		}
		public int getReceive_num() {
			return receive_num;
		}
		public void setReceive_num(int receive_num) {
			this.receive_num = receive_num;
		}
	}
	
	/**
	 * Reply shape for the coupon list; code and info come from BaseModel, and count is kept apart
	 * from the list's size.
	 */
	public class StoreCouponModel extends BaseModel{

		@SerializedName("count")
		@Expose
		private int count;
		@SerializedName("list")
		@Expose
		private List<StoreCouponItem> list;
		
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public List<StoreCouponItem> getList() {
			return list;
		}
		public void setList(List<StoreCouponItem> list) {
			this.list = list;
		}
	}
}
