/*
 * Lists mall stores from getMallList and lets the user sort them by time, views, comments or
 * sales, filter by district, refresh and page through them. Every change of sort or district goes
 * through show(String), which sets page 1 and replaces the rows. onLoadMore raises page and calls
 * show(boolean, String) to append rows to the adapter's list. The fields sort, page, district and
 * adapter are shared by the click handler, both pull gestures and the network callback, so each
 * request uses whatever values they hold when it is sent.
 */
package com.lorritix.happylife.happymall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.appointment.GoodsAndServiceDetail;
import com.lorritix.happylife.happymall.model.CateListModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Store list screen for the mall. The initial load uses sorts[4] (newest first, as isUpToDown
 * says). Header taps then switch the sort, and pulling or scrolling to the end reloads or
 * appends pages from getMallList.
 */
public class HaoCaiChaoShi extends BaseActivity implements
		XListView.IXListViewListener {

	@ViewInject(R.id.top_bar_title)
	private TextView title;
	@ViewInject(R.id.top_bar_back)
	private ImageView back;
	@ViewInject(R.id.select_default)
	private TextView selDefault;
	@ViewInject(R.id.select_renqi)
	private TextView selRenqi;
	@ViewInject(R.id.select_comment)
	private TextView selComment;
	@ViewInject(R.id.select_xiaoliang)
	private TextView selXiaoliang;
	@ViewInject(R.id.select_sele)
	private TextView selSele;
	/**上拉刷新用 */
	private Handler handler = new Handler();
	private int cateId;
	@ViewInject(R.id.list)
	private XListView listView;
	/**
	 * The header that is highlighted now. onClick compares it by reference: a tap on this same
	 * header flips the order, and a tap on any other header moves the highlight there.
	 */
	private TextView nowSelected;
	/** true表示当前为从高到低 */
	private boolean isUpToDown = true;
	// 排序方式：前四个为升序，后四个为降序
	private String[] sorts = { "time_asc", "view_asc", "comment_asc",
			"sales_asc", "time_desc", "view_desc", "comment_desc", "sales_desc" };
	/**
	 * The 1-based page the next request asks for. show(String) and onRefresh set it to 1,
	 * onLoadMore raises it, and a failed load-more lowers it again.
	 */
	private int page = 1;

	public static final String CATE_ID = "CATE_ID";
	/**
	 * The current sort key. Refresh, load-more and the district dialog reuse it, so they keep
	 * whatever order the header taps chose.
	 */
	private String sort;
	private MyAdapter adapter;
	private String lng = AppConfig.bdLocation == null ? "" : String.valueOf(AppConfig.bdLocation.getLongitude());
	private String lat = AppConfig.bdLocation == null ? "" : String.valueOf(AppConfig.bdLocation.getLatitude());
	/** 地区，0表示全部 */
	private String district = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.happy_mall_cate_list);
		ViewUtils.inject(this);
		
		// The first load sorts by time, descending, with the default header highlighted. Because
		// isUpToDown starts as true, the first tap on the default header switches to sorts[0],
		// which is ascending.
		sort = sorts[4];
		nowSelected = selDefault;

		title.setText("本地超市");
		initListView();
	}

	private void initListView() {
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		// Sets the "last refreshed" label to the current time. onRefresh and onLoadMore update it
		// again each time they finish.
		listView.setRefreshTime(getTime());
		listView.setAutoLoadEnable(true);
		listView.setXListViewListener(this);

		// Starts the first page load from onCreate, so the list fills without a pull gesture.
		show(sort);
	}

	/** 获取时间 */
	private String getTime() {
		// Gives month-day and 24-hour time with no year, which is short enough for the refresh
		// label.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}

	@OnClick({ R.id.select_default, R.id.select_sele, R.id.select_comment,
			R.id.select_renqi, R.id.select_xiaoliang, R.id.top_bar_back })
	public void onClick(View v) {
		// Each of the four sort headers follows the same steps. For the popularity header: the
		// first tap moves the highlight to it, shows "人气▽" and uses sorts[5]. A second tap shows
		// "人气△" and uses sorts[1]. A third tap goes back to sorts[5].
		switch (v.getId()) {
		case R.id.top_bar_back:
			finish();
			break;
		case R.id.select_default:
			if (nowSelected == selDefault) {
				if (isUpToDown) {
					MyLog.d("", "显示默认顺序从低到高");
					isUpToDown = false;
					nowSelected.setText("默认△");
					sort = sorts[0];
					show(sort);
				} else {
					MyLog.d("", "显示默认顺序从高到低");
					isUpToDown = true;
					nowSelected.setText("默认▽");
					sort = sorts[4];
					show(sort);
				}
			} else {
				// Swaps the highlight colours: the old header goes back to the normal colour
				// before nowSelected points to the new one.
				nowSelected.setTextColor(getResources().getColor(R.color.item_normal));
				nowSelected = selDefault;
				nowSelected.setTextColor(getResources().getColor(R.color.item_checked));
				nowSelected.setText("默认▽");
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
					nowSelected.setText("评论△");
					sort = sorts[2];
					show(sort);
				} else {
					MyLog.d("", "显示评论顺序从高到低");
					isUpToDown = true;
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
				MyLog.d("", "显示评论顺序从高到低");
				sort = sorts[6];
				show(sort);
			}
			break;
		case R.id.select_renqi:
			if (nowSelected == selRenqi) {
				if (isUpToDown) {
					MyLog.d("", "显示人气顺序从低到高");
					isUpToDown = false;
					nowSelected.setText("人气△");
					sort = sorts[1];
					show(sort);
				} else {
					MyLog.d("", "显示人气顺序从高到低");
					isUpToDown = true;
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
				MyLog.d("", "显示人气顺序从高到低");
				sort = sorts[5];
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
				nowSelected.setTextColor(getResources().getColor(R.color.item_normal));
				nowSelected = selXiaoliang;
				nowSelected.setTextColor(getResources().getColor(R.color.item_checked));
				nowSelected.setText("销量▽");
				isUpToDown = true;
				MyLog.d("", "显示销量顺序从高到低");
				sort = sorts[7];
				show(sort);
			}
			break;
		case R.id.select_sele:
			// The names shown in the district spinner. Each position matches the entry at the same
			// index in distIds.
			List<String> list = new ArrayList<String>();
			list.add("全部");
			list.add("香洲区");
			list.add("斗门区");
			list.add("金湾区");
			
			// The region ids of the districts listed, in the same order.
			final String[] distIds = { "0", "440402", "440403", "440404" };
			final View viewContent = LayoutInflater.from(HaoCaiChaoShi.this).inflate(R.layout.dialog_select_district, null, false);
			MyDialog dialog = new MyDialog(HaoCaiChaoShi.this, "按地区筛选", viewContent, "确定", "取消", null, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The district picked is set before reloading with the current sort.
					district = distIds[((Spinner) viewContent.findViewById(R.id.spinner_dis)).getSelectedItemPosition()];
					show(sort);
				}
			});

			// The spinner is filled after the dialog is built but before the dialog is shown. The
			// confirm listener reads the selected position only when it is clicked, so it sees the
			// user's current choice.
			Spinner spinner = (Spinner) viewContent.findViewById(R.id.spinner_dis);
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
			// 设置下拉列表的风格
			arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// 设置适配器
			spinner.setAdapter(arrayAdapter);
			dialog.show();
			break;
		}
	}

	/**
	 * Setting page to 1 first means every sort or district change asks for the first page, which
	 * the callback then loads as a replacement rather than an append.
	 */
	private void show(String sort) {
		page = 1;

		show(false, sort);
	}

	/**
	 * Only a reply with code "200" and a non-null list changes the data. A failed request leaves
	 * the list as it was, and a failed load-more gives its page back.
	 */
	private void show(final boolean isLoadMore, String sort) {
		// Sends the city from AppConfig.cityId, the fixed 11, the page, the sort key and the
		// district. The callback captures isLoadMore, so it knows whether to append or replace.
		HappyAdapter.getService().getMallList(AppConfig.cityId,11, page, sort, district, new Callback<CateListModel>() {
					@Override
					public void success(CateListModel model, Response response) {
						if (model.getCode().equals("200")&&model.getList()!=null) {
							listView.setVisibility(View.VISIBLE);
							// The append path needs an adapter from an earlier load. A first-page
							// load, or a load-more with no adapter yet, builds a new adapter, so
							// old rows are dropped.
							if (!isLoadMore || adapter == null || adapter.getModel() == null) {
								adapter = new MyAdapter(HaoCaiChaoShi.this, model.getList());
								listView.setAdapter(adapter);
							} else {
								for (CateListModel.ListItem item : model.getList()) {
									adapter.getModel().add(item);
								}
								adapter.notifyDataSetChanged();
							}
						}
						// A first-page reply with no list hides the list, whatever its code is. A
						// load-more that returns no list leaves the rows already shown.
						if (!isLoadMore&&model.getList()==null) {
							listView.setVisibility(View.GONE);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						error.printStackTrace();
						if (isLoadMore) page--;
					}
				});

	}

	@Override
	public void onRefresh() {
		// page is reset at once, so a load-more that is still waiting sees page 1 and does
		// nothing. After 1000 ms both indicators stop, the time label updates and show(sort)
		// reloads page 1.
		page = 1;

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Both stop calls run, whichever gesture started the delay, so neither indicator
				// is left spinning.
				listView.stopLoadMore();
				listView.stopRefresh();
				listView.setRefreshTime(getTime());

				show(sort);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the delayed request, so the request asks for the next page.
		// For example, page 1 becomes 2 and is then appended. A sort tapped or a refresh meanwhile
		// has set page 1 again and loads it itself, so nothing is appended then.
		page++;

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.stopLoadMore();
				listView.stopRefresh();
				listView.setRefreshTime(getTime());

				if (page > 1) show(true, sort);
			}
		}, 1000);
	}
	
	/**
	 * Keeps the list object from the reply itself. Load-more adds items to that same list through
	 * getModel, so notifyDataSetChanged is enough to show them.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<CateListModel.ListItem> list;
		private Context context;

		public MyAdapter(Context context, List<CateListModel.ListItem> list) {
			this.context=context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so an empty adapter is allowed.
			return list == null ? 0 : list.size();
		}

		@Override
		public CateListModel.ListItem getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the store item's id as the row id.
			return list.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(context).inflate(
					R.layout.happy_mall_list_tiem, parent,false);
			
			ImageView imageView = (ImageView) view.findViewById(R.id.appo_image);
			TextView name = (TextView) view.findViewById(R.id.appo_name);
			TextView price = (TextView) view.findViewById(R.id.appo_price);
			TextView alias = (TextView) view.findViewById(R.id.appo_description);
			final CateListModel.ListItem item = list.get(position);
			
			// The item's image path is added to the end of AppConfig.BASE_API to make the URL that
			// Picasso loads.
			Picasso.with(context).load(AppConfig.BASE_API+item.getImages()).into(imageView);
			name.setText(item.getName());
			// Shows the discounted price after a ￥ sign.
			price.setText("￥"+item.getDiscount_price());
			alias.setText(item.getAliases());
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,GoodsAndServiceDetail.class);
					// TYPE_GOODS and the item id are the extras the detail screen receives from this
					// list.
					intent.putExtra("TYPE", GoodsAndServiceDetail.TYPE_GOODS);
					intent.putExtra("id", item.getId());
					startActivity(intent);
				}
			});
			
			return view;
		}

		private List<CateListModel.ListItem> getModel() {
			return list;
		}
	}

}
