/*
 * Shows the friends' feed, the "friend" listing of the frendsCircle service, in a pull-to-refresh
 * scroll view, one page per request. onStart rebuilds the content and calls initScrollView, which
 * sets page to 1 and calls getData(false). A pull down (onRefresh) or pull up (onLoadMore) waits
 * one second through the handler before calling getData again. getData either builds a new
 * HappyCircleAdapter over the first page or appends a later page to the adapter's own model list.
 * The page field is shared by all of these: getData sends it, the handler reloads pages 1 through
 * page, and a failed load-more lowers it again.
 */
package com.lorritix.happylife.happycircle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendsFragment extends Fragment implements XScrollView.IXScrollViewListener, AbsListView.OnScrollListener {
	/**
	 * Number of the last page requested; 1 means only the first page is shown. onLoadMore raises
	 * it, and onRefresh and initScrollView set it back to 1.
	 */
	private int page = 1;
	private CircleImageView profile;
	private XScrollView xScrollView;
	// 要显示的ListView
	private MyListView listView;
	private TextView tvName;
	/**
	 * Null until a first page has arrived; a load-more result is appended only when it is set.
	 */
	private HappyCircleAdapter adapter;
	private RelativeLayout loading_rel_tip;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.happy_circle_fragment, container, false);
		xScrollView = (XScrollView) view.findViewById(R.id.my_scroll_view);
		// Looked up in the hosting activity's view, not in this fragment's layout, so it may be
		// null; every use checks for that.
		loading_rel_tip = (RelativeLayout) getActivity().findViewById(R.id.loading_rel_tip);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The content is inflated again on every onStart and replaces the scroll view's content,
		// so the list is rebuilt and refetched each time from the first page.
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.happy_circle_content, null, false);
		profile = (CircleImageView) linearLayout.findViewById(R.id.img_avatar);
		listView = (MyListView) linearLayout.findViewById(R.id.list);
		tvName = (TextView) linearLayout.findViewById(R.id.name);
		// Each call replaces the content set before, so the rows of an earlier onStart are gone.
		xScrollView.setContentView(linearLayout);
		if (loading_rel_tip != null) {
			loading_rel_tip.setVisibility(View.VISIBLE);
		}
		initScrollView();

	}

	private void initScrollView() {
		xScrollView.setPullRefreshEnable(true);// 允许下拉
		// Pull-up stays off until a first page with more than 5 items arrives in getData.
		xScrollView.setPullLoadEnable(false);
		xScrollView.setAutoLoadEnable(false);
		xScrollView.setRefreshTime(getTime());
		xScrollView.setIXScrollViewListener(this);
		xScrollView.setOnScrollListener(this);
		// Reset here so that a restart begins at the first page, even after load-more raised page.
		page = 1;
		getData(false);
	}

	private String getTime() {
		// Month-day hour:minute, zero-padded, on a 24-hour clock, shown as the last refresh time.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	/**
	 * Any message reloads every page loaded so far, whatever msg.what is, and each reloaded item
	 * takes the place of the shown item with the same id. Runnables posted with postDelayed run
	 * directly and never reach handleMessage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// With page = 3 this sends three requests, for pages 1, 2 and 3. Their responses can
			// arrive in any order, and each one is applied on its own.
			for (int p = 1; p <= page; p++) {
				HappyAdapter.getService().frendsCircle(AppConfig.user.getUser_token(), AppConfig.cityId, "friend", p, new retrofit.Callback<Model>() {

					@Override
					public void success(Model model, Response response) {
						// The code is compared as the string "200". A null list counts as failure
						// and is only logged.
						if (model.getCode().equals("200") && model.getList() != null) {
							// Nothing is updated until getData has set an adapter.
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
				});
			}
		}
	};

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {// 当为下拉刷新时会被回调

		page = 1;// 重置页数

		// The Runnable runs after one second without going through handleMessage, so no all-pages
		// reload happens. It stops both indicators and then fetches page 1 into a new adapter.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				xScrollView.stopLoadMore();
				xScrollView.stopRefresh();
				xScrollView.setRefreshTime(getTime());
				getData(false);
			}
		}, 1 * 1000);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		// Raised at once, before the delayed fetch; a failed fetch rolls it back.
		page++;// 页数+1
		// getData(true) reads the page value raised just above when the Runnable runs.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				xScrollView.stopLoadMore();
				xScrollView.stopRefresh();
				xScrollView.setRefreshTime(getTime());
				getData(true);
			}
		}, 1 * 1000);
	}

	private void getData(final boolean isLoadMore) {
		// Without a user or with an empty token, only a toast is shown and no request is sent.
		if (AppConfig.user == null || AppConfig.user.getUser_token().equals("")) {
			MyToast.showToast(getActivity(), "请先登录");
			return;
		}
		// page is read when the request is made, so the value raised by onLoadMore is the one
		// sent.
		HappyAdapter.getService().frendsCircle(AppConfig.user.getUser_token(), AppConfig.cityId, "friend", page, new Callback<Model>() {

			@Override
			public void success(Model model, Response response) {
				if (model.getCode().equals("200") && model.getList() != null) {
					// page is read again here, at callback time, and may have changed since the
					// request.
					LogUtils.d("获取成功：" + model.getCount() + "\t页：" + page);
					// If adapter is still null, a load-more result falls through to the else
					// branch and becomes the whole list.
					if (isLoadMore && adapter != null) {
						for (Model.Item item : model.getList()) {
							// Items go into the list the adapter already holds, so
							// notifyDataSetChanged shows them without a new adapter.
							adapter.getModel().getList().add(item);
						}
						adapter.notifyDataSetChanged();
					} else {
						// The handler field is passed, so the adapter's like and comment results
						// trigger a reload.
						adapter = new HappyCircleAdapter(getActivity(), model, handler);
						listView.setAdapter(adapter);
						// For example, 6 items turn pull-up on and 5 leave it off. Only
						// initScrollView turns it off again.
						if (model.getList().size() > 5) {
							xScrollView.setPullLoadEnable(true);
						}

						// The scroll to the top and the hiding of the tip run in a later message
						// on this thread's looper, after this callback returns.
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								xScrollView.scrollTo(0, 0);
								if (loading_rel_tip != null) {
									loading_rel_tip.setVisibility(View.GONE);
								}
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
					// Undoes the onLoadMore increment, so the next pull-up asks for the same page.
					// For example, page goes 2 to 3, the request fails, page returns to 2, and the
					// next pull-up asks for 3 again.
					page--;
				}
				MyToast.showToast(xScrollView.getContext(), "服务加载失败,请检查您的网络");
				if (loading_rel_tip != null) {
					loading_rel_tip.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * 根据ListView项的多少来设置布局的高度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// A list without an adapter is left unchanged.
		if (listView == null) {
			return;
		}

		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every item gets a new view, because no convertView is passed.
			View listItem = adapter.getView(i, null, listView);
			// Spec 0 is an UNSPECIFIED size, so each row is measured at its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers are counted only between items. For example, 3 rows of 100 px with a 2 px
		// divider give 300 + 2 × 2 = 304.
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
}
