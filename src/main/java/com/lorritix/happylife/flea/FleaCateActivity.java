/*
 * Lists second-hand items of one category from cateId, paged by the server and sorted by a tab the
 * user picks. The first load, refreshes, tab taps and the district filter all go through show(),
 * which resets page to 1 and replaces the adapter. Load-more raises page and goes through
 * showMore(), which appends to that adapter's list. Shared state is page, sort, district,
 * mAdapter, and the pair nowSelected/isUpToDown that records the selected tab and its direction.
 * mHandler delays both pull actions by 1.5 seconds.
 */
package com.lorritix.happylife.flea;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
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

public class FleaCateActivity extends BaseActivity implements
		XListView.IXListViewListener {

	@ViewInject(R.id.top_bar_back)
	private ImageView back;
	@ViewInject(R.id.send_appo)
	private ImageView send;

	@ViewInject(R.id.select_default)
	private TextView selDefault;
	@ViewInject(R.id.select_renqi)
	private TextView selRenqi;
	@ViewInject(R.id.select_xiaoliang)
	private TextView selXiaoliang;
	@ViewInject(R.id.select_comment)
	private TextView selComment;
	@ViewInject(R.id.select_sele)
	private TextView selSele;

	@ViewInject(R.id.top_bar_title)
	private TextView title;

	/**
	 * Starts at 1, as a refresh, a sort or a filter resets it. Load-more raises it by one.
	 */
	private int page = 1;

	@ViewInject(R.id.server_list)
	private XListView mListView;
	private FleaCateAdapter mAdapter;
	private Handler mHandler;
    /**
     * Direction of the selected tab: true means descending and the "▽" label. A second tap on the
     * same tab flips it.
     */
    private boolean isUpToDown = true;
    /**
     * The highlighted sort tab. It starts as the default tab, and its identity decides whether a
     * tap flips direction or switches tabs.
     */
    private TextView nowSelected;

    /**
     * Indices 0–3 are ascending time, views, comments and sales; adding 4 gives the descending
     * form of the same field.
     */
    private String[] sorts = {"time_asc", "view_asc", "comment_asc", "sales_asc", "time_desc", "view_desc", "comment_desc", "sales_desc"};
    /**
     * The first load sorts descending by time, matching isUpToDown. The first tap on the default
     * tab switches to ascending.
     */
    private String sort = sorts[4];

	/**
	 * Read from the intent, with -1 when the extra is missing; cateId goes into every list
	 * request.
	 */
	private int cateId,parentId;

	private String cityId = AppConfig.cityId;
	private String lng = AppConfig.bdLocation == null ? "" : String
			.valueOf(AppConfig.bdLocation.getLongitude());
	private String lat = AppConfig.bdLocation == null ? "" : String
			.valueOf(AppConfig.bdLocation.getLatitude());
	/**
	 * "0" is the district filter value for every district. Confirming the district dialog sets the
	 * picked district's id.
	 */
	private String district = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flea_item_activity);
		ViewUtils.inject(this);
        nowSelected = selDefault;

		// Missing extras leave both ids at -1, and a cateId of -1 is still sent to the server.
		cateId = getIntent().getIntExtra("cateId", -1);
		parentId = getIntent().getIntExtra("parentId", -1);
		title.setText(getIntent().getStringExtra("cateName"));

		initListView();

        // 没登录提示登陆
        if (AppConfig.user == null || AppConfig.user.getUser_token().equals(""))
            MyToast.showToast(FleaCateActivity.this, "请先登录");
    }

	@OnClick({ R.id.top_bar_back, R.id.send_appo, R.id.select_default,
			R.id.select_renqi, R.id.select_xiaoliang, R.id.select_comment, R.id.select_sele})
	public void onClick(View v) {
		// Every sort tab follows one pattern: a tap on the selected tab toggles direction, and a
		// tap on another tab moves the highlight there and starts descending. Each case calls
		// show(), so page returns to 1.
		switch (v.getId()) {
		case R.id.top_bar_back:
			finish();
			break;
		case R.id.send_appo:
			startActivity(new Intent(this, SendFlea.class));
			break;
		case R.id.select_default:
            // Example: the default tab is selected with isUpToDown true; a tap sets sorts[0]
            // ("time_asc") and the "△" label, and the next tap goes back to sorts[4].
            if (nowSelected == selDefault) {
                if (isUpToDown) {
                    MyLog.d("","显示默认顺序从低到高");
                    isUpToDown = false;
                    nowSelected.setText("默认△");
                    sort = sorts[0];
                    show(sort);
                } else {
                    MyLog.d("","显示默认顺序从高到低");
                    isUpToDown = true;
                    // 默认
                    nowSelected.setText("默认▽");
                    sort = sorts[4];
                    show(sort);
                }
            } else {
                // The old tab gets the normal color before nowSelected moves, so only one tab
                // stays highlighted.
                nowSelected.setTextColor(getResources().getColor(R.color.item_normal));
                nowSelected = selDefault;
                nowSelected.setTextColor(getResources().getColor(R.color.item_checked));
                nowSelected.setText("默认▽");
                isUpToDown = true;
                MyLog.d("","显示默认顺序从高到低");
                sort = sorts[4];
                show(sort);
            }
			break;
		case R.id.select_xiaoliang:
            // Sales uses the pair sorts[3] and sorts[7].
            if (nowSelected == selXiaoliang) {
                if (isUpToDown) {
                    MyLog.d("","显示销量顺序从低到高");
                    isUpToDown = false;
                    nowSelected.setText("销量△");
                    sort = sorts[3];
                    show(sort);
                } else {
                    MyLog.d("","显示销量顺序从高到低");
                    isUpToDown = true;
                    // 默认
                    nowSelected.setText("销量▽");
                    sort = sorts[7];
                    show(sort);
                }
            } else {
                nowSelected.setTextColor(getResources().getColor(R.color.item_normal));
                nowSelected = selXiaoliang;
                nowSelected.setTextColor(getResources().getColor(R.color.item_checked));
                nowSelected.setText("销量▽");
                isUpToDown = true;
                MyLog.d("","显示销量顺序从高到低");
                sort = sorts[7];
                show(sort);
            }
			break;
		case R.id.select_renqi:
            // This tab uses the view-count pair sorts[1] and sorts[5].
            if (nowSelected == selRenqi) {
                if (isUpToDown) {
                    MyLog.d("","显示人气顺序从低到高");
                    isUpToDown = false;
                    nowSelected.setText("人气△");
                    sort = sorts[1];
                    show(sort);
                } else {
                    MyLog.d("","显示人气顺序从高到低");
                    isUpToDown = true;
                    // 默认
                    nowSelected.setText("人气▽");
                    sort = sorts[5];
                    show(sort);
                }
            } else {
                nowSelected.setTextColor(getResources().getColor(R.color.item_normal));
                nowSelected = selRenqi;
                nowSelected.setTextColor(getResources().getColor(R.color.item_checked));
                nowSelected.setText("人气▽");
                isUpToDown = true;
                MyLog.d("","显示人气顺序从高到低");
                sort = sorts[5];
                show(sort);
            }
			break;
		case R.id.select_comment:
            // Comments use the pair sorts[2] and sorts[6].
            if (nowSelected == selComment) {
                if (isUpToDown) {
                    MyLog.d("","显示评论顺序从低到高");
                    isUpToDown = false;
                    nowSelected.setText("评论△");
                    sort = sorts[2];
                    show(sort);
                } else {
                    MyLog.d("","显示评论顺序从高到低");
                    isUpToDown = true;
                    // 默认
                    nowSelected.setText("评论▽");
                    sort = sorts[6];
                    show(sort);
                }
            } else {
                nowSelected.setTextColor(getResources().getColor(R.color.item_normal));
                nowSelected = selComment;
                nowSelected.setTextColor(getResources().getColor(R.color.item_checked));
                nowSelected.setText("评论▽");
                isUpToDown = true;
                MyLog.d("","显示评论顺序从高到低");
                sort = sorts[6];
                show(sort);
            }
			break;
		case R.id.select_sele:
            // Rebuilt on each tap; the spinner position indexes distIds, so both lists must keep
            // the same length and order.
            List<String> dist = new ArrayList<String>();
            dist.add("全部");
            dist.add("香洲区");
            dist.add("斗门区");
            dist.add("金湾区");
            // The region ids of the districts listed, in the same order.
            final String[] distIds = {"0", "440402", "440403", "440404"};
            // Final so the confirm listener can read the spinner from this view.
            final View viewDialog = LayoutInflater.from(FleaCateActivity.this).inflate(R.layout.dialog_select_district, null, false);
            // Only the confirm button has a listener here; it stores the chosen district and
            // reloads page 1 with the current sort.
            final MyDialog dialog = new MyDialog(FleaCateActivity.this, "按地区筛选", viewDialog, "确定", "取消", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 0 maps to "0", so choosing the first entry clears the filter.
                    district = distIds[((Spinner) viewDialog.findViewById(R.id.spinner_dis)).getSelectedItemPosition()];
                    show(sort);
                }
            });
            Spinner spinner = (Spinner) viewDialog.findViewById(R.id.spinner_dis);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(FleaCateActivity.this, android.R.layout.simple_spinner_item, dist);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            dialog.show();
			break;
		}
	}

	/**
	 * Replaces the adapter with one holding only the first page. Callers pass the current sort
	 * field.
	 */
	private void show(final String sort) {
        // Each call starts a new request; replies apply in arrival order, so the last reply to
        // arrive sets the adapter.
        MyLog.d("AppointmentMain", "显示类型cateId = " + cateId + "排序" + sort);
        // Reset before the request so it always fetches the first page.
        page = 1;

        HappyAdapter.getService().getFleaDetail(cityId, cateId, page, sort, district, new Callback<FleaCateModel>() {
                    @Override
                    public void success(FleaCateModel fleaCateModel, Response response) {
                        // A non-200 code or a null list hides the list and shows the tips text.
                        // A later load with a list shows the list again.
                        if (fleaCateModel.getCode().equals("200") && fleaCateModel.getList() != null) {
                            mAdapter = new FleaCateAdapter(FleaCateActivity.this, fleaCateModel);
                            mListView.setAdapter(mAdapter);
                            mListView.setVisibility(View.VISIBLE);
                            findViewById(R.id.tips).setVisibility(View.GONE);
                        } else {
                            TextView tips = (TextView) findViewById(R.id.tips);
							mListView.setVisibility(View.GONE);
                            tips.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the current list and page stay as they were.
                        error.printStackTrace();
                    }
                });
    }

	/**
	 * Appends to mAdapter's list. Without mAdapter (no show() has succeeded) it loads the first page
	 * instead.
	 */
	private void showMore() {
		// With no adapter there is nothing to append to, so the first page is loaded instead of
		// page.
		if (mAdapter == null) {
			show(sort);
			return;
		}
		// Uses page as already raised by onLoadMore, with the current sort and district.
		HappyAdapter.getService().getFleaDetail(cityId, cateId, page, sort, district, new Callback<FleaCateModel>() {
                    @Override
                    public void success(FleaCateModel model, Response response) {
                        // A non-200 code or null list leaves the list unchanged, and page keeps
                        // its raised value.
                        if (model.getCode().equals("200") && model.getList() != null) {
                            for (FleaCateModel.CateItem item : model.getList()) {
                                mAdapter.getModel().getList().add(item);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                        // Lowered so the next load-more asks for the same page again. Example: a
                        // failed page 3 drops page to 2, and the next load-more requests 3.
                        page--;
                    }
                });
	}

	/** 初始化列表 */
	private void initListView() {

		// Created before the listener is registered, since onRefresh and onLoadMore post to it.
		mHandler = new Handler();
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(this);
		// show() is called last, so the first request uses the initial sort and the default
		// district.
		mListView.setRefreshTime(getTime());

		show(sort);
		
	}

	@Override
	public void onRefresh() {
		// After 1.5 seconds, page is reset and show() sends the request; the indicators stop right
		// after sending, not on the reply.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				show(sort);
				Log.d("", "刷新");
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setRefreshTime(getTime());
			}
		}, 1500);
	}

	@Override
	public void onLoadMore() {
		// 加载更多
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d("", "加载更多");
				// Raised before the request, so the request uses the new value. From the initial
				// page 1, the first load-more asks for page 2.
				page++;
				showMore();

				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setRefreshTime(getTime());
			}
		}, 1500);
	}

	/**
	 * Month-day and 24-hour time, shown as the list's last refresh time.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}
}
