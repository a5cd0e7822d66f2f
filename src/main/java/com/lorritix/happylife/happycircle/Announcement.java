/*
 * Shows a paged feed of announcements in a pull-to-refresh scroll view, with two tabs that choose
 * between the service's announcement and announcementcity endpoints. Each start inflates the
 * content layout, wires the tabs and calls initScrollView, which resets page to 1 and fetches the
 * first page. Pull-to-refresh, a tab click and load-more each post a delayed runnable that calls
 * getData; its callback either builds a new AnnouncementAdapter or appends to the current one's
 * list. The page and showWhat fields are shared by every path and read at the moment a request is
 * sent. The adapter keeps the handler so it can ask for a reload after a like or comment.
 */
package com.lorritix.happylife.happycircle;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.oldfiles.stub.CircleImageView;
import com.lorritix.happylife.utils.MyListView;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.pulltorefresh.widget.XScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own refresh and load-more listener and as the list scroll listener; the two scroll
 * callbacks at the end do nothing.
 */
public class Announcement extends Activity implements XScrollView.IXScrollViewListener,
		AbsListView.OnScrollListener {
	@ViewInject(R.id.top_bar_back)
	private ImageView back;
	@ViewInject(R.id.top_bar_title)
	private TextView title;
	@ViewInject(R.id.my_scroll_view)
	private XScrollView xScrollView;
	@ViewInject(R.id.tab1)
	private TextView tab1;
	@ViewInject(R.id.tab2)
	private TextView tab2;
	// 内容
	private TextView nowTab, tvName;
	private CircleImageView profile;
	private MyListView listView;
	/**
	 * 当前选中的标签：0 为 announcement，1 为 announcementcity
	 */
	private int showWhat = 0;
	/**
	 * Null until the first successful fresh load, and replaced by a new instance on every later
	 * fresh load, which is why the reload and load-more paths check it for null.
	 */
	private AnnouncementAdapter adapter;
	@ViewInject(R.id.loading_rel_tip)
	private RelativeLayout loading_rel_tip;
	/**
	 * Every message, whatever its what, re-fetches every page loaded so far from the shown tab's
	 * endpoint and puts each item in place of the shown one with the same id; the adapter posts
	 * 111 after a like or comment succeeds.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// One callback serves every page request sent for this message, so replies are handled
			// one by one in the order they arrive.
			retrofit.Callback<Model> reload = new retrofit.Callback<Model>() {

						@Override
						public void success(Model model, Response response) {
							if (model.getCode().equals("200") && model.getList()!=null) {
								if (listView != null && adapter != null) {
									adapter.getModel().replace(model.getList());
									adapter.notifyDataSetChanged();
									
								}
								
							} else {
								LogUtils.d(model.getInfo());
							}
						}

						@Override
						public void failure(RetrofitError error) {
							error.printStackTrace();
						}
					};
			// With page at 3, this sends three requests, for pages 1, 2 and 3, and each reply runs
			// reload on its own.
			for (int p = 1; p <= page; p++) {
				if (showWhat == 0) HappyAdapter.getService().announcement(AppConfig.user.getUser_token(), AppConfig.cityId, p, reload);
				else HappyAdapter.getService().announcementcity(AppConfig.user.getUser_token(), AppConfig.cityId, p, reload);
			}
			
		}
		
	};
	/**
	 * Starts at 1; each start and onRefresh reset it to 1, onLoadMore raises it before the delayed
	 * request runs and a failed load-more takes it back.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_articel);
		ViewUtils.inject(this);
		title.setText("家园公告");
	}

	@Override
	public void onStart() {
		super.onStart();
		// 先设置好内容
		LinearLayout content = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.happy_circle_content_jygg, null, false);
		// Rebinds tab1 and tab2 to the views in the content just inflated, so the listeners below
		// go on the tabs that are actually shown.
		tab1 = (TextView) content.findViewById(R.id.tab1);
		tab2 = (TextView) content.findViewById(R.id.tab2);
		nowTab = tab1;
		// Fresh tabs show tab1 checked; on a return to tab2 they are set to match showWhat, which
		// the fetch below still uses.
		if (showWhat == 1) {
			tab1.setTextColor(getResources().getColor(R.color.text_normal));
			tab2.setTextColor(getResources().getColor(R.color.item_checked));
			nowTab = tab2;
		}
		tab1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the old tab's highlight first; showWhat is set before onRefresh so the
				// delayed fetch goes to the chosen endpoint.
				nowTab.setTextColor(getResources().getColor(R.color.text_normal));
				tab1.setTextColor(getResources().getColor(R.color.item_checked));
				nowTab = tab1;
				showWhat=0;
				onRefresh();
			
			}
		});
		tab2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				nowTab.setTextColor(getResources().getColor(R.color.text_normal));
				tab2.setTextColor(getResources().getColor(R.color.item_checked));
				nowTab = tab2;
				showWhat=1;
				onRefresh();
			}
		});

		profile = (CircleImageView) content.findViewById(R.id.img_avatar);
		listView = (MyListView) content.findViewById(R.id.list);

		tvName = (TextView) content.findViewById(R.id.name);
		xScrollView.setContentView(content);
		initScrollView();
	}

	private void initScrollView() {
		xScrollView.setPullRefreshEnable(true);
		// Load-more stays off until a fresh load returns more than five items.
		xScrollView.setPullLoadEnable(false);

		xScrollView.setAutoLoadEnable(false);
		xScrollView.setRefreshTime(getTime());

		xScrollView.setIXScrollViewListener(this);
		xScrollView.setOnScrollListener(this);
		page = 1;
		getData(false, showWhat);
	}

	/**
	 * Month-day hour:minute text for the scroll view's refresh-time label.
	 */
	private String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
				.format(new Date());
	}

	@OnClick(R.id.top_bar_back)
	private void onClick(View view) {
		this.finish();
	}

	@Override
	public void onRefresh() {
		page = 1;
		// Posted as a Runnable, so it runs after one second without reaching handleMessage; only
		// plain messages such as 111 get to the reload code.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loading_rel_tip.setVisibility(View.VISIBLE);
				xScrollView.stopLoadMore();
				xScrollView.stopRefresh();
				xScrollView.setRefreshTime(getTime());
				getData(false, showWhat);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Raised before the delay, so the delayed getData asks for the next page; after page 1 has
		// been shown, load-more requests page 2.
		page++;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				xScrollView.stopLoadMore();
				xScrollView.stopRefresh();
				xScrollView.setRefreshTime(getTime());
				getData(true, showWhat);
			}
		}, 1000);
	}

	/**
	 * 回调，处理加载成功之后的动作
	 * 
	 * @param isLoadMore
	 *            若为false则以list形式新建适配器填充listview，若为true则只将数据添加到适配器的list中去
	 */
	private Callback<Model> CALLBACK(final boolean isLoadMore) {
		return new Callback<Model>() {

			@Override
			public void success(Model model, Response response) {
				loading_rel_tip.setVisibility(View.GONE);
				// A non-200 code or a null list only logs the info text, and the list keeps what
				// it already showed.
				if (model.getCode().equals("200") && model.getList()!=null) {
					LogUtils.d("获取成功：" + model.getCount() + "\t页：" + page);
					// If no adapter exists yet, a load-more reply is handled like a fresh load.
					if (isLoadMore && adapter != null) {
						for (Model.Item item : model.getList()) {
							adapter.getModel().getList().add(item);
						}
						adapter.notifyDataSetChanged();
					} else {
						// A fresh load drops the old adapter and its list; the handler is passed
						// on so rows can trigger a reload.
						adapter = new AnnouncementAdapter(Announcement.this,
								model, handler);
						listView.setAdapter(adapter);
						// Six or more items turn load-more on; five or fewer leave it as it was.
						if (model.getList().size() > 5) {
							xScrollView.setPullLoadEnable(true);
						}
						// Posted so the scroll to the top runs on a later pass of the main loop,
						// after setAdapter has returned.
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								xScrollView.scrollTo(0, 0);
							}
						});
					}
				} else {
					LogUtils.d(model.getInfo());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				error.printStackTrace();
				if (isLoadMore) {
					// Takes page back so the next load-more asks for the same page again.
					page--;
				}
				MyToast.showToast(Announcement.this, "服务加载失败,请检查您的网络");
				loading_rel_tip.setVisibility(View.GONE);
			}
		};
	}

	private void getData(boolean isLoadMore, int what) {
		// Without a user or with an empty token, it shows a toast and sends nothing, so no
		// callback runs.
		if (AppConfig.user == null || AppConfig.user.getUser_token().equals("")) {
			MyToast.showToast(this, "请先登录");
			return;
		}
		// The endpoint is chosen from the field showWhat, read at this moment, not from the what
		// argument.
		if (showWhat==0) {
			HappyAdapter.getService().announcement(AppConfig.user.getUser_token(),
					AppConfig.cityId, page, CALLBACK(isLoadMore));
		} else {
			HappyAdapter.getService().announcementcity(AppConfig.user.getUser_token(),
					AppConfig.cityId, page, CALLBACK(isLoadMore));
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Measures each row with an unspecified size, sums the heights and adds one divider per gap.
	 * For example, three rows of 100 px with a 2 px divider give 304. An empty adapter gives a
	 * height of minus one divider height.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		if (listView == null)
			return;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

}
