/*
 * Shows a paged list of shops from a remote service, narrowed by sort order, district and
 * category. The sort tabs, the district dialog and the category spinner each write one of the
 * shared fields sort, district or cateId, then call show(false), which asks for page 1 and
 * replaces the list adapter. Pull-to-refresh and load-more wait 1500 ms on mHandler before calling
 * show. Load-more raises page before show(true) appends the results, and a failed load-more lowers
 * it again. cates is set only when a first-page load succeeds, and onItemSelected needs it for any
 * category other than "all".
 */
package com.lorritix.happylife.citytaobao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TaobaoActivity extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener,XListView.IXListViewListener,AdapterView.OnItemClickListener{
	/**
	 * When true, the next tap on the selected tab switches to its ascending key; when false, to
	 * its descending key. Moving to another tab resets it to true, which shows that tab in
	 * descending order.
	 */
	private boolean isUpToDown = true;
	private ImageView back;
	private TextView selDefault;
	private TextView selRenqi;
	private TextView selSele;
	private XListView mListView;
	private TaobaoListAdapter mAdapter;
	private TextView nowSelected;//当前选中的排序项
	/**
	 * Indexes 0–3 hold the ascending keys and indexes 4–7 the descending keys for the same field,
	 * at index + 4. The default tab uses 0 and 4, the renqi tab uses 1 and 5.
	 */
	private String[] sorts = {
		"time_asc","view_asc",	"comment_asc",	"sales_asc",	"time_desc",	"view_desc",	"comment_desc",	"sales_desc",
	};
//	time_asc时间正序
//	view_asc浏览正序
//	comment_asc评论正序
//	sales_asc销量正序
//	time_desc时间倒序
//	view_desc浏览倒序
//	comment_desc评论倒序
//	sales_desc销量倒序
	private String sort = sorts[0];
	private String lng = "113.765964";//默认经度
	private String lat = "23.0206";//默认纬度
	/**
	 * It is filled with the district dialog's spinner position as text, so that spinner's item
	 * order must match these codes.
	 */
	private String district = "0";//全部0,1香洲区，2斗门区，3金湾区
	private Spinner spinner;
	private String cateId;
	private String cityId;
	private Handler mHandler;
	/**
	 * One-based page number sent with each request; every first-page load sets it back to 1.
	 */
	private int page;
	/**
	 * Categories from the last successful first-page response; onItemSelected maps spinner
	 * positions onto it.
	 */
	private List<TaobaoListModel.CateItem> cates;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taobao_activity);
		back = (ImageView) findViewById(R.id.back);
		spinner=(Spinner) findViewById(R.id.spinner);
		back.setOnClickListener(this);
		selDefault = (TextView) findViewById(R.id.select_default);
		selRenqi = (TextView) findViewById(R.id.select_renqi);
		selSele = (TextView) findViewById(R.id.select_sele);
		mListView = (XListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		
		
		selDefault.setOnClickListener(this);
		selRenqi.setOnClickListener(this);
		selSele.setOnClickListener(this);
		
		// The default tab starts as the selected one, so its first tap flips the direction instead
		// of switching tabs.
		nowSelected = selDefault;
		cityId = AppConfig.cityId;
		spinner.setOnItemSelectedListener(this);
		initListView();
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.select_default:
			// Tapping the tab that is already selected only flips the direction. Tapping another
			// tab recolours the old and new tabs and starts at descending order.
			if (nowSelected==selDefault) {
				if (isUpToDown) {
					MyLog.d("", "显示默认顺序从低到高");
					isUpToDown = false;
					nowSelected.setText("默认△");
					sort = sorts[0];
					show(false);
				}else {
					MyLog.d("", "显示默认顺序从高到低");
					isUpToDown = true;
					nowSelected.setText("默认▽");
					sort = sorts[4];
					show(false);
				}
			}else {
				nowSelected.setTextColor(getResources().getColor(R.color.item_normal));
				nowSelected = selDefault;
				nowSelected.setTextColor(getResources().getColor(R.color.item_checked));
				nowSelected.setText("默认▽");
				isUpToDown = true;
				MyLog.d("", "显示默认顺序从高到低");
				sort = sorts[4];
				show(false);
			}
			break;
		case R.id.select_renqi:
			if (nowSelected==selRenqi) {
				if (isUpToDown) {
					MyLog.d("", "显示人气顺序从低到高");
					isUpToDown = false;
					nowSelected.setText("人气△");
					sort = sorts[1];
					show(false);
				}else {
					MyLog.d("", "显示人气顺序从高到低");
					isUpToDown = true;
					nowSelected.setText("人气▽");
					sort = sorts[5];
					show(false);
				}
			}else {
				// Switching to the renqi tab always starts descending, with sorts[5].
				nowSelected.setTextColor(getResources().getColor(R.color.item_normal));
				nowSelected = selRenqi;
				nowSelected.setTextColor(getResources().getColor(R.color.item_checked));
				nowSelected.setText("人气▽");
				isUpToDown = true;
				MyLog.d("", "显示人气顺序从高到低");
				sort = sorts[5];
				show(false);
			}
			break;
		case R.id.select_sele:
			// The order of this list is the district code, because the selected position is sent
			// as district. For example, 斗门区 at position 2 sends "2".
			List<String> list = new ArrayList<String>();
			list.add("全部");
			list.add("香洲区");
			list.add("斗门区");
			list.add("金湾区");
			final View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_district, null, false);
			MyDialog dialog = new MyDialog(this, "按地区筛选", view, "确定", "取消", null, 
					new View.OnClickListener() {
						@Override
						public void onClick(View clicked) {
							// The position is read only when the confirm button is tapped. It
							// triggers a fresh first page with the current sort and cateId.
							district = String.valueOf(((Spinner) view.findViewById(R.id.spinner_dis)).getSelectedItemPosition());
							show(false);
							
						}
					});
			// The adapter is attached to the dialog's spinner after the dialog is built but before
			// it is shown.
			Spinner spinner_dis = (Spinner) view.findViewById(R.id.spinner_dis);
			ArrayAdapter<String> districtAdapter = new ArrayAdapter<String>
				(this, android.R.layout.simple_spinner_item, list);
				districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_dis.setAdapter(districtAdapter);
			dialog.show();
			break;
		default:
			break;
		}
	}
	/**调用接口显示列表 boolean:告诉show方法是否加载更多
	 * @param isShowMOre
	 */
	private void show(final boolean isShowMOre) {
		MyLog.d("AppointmentMain", "显示类型cateId = "+cateId+"是否显示项目排序"+sort);
		// Without a location fix, empty strings are sent for longitude and latitude. A first-page
		// load (a sort tab, the district filter, a category, a refresh) asks for page 1; a load-more
		// sends the page its caller advanced to.
		if (!isShowMOre) page = 1;
		HappyAdapter.getService().getTaobaoList(
				AppConfig.user.getUser_token(), 
				cityId, 
				cateId, 
				AppConfig.bdLocation==null?"":String.valueOf(AppConfig.bdLocation.getLongitude()), 
				AppConfig.bdLocation==null?"":String.valueOf(AppConfig.bdLocation.getLatitude()), 
				sort, 
				district, 
				page, 
				new Callback<TaobaoListModel>() {

					@Override
					public void success(TaobaoListModel model, Response res) {
						MyLog.d("TaobaoListActivity", model.getInfo());
						// A response whose code is not "200", or whose list is null, leaves the
						// current list as it is and shows no message.
						if (model.getCode().equals("200")) {
							if (model.getList()!=null) {
								// A first-page load replaces the adapter. A load-more appends to
								// the current adapter's list, or builds the first adapter when no
								// earlier load has set mAdapter.
								if (!isShowMOre || mAdapter == null) {
									cates = model.getCates();
									mAdapter = new TaobaoListAdapter(TaobaoActivity.this, model);
									mListView.setAdapter(mAdapter);
								}else {
									// New items are added to the list held by the adapter's own
									// model. The adapter then redraws, and getCount picks up the
									// larger size.
									List<TaobaoListModel.TaobaoListItem> list = mAdapter.getModel().getList();
									for (TaobaoListModel.TaobaoListItem item : model.getList()) {
										list.add(item);
									}
									mAdapter.getModel().setList(list);
									mAdapter.notifyDataSetChanged();
								}
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// Undoes the increment made in onLoadMore, so the next load-more asks for
						// the same page again. For example, if page 3 fails, page returns to 2,
						// and the next attempt asks for 3.
						if (isShowMOre) page--;
						MyToast.showToast(TaobaoActivity.this, "加载失败,请检查您的网络");
						error.printStackTrace();
					}
		});
	}
	
	/** 初始化listview*/
	private void initListView() {
		// onRefresh and onLoadMore post their delayed work to this Handler, which is created on
		// the thread running onCreate.
		mHandler = new Handler();
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(getTime());
		mListView.autoRefresh();
	}

	@Override
	public void onRefresh() {
		// After 1500 ms the refresh indicators are stopped and the time label is updated before
		// the request is sent, so the indicators do not wait for the response.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				page = 1;//回到第一页
				Log.d("", "刷新");
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setRefreshTime(getTime());
				show(false);
			}
		}, 1500);
		
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Log.d("", "加载更多");
				// page is raised before show(true) so that the request carries the next page
				// number.
				page++;
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setRefreshTime(getTime());
				show(true);
			}
		}, 1500);
		
	}
	
	private String getTime() {
		// Time label in month-day hour:minute form for the refresh header.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
				.format(new Date());
	}

	/** position 0 为全部，其余对应 cates 中的分类 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Position n from 1 to 4 maps to cates.get(n - 1). Any higher position leaves cateId
		// unchanged. A category the server has not sent (none loaded yet, or fewer than n) is
		// ignored.
		if (position > 0 && (cates == null || position > cates.size())) return;
		switch (position) {
		case 0:
			cateId = "0";
			break;
		case 1:
			cateId = cates.get(0).getId()+"";
			break;
		case 2:
			cateId = cates.get(1).getId()+"";
			break;
		case 3:
			cateId = cates.get(2).getId()+"";
			break;
		case 4:
			cateId = cates.get(3).getId()+"";
			break;
		default:
			break;
		}
		// A category change resets sort to sorts[0] and reloads page 1. It does not change the tab
		// labels, the tab colours or isUpToDown.
		sort = sorts[0];
		page = 1;
		show(false);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	


	/**
	 * Static entry point that starts this screen from any Context.
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, TaobaoActivity.class));
	}
	
}
