/*
 * Shows goods orders under four status tabs, nopay, pay, ok and cancel, above a pull-to-refresh
 * XListView. onCreate binds the views, sets this activity as the click and list listener, and then
 * marks nopayTab as selected. selectedTab remembers which tab is highlighted, so a click resets
 * only that one before highlighting the new tab. A refresh resets page to 1 and a load-more adds
 * one to it; either way a runnable is then posted to run after 1.5 s.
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

public class GoodsOrder extends BaseActivity implements OnClickListener , XListView.IXListViewListener {
  	private TextView nopayTab;
  	private TextView payTab;
  	private TextView okTab;
  	private TextView cancelTab;
  	/**
  	 * The highlighted tab. Every tab case in onClick dereferences it, so it must be set, which
  	 * onCreate does last, before any tab click arrives.
  	 */
  	private TextView selectedTab;
	final void loadData(boolean isPull){
	}
	XListView listView;
	/**
	 * Runs only once listView has been found. It turns on pull refresh, pull load and auto-load,
	 * and registers this activity for both list events.
	 */
	private void initListView(){
		listView.setPullLoadEnable(true);
    	listView.setPullRefreshEnable(true);
    	listView.setAutoLoadEnable(true);
    	listView.setRefreshTime(getRefreshTime());
    	listView.setXListViewListener(this);
	}
	/**
	 * Returns the current time formatted as month-day hour:minute for the list header.
	 */
	final String getRefreshTime() {
		SimpleDateFormat sf = new SimpleDateFormat("MM-dd HH:mm",Locale.CHINA);
		return sf.format(new Date());
	}
	/**
	 * Shared page counter. onRefresh sets it back to 1 and onLoadMore adds one, so three
	 * load-mores after a refresh give 4.
	 */
	private int page = 1;
	private Handler handler = new Handler();
	@Override
	public void onRefresh() {
		page = 1;
    	// The runnable fires 1500 ms later on the thread that created the handler, the main
    	// thread.
    	handler.postDelayed(new GoodsOrderRefreshRunnable(this),1500);
	}

	@Override
	public void onLoadMore() {
		page = page + 1;
    	// Incremented before posting, so the delayed runnable reads the new page.
    	handler.postDelayed(new GoodsOrderLoadMoreRunnable(this),1500);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back:
			finish();
			break;
		// Resets the previous tab and then highlights the clicked one. Clicking the tab that is
		// already selected resets it and colours it again, so it ends up highlighted.
		case R.id.pay:
			selectedTab.setTextColor(this.getResources().getColor(R.color.text_normal));
			selectedTab.setBackgroundResource(R.color.white);
			payTab.setTextColor(this.getResources().getColor(R.color.item_checked));
			payTab.setBackgroundResource(R.color.top_bar_weak_more);
			selectedTab = payTab;
			break;
		case R.id.nopay:
			selectedTab.setTextColor(this.getResources().getColor(R.color.text_normal));
			selectedTab.setBackgroundResource(R.color.white);
			nopayTab.setTextColor(this.getResources().getColor(R.color.item_checked));
			nopayTab.setBackgroundResource(R.color.top_bar_weak_more);
			selectedTab = nopayTab;
			break;
		case R.id.ok:
			selectedTab.setTextColor(this.getResources().getColor(R.color.text_normal));
			selectedTab.setBackgroundResource(R.color.white);
			okTab.setTextColor(this.getResources().getColor(R.color.item_checked));
			okTab.setBackgroundResource(R.color.top_bar_weak_more);
			selectedTab = okTab;
			break;
		case R.id.cancel:
			selectedTab.setTextColor(this.getResources().getColor(R.color.text_normal));
			selectedTab.setBackgroundResource(R.color.white);
			cancelTab.setTextColor(this.getResources().getColor(R.color.item_checked));
			cancelTab.setBackgroundResource(R.color.top_bar_weak_more);
			selectedTab = cancelTab;
			break;
		}
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_goods_order);
        ImageView backButton = (ImageView)findViewById(R.id.top_bar_back);
  		TextView titleView = (TextView)findViewById(R.id.top_bar_title);
  		backButton.setOnClickListener(this);
  		titleView.setText("商品订单");
  	
  		nopayTab = (TextView)findViewById(R.id.nopay);
  		payTab = (TextView)findViewById(R.id.pay);
  		okTab = (TextView)findViewById(R.id.ok);
  		cancelTab = (TextView)findViewById(R.id.cancel);
  		listView = (XListView)findViewById(R.id.list);
  		nopayTab.setOnClickListener(this);
  		payTab.setOnClickListener(this);
  		okTab.setOnClickListener(this);
  		cancelTab.setOnClickListener(this);
  		initListView();
  		// Assigned after the listeners are set. Clicks are delivered on the main thread only after
  		// onCreate returns, so no tab click can see it null.
  		selectedTab = this.nopayTab;
    }
}
