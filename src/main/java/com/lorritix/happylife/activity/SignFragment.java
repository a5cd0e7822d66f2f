package com.lorritix.happylife.activity;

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
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lists the user's activities under the "sign" tab, one page at a time starting at page 1, with
 * pull-to-refresh and load-more.
 */
public class SignFragment extends Fragment implements XListView.IXListViewListener {
	private View view;
	private XListView listView;
	private MyActivityItemAdapter adapter;
	private String tab = "sign";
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
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}
	
	@Override
	public void onRefresh() {
		// The page is reset before the delayed fetch, so the fetch 1000 ms later asks for page 1
		// and builds a new adapter.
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
		// list; a failed fetch takes it back.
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

	@Override
	public void onStart() {
		super.onStart();
	}


	void getData(final boolean isLoadMore) {
		HappyAdapter.getService().getMyActivity(AppConfig.user.getUser_token(),tab,page, new Callback<MyActivity.MyActivityModel>() {

			@Override
			public void success(MyActivity.MyActivityModel myAppoModel, Response response) {
				if (myAppoModel.getCode().equals("200")) {
					if (myAppoModel.getList() != null) {
						// On load-more the new items are appended in place to the adapter's list.
						// A refresh, or a load-more with no adapter or list yet, builds a new
						// adapter that holds only this page.
						if (isLoadMore && adapter != null
								&& adapter.getModel().getList() != null) {
							List<MyActivity.MyActivityItem> list = adapter.getModel()
									.getList();
							for (MyActivity.MyActivityItem item : myAppoModel.getList()) {
								list.add(item);
							}
							adapter.getModel().setList(list);
							adapter.notifyDataSetChanged();
						} else {
							adapter = new MyActivityItemAdapter(getActivity(), myAppoModel,tab,handler);
							listView.setAdapter(adapter);
						}
					}
				}
				// Only a first-page response with a null list hides the list; a load-more page
				// with no list leaves it shown.
				if (!isLoadMore) {
					if (myAppoModel.getList() == null) {
						listView.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void failure(RetrofitError error) {
				error.printStackTrace();
				// A failed load-more is asked for again by the next one.
				if (isLoadMore) {
					page--;
				}
				MyToast.showNetError(listView.getContext());
			}
		});
	}
	// Removes the item at the position passed in msg.obj
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj must be an Integer. Unboxing it picks remove(int index), so 2 removes the
			// third row, not an element equal to 2.
			adapter.getModel().getList().remove(((Integer) msg.obj).intValue());
			adapter.notifyDataSetChanged();
		}

	};
}
