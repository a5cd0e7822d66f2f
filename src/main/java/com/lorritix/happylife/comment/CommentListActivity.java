/*
 * Shows the reviews of one product or one service, picked by the TYPE and "id" intent extras, in a
 * pull-to-refresh list. onCreate reads the extras and calls initListView, which makes the first
 * getData request. getData passes the category, city, item id and location to the remote call. On
 * success it fills the five tab buttons with per-rating counts and installs a new MyAdapter over
 * the returned list. Pull-to-refresh and load-more wait one second on the main-thread handler
 * before fetching again; tab clicks only move the highlight and update the tab field.
 */
package com.lorritix.happylife.comment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.appointment.GoodsAndServiceDetail;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.RateView;
import com.lorritix.happylife.utils.TimeConvert;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentListActivity extends BaseActivity implements XListView.IXListViewListener {

	@ViewInject(R.id.list)
	private XListView listView;
	private MyAdapter adapter;
	private DisplayMetrics metrics;
	@ViewInject(R.id.top_bar_back)
	private ImageView back;
	@ViewInject(R.id.top_bar_title)
	private TextView title;
	@ViewInject(R.id.all)
	private Button all;
	@ViewInject(R.id.bad)
	private Button bad;
	@ViewInject(R.id.nice)
	private Button nice;
	@ViewInject(R.id.normal)
	private Button normal;
	@ViewInject(R.id.picture)
	private Button picture;
	/**
	 * The tab button currently drawn in the highlight colour; it starts as the "all" button, and
	 * onClick recolours it before replacing it.
	 */
	private TextView nowTab;
	public static final String TYPE = "TYPE";
	public static final int TYPE_GOODS = 1;//商品详情
	public static final int TYPE_SERVER = 2;//服务详情
	/**
	 * Static, so one value is shared by every instance; getData treats any value other than
	 * TYPE_GOODS as a service.
	 */
	private static int showType = -1;//显示类型
	/**
	 * Only one of goodsId and serverId is filled, chosen by showType; it stays -1 when the intent
	 * has no "id" extra.
	 */
	private int goodsId = -1; //如果是TYPE_GOODS，商品id
	private int serverId = -1; //如果是TYPE_SERVER，服务id
	/**
	 * Reset to 1 by onRefresh and incremented by onLoadMore.
	 */
	private int page = 1;	//第几页评价
	/**
	 * Holds one of "all", "nice", "bad", "normal" or "picture", set by onClick and handed to
	 * getData.
	 */
	private String tab = "all"; //优评？差评？中评？


	private class CommentModel extends BaseModel{

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list_activity);
		ViewUtils.inject(this);
		nowTab = all;
		// A missing TYPE extra defaults to TYPE_GOODS, so the screen falls back to product
		// reviews.
		showType = getIntent().getIntExtra(TYPE, TYPE_GOODS);
		if(showType == TYPE_GOODS){
			title.setText("商品评价");
			goodsId = getIntent().getIntExtra("id", -1);
		}else{
			title.setText("服务评价");
			serverId = getIntent().getIntExtra("id", -1);
		}
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		initListView();
	}

	private Handler handler = new Handler(); 

	@OnClick({R.id.top_bar_back, R.id.all, R.id.bad, R.id.normal, R.id.nice, R.id.picture})
	public void onClick(View view) {
		// Each tab case paints the old nowTab black, switches nowTab and tab, then paints the new
		// button item_checked; the back button only finishes the activity.
		switch (view.getId()) {
			case R.id.nice:
				nowTab.setTextColor(getResources().getColor(R.color.black));
				nowTab = nice;
				tab = "nice";
				nowTab.setTextColor(getResources().getColor(R.color.item_checked));
				break;
			case R.id.bad:
				nowTab.setTextColor(getResources().getColor(R.color.black));
				nowTab = bad;
				tab = "bad";
				nowTab.setTextColor(getResources().getColor(R.color.item_checked));
				break;
			case R.id.all:
				nowTab.setTextColor(getResources().getColor(R.color.black));
				nowTab = all;
				tab = "all";
				nowTab.setTextColor(getResources().getColor(R.color.item_checked));
				break;
			case R.id.normal:
				nowTab.setTextColor(getResources().getColor(R.color.black));
				nowTab = normal;
				tab = "normal";
				nowTab.setTextColor(getResources().getColor(R.color.item_checked));
				break;
			case R.id.picture:
				nowTab.setTextColor(getResources().getColor(R.color.black));
				nowTab = picture;
				tab = "picture";
				nowTab.setTextColor(getResources().getColor(R.color.item_checked));
				break;
			case R.id.top_bar_back:
				finish();
				break;
		}
	}

	/**
	 * Only pull-to-refresh is enabled, so onLoadMore is not triggered from the list while
	 * load-more stays off.
	 */
	private void initListView() {
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setAutoLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setRefreshTime(getTime());
		getData(false, tab);
	}

	/**
	 * The category string and id follow showType: "mall" with goodsId for products, "service" with
	 * serverId for services.
	 */
	private void getData(boolean isLoadMore, String tab) {
		String type;
		int showId;
		if(showType == TYPE_GOODS){ //商品评价
			type = "mall";
			showId = goodsId;
		}else{	//服务评价
			type = "service";
			showId = serverId;
		}

		// Without a location fix, longitude and latitude are sent as empty strings instead of
		// numbers.
		HappyAdapter.getService().getSomeDetail(type, AppConfig.cityId, showId,
				AppConfig.bdLocation == null ? "" : AppConfig.bdLocation.getLongitude()+"",
						AppConfig.bdLocation == null ? "" : AppConfig.bdLocation.getLatitude()+"",
								new Callback<GoodsAndServiceDetail.SomeModel>() {

			@Override
			public void success(GoodsAndServiceDetail.SomeModel model, Response response) {
				// Any code other than "200" leaves the list and the tab counts as they were, and
				// failure only prints the stack trace.
				if(model.getCode().equals("200")){//获取信息成功
					MyLog.d("CommentListActivity", model.getInfo());
					if(model.getComment() != null){
						//优评、中评、差评、有图个数
						int niceCom = 0, middleCom = 0, badCom = 0, picCom = 0, allCom = 0;
						// Counts by rating: 5 or 4 is good, 3 or 2 is middle, 1 is bad, and other
						// values count only toward the total. For ratings 5, 3, 1, 1 with images
						// on one review, the tabs show all 4, good 1, middle 1, bad 2, picture 1.
						for (GoodsAndServiceDetail.Comment it : model.getComment()) {
							allCom++;
							if(it.getFraction() == 5 || it.getFraction() == 4)
								niceCom++;
							if(it.getFraction() == 3 || it.getFraction() == 2)
								middleCom++;
							if(it.getFraction() == 1)
								badCom++;

							// Any non-null image list counts, even an empty one.
							if(it.getImages() != null)
								picCom++;
						}

						nice.setText("好评\n"+niceCom);
						all.setText("全部\n"+allCom);
						normal.setText("中评\n"+middleCom);
						bad.setText("差评\n"+badCom);
						picture.setText("有图\n"+picCom);

					}else{
						// A null comment list hides the list and leaves the tab labels unchanged.
						listView.setVisibility(View.GONE);
					}

					// The adapter is replaced on every successful fetch, even when the list is
					// null, because getCount returns 0 for null.
					adapter = new MyAdapter(CommentListActivity.this, model.getComment());
					listView.setAdapter(adapter);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				error.printStackTrace();
			}
		});
	}

	private class MyAdapter extends BaseAdapter implements View.OnClickListener{

		private Context context;
		private List<GoodsAndServiceDetail.Comment> model; 

		public MyAdapter(Context context, List<GoodsAndServiceDetail.Comment> model){
			super();
			this.context = context;
			this.model = model;
		}

		@Override
		public int getCount() {
			return model == null ? 0 : model.size();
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
		public View getView(int position, View view, ViewGroup parent) {
			// The recycled view is ignored and each row is inflated anew.
			view = LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView createTime = (TextView) view.findViewById(R.id.create_time);
			TextView comment = (TextView) view.findViewById(R.id.comment);
			TextView buyDate = (TextView) view.findViewById(R.id.buy_date);
			TextView useful = (TextView) view.findViewById(R.id.useful);
			RateView rateView = (RateView) view.findViewById(R.id.rate_view);
			rateView.setRateable(false);

			GoodsAndServiceDetail.Comment item = model.get(position);
			// The avatar URL is BASE_API followed by the avatar path returned for the reviewer.
			Picasso.with(context).load(AppConfig.BASE_API+item.getUserInfo().getAvatar64()).into(image);

			name.setText(item.getUserInfo().getUsername());
			// create_time must be a decimal integer string, otherwise Integer.valueOf throws
			// NumberFormatException.
			createTime.setText(TimeConvert.timestampToString(Integer.valueOf(item.getCreate_time())));
			comment.setText(item.getContent());

			buyDate.setText("购买日期：");
			useful.setText("有用(0)");
			rateView.setRate(item.getFraction());
			useful.setOnClickListener(this);

			return view;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				default:
					break;
			}
		}

	}

	/**
	 * Formats the current time as month-day hour:minute for the list's "last refreshed" label.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}

	@Override
	public void onRefresh() {
		page = 1;
		// After 1000 ms the runnable runs on the handler created with the activity; it stops both
		// list indicators, then fetches again.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.stopLoadMore();
				listView.stopRefresh();
				listView.setRefreshTime(getTime());
				getData(false, tab);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		page++;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.stopLoadMore();
				listView.stopRefresh();
				listView.setRefreshTime(getTime());
				getData(true, tab);
			}
		}, 1000);
	}


}
