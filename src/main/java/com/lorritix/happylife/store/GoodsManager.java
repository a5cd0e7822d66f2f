/*
 * Shows the seller's goods under two tabs, up and down, above a pull-to-refresh XListView.
 * onCreate finds the back button, the tabs and the list, sets itself as their click listener and
 * then configures the list. That makes this activity the list's refresh and load-more listener.
 * Each of those events changes the shared page counter and then posts a runnable to the handler to
 * run 1.5 s later. A tab click only changes the colours of the two tabs and records no tab state.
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
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GoodsManager extends BaseActivity implements OnClickListener , XListView.IXListViewListener {
  	private TextView upTab;
  	private TextView downTab;
	final void loadData(boolean isPull){
		
	}
	XListView listView;
	/**
	 * listView must already be assigned, which is why onCreate calls this after findViewById. It
	 * enables pull refresh, pull load and auto-load, and stamps the header with the current time.
	 */
	private void initListView(){
		listView.setPullLoadEnable(true);
    	listView.setPullRefreshEnable(true);
    	listView.setAutoLoadEnable(true);
    	listView.setRefreshTime(getRefreshTime());
    	listView.setXListViewListener(this);
	}
	/**
	 * Builds a new formatter on each call and returns the current time as month-day hour:minute.
	 */
	final String getRefreshTime() {
		SimpleDateFormat sf = new SimpleDateFormat("MM-dd HH:mm",Locale.CHINA);
		return sf.format(new Date());
	}
	/**
	 * Page number, starting at 1. A refresh resets it and each load-more adds one, so a refresh
	 * followed by two load-mores leaves it at 3.
	 */
	private int page = 1;
	/**
	 * Created when the activity is constructed, so it posts to the main thread's looper.
	 */
	private Handler handler = new Handler();
	@Override
	public void onRefresh() {
		page = 1;
    	// page is reset before the post, so the runnable sees 1 when it runs 1500 ms later.
    	handler.postDelayed(new GoodsManagerRefreshRunnable(this),1500);
	}

	@Override
	public void onLoadMore() {
		page = page + 1;
    	handler.postDelayed(new GoodsManagerLoadMoreRunnable(this),1500);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back:
			finish();
			break;
		// The clicked tab gets item_checked text on a top_bar_weak_more background, and the other
		// tab goes back to text_normal on white.
		case R.id.up:
			downTab.setTextColor(this.getResources().getColor(R.color.text_normal));
			downTab.setBackgroundResource(R.color.white);
			upTab.setTextColor(this.getResources().getColor(R.color.item_checked));
			upTab.setBackgroundResource(R.color.top_bar_weak_more);
			break;
		case R.id.down:
			upTab.setTextColor(this.getResources().getColor(R.color.text_normal));
			upTab.setBackgroundResource(R.color.white);
			downTab.setTextColor(this.getResources().getColor(R.color.item_checked));
			downTab.setBackgroundResource(R.color.top_bar_weak_more);
			break;
		}
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_goods_manager);
        ImageView backButton = (ImageView)findViewById(R.id.top_bar_back);
		TextView titleView = (TextView)findViewById(R.id.top_bar_title);
		backButton.setOnClickListener(this);
		titleView.setText("我的商品");
	
		upTab = (TextView)findViewById(R.id.up);
		downTab = (TextView)findViewById(R.id.down);
		listView = (XListView)findViewById(R.id.list);
		upTab.setOnClickListener(this);
		downTab.setOnClickListener(this);
		// Must come after listView is found, or initListView would dereference null.
		initListView();
    }
}
