/*
 * Shows the user's appointments under the tab "all" in a pull-to-refresh list, fetched one page at
 * a time through getMyAppointment. initListView turns on pull refresh and pull load, then fetches
 * the first page. onRefresh resets the page to 1 and onLoadMore advances it; each waits 1000 ms on
 * the handler, stops the list's indicators and then calls getData. getData either appends to the
 * adapter's model list or builds a new adapter. The same handler is passed into that adapter and
 * takes its removal messages.
 */
package com.lorritix.happylife.appointment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AllFragment extends Fragment implements XListView.IXListViewListener {
	private View view;
	private XListView listView;
	private MyAppoListAdapter adapter;
	private String tab = "all";
	/**
	 * One-based page number sent with each request: onRefresh resets it, onLoadMore advances it,
	 * and a failed load-more steps it back.
	 */
	private int page = 1;
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_appointment_fragment, container,false);
		listView = (XListView) view.findViewById(R.id.list);
		initListView();
		return view;
	}
	private void initListView(){
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setRefreshTime(getTime());
		getData(false);
	}
	/**
	 * Label for the last refresh: month-day, then hour:minute on a 24-hour clock.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}
	
	@Override
	public void onRefresh() {
		// Reset before the delayed fetch, so getData(false) asks for page 1 and replaces the
		// adapter.
		this.page = 1;
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.stopLoadMore();
				listView.stopRefresh();
				listView.setRefreshTime(getTime());
				getData(false);
			}
		}, 1000);
	}
	@Override
	public void onLoadMore() {
		// The page advances at once, and the fetch 1000 ms later appends that page to the current
		// list; a failed fetch rolls it back.
		page++;
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.stopLoadMore();
				listView.stopRefresh();
				listView.setRefreshTime(getTime());
				getData(true);
			}
		}, 1000);
	}


	private void getData(final boolean isLoadMore) {
		HappyAdapter.getService().getMyAppointment(AppConfig.user.getUser_token(),tab,page, new Callback<MyAppoModel>() {

			@Override
			public void success(MyAppoModel myAppoModel, Response response) {
				// Only code "200" touches the adapter; any other code leaves the rows already
				// shown as they are.
				if (myAppoModel.getCode().equals("200")) {
					if (myAppoModel.getList() != null) {
						// On load-more the new items are appended in place to the adapter's list.
						// A refresh, or a load-more with no adapter or list yet, builds a new
						// adapter that holds only this page.
						if (isLoadMore && adapter != null
								&& adapter.getMyAppoModel().getList() != null) {
							List<MyAppoItem> list = adapter.getMyAppoModel().getList();
							for (MyAppoItem item : myAppoModel.getList()) {
								list.add(item);
							}
							adapter.getMyAppoModel().setList(list);
							adapter.notifyDataSetChanged();
						} else {
							adapter = new MyAppoListAdapter(getActivity(), myAppoModel,tab,handler);
							listView.setAdapter(adapter);
						}
					}
				}
				// On a refresh or the first load, a missing list hides the list view whatever the
				// code. Nothing in this class makes it visible again.
				if (!isLoadMore) {
					if (myAppoModel.getList() == null) {
						listView.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void failure(RetrofitError error) {
				error.printStackTrace();
				// The failed page is stepped back so the next load-more asks for it again; no
				// message is shown here.
				if (isLoadMore) page--;
			}
		});
	}
	// Removes the item passed in msg.obj
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Needs an adapter to exist; messages come from MyAppoListAdapter, which is handed
			// this handler in getData.
			adapter.getMyAppoModel().getList().remove(msg.obj);
			adapter.notifyDataSetChanged();
		}

	};
}
