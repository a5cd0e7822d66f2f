/*
 * Lists the seller's services under up and down tabs in a pull-to-refresh XListView. loadData asks
 * ApiClient's service for one page, using the user token, the current page and tabType, and hands
 * the result to ServiceLoadCallback. page and tabType are the state shared by these methods. A
 * refresh resets page to 1, a load-more increments it, and a tab click switches tabType.
 * ServiceListResponse models a response as a list of ServiceItem entries.
 */
package com.lorritix.happylife.store;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.data.UserInfo;
import com.lorritix.happylife.net.ApiClient;
import com.lorritix.happylife.net.BaseResponse;
import com.lorritix.happylife.store.adapter.ServiceAdapter;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ServiceManager extends BaseActivity implements OnClickListener , XListView.IXListViewListener {
  	private TextView upTab;
  	private TextView downTab;
    
    ServiceAdapter adapter;
    
	/**
	 * Reads page and tabType when called, so both must be updated before the call. isPull is only
	 * passed on to ServiceLoadCallback.
	 */
	final void loadData(boolean isPull){
		ApiClient.getService().getStoreService(UserInfo.getToken(), page, tabType, new ServiceLoadCallback(this,isPull));
	}
	XListView listView;
	/**
	 * Expects listView to be set. It enables pull refresh, pull load and auto-load and makes this
	 * activity the listener.
	 */
	private void initListView(){
		listView.setPullLoadEnable(true);
    	listView.setPullRefreshEnable(true);
    	listView.setAutoLoadEnable(true);
    	listView.setRefreshTime(getRefreshTime());
    	listView.setXListViewListener(this);
	}
	/**
	 * The current time as month-day hour:minute, shown as the list's refresh time.
	 */
	final String getRefreshTime() {
		SimpleDateFormat sf = new SimpleDateFormat("MM-dd HH:mm",Locale.CHINA);
		return sf.format(new Date());
	}
	/**
	 * Page sent to getStoreService. A refresh makes it 1 and each load-more adds one, so a refresh
	 * followed by one load-more requests page 2.
	 */
	private int page = 1;
	/**
	 * Tab filter sent to getStoreService. It starts as "up" and onClick sets it to "up" or "down".
	 */
	private String tabType = "up";
	private Handler handler = new Handler();
	@Override
	public void onRefresh() {
		page = 1;
    	// page is reset before the post, so a loadData run from the delayed runnable would request
    	// page 1.
    	handler.postDelayed(new ServiceManagerRefreshRunnable(this),1500);
	}

	@Override
	public void onLoadMore() {
		// Incremented first, so a loadData run from the delayed runnable would request the next
		// page.
		page = page + 1;
    	handler.postDelayed(new ServiceManagerLoadMoreRunnable(this),1500);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back:
			finish();
			break;
		case R.id.up:
			downTab.setTextColor(this.getResources().getColor(R.color.text_normal));
			downTab.setBackgroundResource(R.color.white);
			upTab.setTextColor(this.getResources().getColor(R.color.item_checked));
			upTab.setBackgroundResource(R.color.top_bar_weak_more);
			// onClick only stores the new value and starts no request itself, so the next loadData
			// call is what uses it.
			tabType = "up";
			break;
		case R.id.down:
			upTab.setTextColor(this.getResources().getColor(R.color.text_normal));
			upTab.setBackgroundResource(R.color.white);
			downTab.setTextColor(this.getResources().getColor(R.color.item_checked));
			downTab.setBackgroundResource(R.color.top_bar_weak_more);
			tabType = "down";
			break;
		}
	}
	/**
	 * An inner, non-static class, so each instance is tied to a ServiceManager. getItems hands
	 * back the items field itself.
	 */
	public class ServiceListResponse extends BaseResponse{
		private List<ServiceItem> items;
		public List<ServiceItem> getItems() {
			return items;
		}
		/**
		 * One service entry. It has only getters; id and count are ints, while price and date are
		 * strings.
		 */
		public class ServiceItem{
			private int id;
			private String imageUrl;
			private String title;
			private String date;
			private String price;
			private int count;
			
			public String getImageUrl() {
				return imageUrl;
			}
			public String getPrice() {
				return price;
			}
			public int getId() {
				return id;
			}
			public String getDate() {
				return date;
			}
			public String getTitle() {
				return title;
			}
			public int getCount() {
				return count;
			}
		}
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the goods manager layout, which supplies the up, down and list views looked up
        // below.
        setContentView(R.layout.store_goods_manager);
        ImageView backButton = (ImageView)findViewById(R.id.top_bar_back);
		TextView titleView = (TextView)findViewById(R.id.top_bar_title);
		backButton.setOnClickListener(this);
		titleView.setText("我的服务");
	
		upTab = (TextView)findViewById(R.id.up);
		downTab = (TextView)findViewById(R.id.down);
		listView = (XListView)findViewById(R.id.list);
		upTab.setOnClickListener(this);
		downTab.setOnClickListener(this);
		initListView();
    }
}
