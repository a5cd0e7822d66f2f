/*
 * Shows a paged, pull-to-refresh list of bookable service items for one category. onCreateView
 * reads the "cateId" argument and starts a refresh. onRefresh resets page to 1 and onLoadMore
 * increments it; after a 1500 ms delay, both call show, whose callback either builds a new adapter
 * or appends the new page to the adapter's model. The page counter and the adapter are shared by
 * both paths, so page is always set before show runs.
 */
package com.lorritix.happylife.appointment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.comment.CommentActivity;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;
import com.lorritix.happylife.utils.tab.TabEnum;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 服务项目: 参数 "cateId" 分类下可预约的服务项目列表, 下拉刷新, 上拉加载下一页; 上方是"我的预约"和"评价晒单"的入口
 */
public class Frament_appoxm extends Fragment implements XListView.IXListViewListener {

	@ViewInject(R.id.server_list)
	private XListView mListView;
	@ViewInject(R.id.my_appo)
	private TextView myAppo;

	private Handler mHandler;
	private AppointmentMainProjectAdapter mAdapter;
	private Activity mActivity;
	private View view;
	private int cateId;
	/**
	 * 页码
	 */
	private int page = 1;
	/**
	 * Longitude and latitude are captured once, when the fragment object is built, and are empty
	 * strings if no location is known then; later location changes are not picked up.
	 */
	private String lng = AppConfig.bdLocation == null ? ""
			: String.valueOf(AppConfig.bdLocation.getLongitude());
	private String lat = AppConfig.bdLocation == null ? ""
			: String.valueOf(AppConfig.bdLocation.getLatitude());

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frament_appoxm, null);
		ViewUtils.inject(this, view);
		// The arguments must carry an int "cateId"; a missing key yields 0.
		cateId = getArguments().getInt("cateId");
		initListView();
		return view;
	}

	private void show(final boolean isLoadMore) {
		HappyAdapter
				.getService()
				.getAppointmentListProject(AppConfig.user.getUser_token(), page,
						AppConfig.cityId, cateId, lng, lat, "", "",
						new Callback<AppointmentMainProjectModel>() {

							@Override
							public void success(AppointmentMainProjectModel model,
									Response response) {
								// A response whose code is not "200", or whose cates is null, is
								// ignored and the current list stays as it was.
								if (model.getCode().equals("200") && model.getCates() != null) {
									// 加载更多时追加到当前列表, 否则换成这一页
									if (isLoadMore && mAdapter != null
											&& mAdapter.getModel().getCates() != null) {
										List<AppointmentMainProjectModel.Item> list = mAdapter.getModel().getCates();
										for (AppointmentMainProjectModel.Item item : model.getCates()) {
											list.add(item);
										}
										// The new items were appended in place to the adapter's
										// own list, so this stores back the same reference before
										// the view is told to redraw.
										mAdapter.getModel().setCates(list);
										mAdapter.notifyDataSetChanged();
									} else {
										// Also reached on load-more when no adapter or list exists
										// yet, so that page is then shown on its own.
										mAdapter = new AppointmentMainProjectAdapter(mActivity, model);
										mListView.setAdapter(mAdapter);
									}
								}
							}

							@Override
							public void failure(RetrofitError error) {
								error.printStackTrace();
							}
						});
	}

	@OnClick({ R.id.my_appo, R.id.appo_comment })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_appo:
			// Login counts as a non-null user with a non-empty token.
			if (AppConfig.user == null || AppConfig.user.getUser_token().equals("")) {
				MyToast.showToast(mActivity, "请先登录");
			} else {
				TabEnum.APPOINTMENT.startActivity();
			}
			break;
		case R.id.appo_comment:
			startActivity(new Intent(mActivity, CommentActivity.class));
			break;
		}
	}

	// 得到当前时间的方法
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	// 初始化
	private void initListView() {
		mHandler = new Handler();
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(this);
		// The refresh-time label shows month-day and a 24-hour hour:minute.
		mListView.setRefreshTime(getTime());
		mListView.autoRefresh();
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Resets paging so the refresh result replaces the whole list instead of being
				// appended.
				page = 1;
				show(false);
				MyLog.d("Frament_appoxm", "刷新 cateId = " + cateId);
				// Both indicators stop right after the request is sent, not when its response
				// arrives.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setRefreshTime(getTime());
			}
		}, 1500);
	}

	// 上拉加载更多
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Page is advanced before the request, so the call asks for the next page; for
				// example, after page 1 is shown, load-more requests page 2.
				page++;
				show(true);
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setRefreshTime(getTime());
			}
		}, 1500);
	}
}
