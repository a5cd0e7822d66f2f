/*
 * Displays a pull-to-refresh list of appointment entries fetched over a Retrofit service, filtered
 * by city, category, location and district and ordered by one of eight sort keys. onCreateView
 * injects the views, reads the category id and starts a refresh. onRefresh resets the page to 1
 * and calls show, which replaces the list adapter with one built from the response. Taps on the
 * sort headers switch or flip the sort key and reload. The district header opens a dialog whose
 * confirm button sets the district and reloads with the current sort.
 */
package com.lorritix.happylife.appointment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.HorizontalListView;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.pulltorefresh.RefreshableView;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Frament_appodaren extends Fragment implements
		AdapterView.OnItemSelectedListener, XListView.IXListViewListener {

	@ViewInject(R.id.server_list)
	private XListView mListView;
	@ViewInject(R.id.select_default)
	private TextView selDefault;
	@ViewInject(R.id.select_sele)
	private TextView selSele;
	@ViewInject(R.id.select_comment)
	private TextView selComment;
	@ViewInject(R.id.select_renqi)
	private TextView selRenqi;
	@ViewInject(R.id.select_xiaoliang)
	private TextView selXiaoliang;
	@ViewInject(R.id.cate_list)
	private HorizontalListView mcateList;
	@ViewInject(R.id.appo_darencount)
	private TextView appo_darencount;
	@ViewInject(R.id.appo_sales)
	private TextView appo_sales;
	@ViewInject(R.id.appo_title)
	private TextView appo_title;
	@ViewInject(R.id.appo_price)
	private TextView appo_price;
	@ViewInject(R.id.appo_image)
	private ImageView appo_image;
	@ViewInject(R.id.xm_detail_html)
	private TextView xm_detail_html;
	private String sort;
	private Handler mHandler;
	private AppointmentMainManAdapter mAdapter;
	private Activity mActivity;
	private View view;
	/**
	 * Holds the header that is currently highlighted. onClick compares it by reference to decide
	 * between flipping direction and switching headers.
	 */
	private TextView nowSelected;
	private int cateId;
	/**
	 * 页码
	 */
	private int page;
	private RefreshableView refreshableView;
	/**
	 * True means the current key is a descending one (indexes 4 to 7) and the header shows ▽.
	 */
	private boolean isUpToDown = true;
	/**
	 * Ascending keys sit at indexes 0 to 3 and descending keys at 4 to 7, in the same field order.
	 * Index i and i + 4 therefore form one asc/desc pair: distance uses 0/4, comment 2/6 and sales
	 * 3/7.
	 */
	private String[] sorts = new String[] { "district_asc", "view_asc",
			"comment_asc", "sales_asc", "district_desc", "view_desc",
			"comment_desc", "sales_desc" };
	private boolean isShowProject = true;
	/**
	 * Coordinates are read once, when the fragment instance is created. They are an empty string
	 * if no location was known then, and later location updates do not change them.
	 */
	private String lng = AppConfig.bdLocation == null ? ""
			: String.valueOf(AppConfig.bdLocation.getLongitude());
	private String lat = AppConfig.bdLocation == null ? ""
			: String.valueOf(AppConfig.bdLocation.getLatitude());

	public static final String CITY_ID = "CITY_ID";
	public static final String CATE_ID = "CATE_ID";
	/** The region id of the district filter, "0" for every district. */
	private String district = "0";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frament_appodaren, null);
		ViewUtils.inject(this, view);
		// getArguments() must be non-null; a missing "cateId" key yields 0 from Bundle.getInt.
		cateId = getArguments().getInt("cateId");
		// Starts on district_desc, which matches isUpToDown = true and selDefault as the
		// highlighted header.
		sort = sorts[4];
		nowSelected = selDefault;
		initListView();
		return view;
	}

	/**
	 * Sends the token, city, category, page, coordinates, sort key and district. On success, a
	 * fresh adapter replaces the old one, so the list shows only this response. On failure, only
	 * the stack trace is printed and the list keeps its previous content.
	 */
	private void show(String sort) {
		HappyAdapter
				.getService()
				.getAppointmentListMan(AppConfig.user.getUser_token(),
						AppConfig.cityId, String.valueOf(cateId), page, lng,
						lat, sort, district, new Callback<AppointmentMainManModel>() {

							@Override
							public void success(AppointmentMainManModel model,
									Response response) {
								mAdapter = new AppointmentMainManAdapter(
										mActivity, model);
								mListView.setAdapter(mAdapter);
							}

							@Override
							public void failure(RetrofitError error) {
								error.printStackTrace();
							}
						});
	}

	@OnClick({ R.id.select_sele, R.id.select_comment, R.id.select_xiaoliang,
			R.id.select_default, R.id.select_renqi })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_default:
			// Tapping the highlighted header flips direction, e.g. district_desc (index 4) becomes
			// district_asc (index 0) with △. Tapping a different header moves the highlight and
			// always starts descending.
			if (nowSelected == selDefault) {
				if (isUpToDown) {
					MyLog.d("", "显示默认顺序从低到高");
					isUpToDown = false;
					nowSelected.setText("距离△");
					sort = sorts[0];
					show(sort);
				} else {
					MyLog.d("", "显示默认顺序从高到低");
					isUpToDown = true;
					nowSelected.setText("距离▽");
					sort = sorts[4];
					show(sort);
				}
			} else {
				// The previously highlighted header gets its normal colour back, but its text
				// keeps whatever arrow it last showed.
				nowSelected.setTextColor(getResources().getColor(
						R.color.item_normal));
				nowSelected = selDefault;
				nowSelected.setTextColor(getResources().getColor(
						R.color.item_checked));
				nowSelected.setText("距离▽");
				isUpToDown = true;
				MyLog.d("", "显示默认顺序从高到低");
				sort = sorts[4];
				show(sort);
			}
			break;
		case R.id.select_comment:
			if (nowSelected == selComment) {
				if (isUpToDown) {
					MyLog.d("", "显示评论顺序从低到高");
					isUpToDown = false;
					nowSelected.setText("评分△");
					sort = sorts[2];
					show(sort);
				} else {
					MyLog.d("", "显示评论顺序从高到低");
					isUpToDown = true;
					nowSelected.setText("评分▽");
					sort = sorts[6];
					show(sort);
				}
			} else {
				nowSelected.setTextColor(getResources().getColor(
						R.color.item_normal));
				nowSelected = selComment;
				nowSelected.setTextColor(getResources().getColor(
						R.color.item_checked));
				nowSelected.setText("评分▽");
				isUpToDown = true;
				MyLog.d("", "显示评论顺序从高到低");
				sort = sorts[6];
				show(sort);
			}
			break;
		case R.id.select_xiaoliang:
			if (nowSelected == selXiaoliang) {
				if (isUpToDown) {
					MyLog.d("", "显示销量顺序从低到高");
					isUpToDown = false;
					nowSelected.setText("销量△");
					sort = sorts[3];
					show(sort);
				} else {
					MyLog.d("", "显示销量顺序从高到低");
					isUpToDown = true;
					nowSelected.setText("销量▽");
					sort = sorts[7];
					show(sort);
				}
			} else {
				nowSelected.setTextColor(getResources().getColor(
						R.color.item_normal));
				nowSelected = selXiaoliang;
				nowSelected.setTextColor(getResources().getColor(
						R.color.item_checked));
				nowSelected.setText("销量▽");
				isUpToDown = true;
				MyLog.d("", "显示销量顺序从高到低");
				sort = sorts[7];
				show(sort);
			}
			break;
		// A new dialog view and spinner are inflated on every tap, so the spinner opens at
		// position 0 ("全部") rather than at the district chosen before.
		case R.id.select_sele:
			List<String> list = new ArrayList<String>();
			list.add("全部");
			list.add("香洲区");
			list.add("斗门区");
			list.add("金湾区");
			// The region ids of the districts listed, in the same order.
			final String[] distIds = { "0", "440402", "440403", "440404" };
			final View districtView = LayoutInflater.from(mActivity).inflate(
					R.layout.dialog_select_district, null, false);
			MyDialog myDialog = new MyDialog(mActivity, "按地区筛选",
					districtView, "确定", "取消", null, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Confirming sets the picked district and reloads with the current sort.
							district = distIds[((Spinner) districtView
									.findViewById(R.id.spinner_dis)).getSelectedItemPosition()];
							show(sort);
						}
					});
			// The spinner's adapter list and distIds share positions, so position 2 maps to
			// "440403" when the confirm listener reads the selection.
			Spinner mspinner = (Spinner) districtView
					.findViewById(R.id.spinner_dis);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
					android.R.layout.simple_spinner_item, list);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mspinner.setAdapter(adapter);
			myDialog.show();
			break;
		default:
			break;
		}
	}

	// 得到当前时间的方法
	private String getTime() {
		// Two-digit month and day followed by 24-hour time, shown as the list's last refresh time.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	// 初始化
	private void initListView() {
		// The handler is created on the thread that runs onCreateView and is used to delay the
		// refresh and load-more work by 1500 ms.
		mHandler = new Handler();
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		// The listener is registered before autoRefresh, so onRefresh is in place when the refresh
		// starts.
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(getTime());
		mListView.autoRefresh();
	}

	private void showMore() {
		// TODO 加载更多
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// show returns right after queuing the asynchronous request. The refresh indicators are
		// therefore stopped before the response arrives, not when the adapter is replaced.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A refresh always restarts from the first page with the current sort and
				// district.
				page = 1;
				show(sort);
				Log.d("", "刷新");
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
				Log.d("", "加载更多");
				// Advances the page counter; the next onRefresh sets it back to 1.
				page++;
				showMore();

				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setRefreshTime(getTime());
			}
		}, 1500);
	}

	/**
	 * These spinner callbacks do nothing; the district dialog reads the spinner position directly
	 * when confirmed.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
