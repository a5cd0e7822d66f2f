/*
 * Handles one page reply for ServiceManager by writing straight into the activity's adapter and
 * listView fields, which it reads, replaces or appends to.
 */
package com.lorritix.happylife.store;

import com.lorritix.happylife.store.adapter.ServiceAdapter;
import com.lorritix.happylife.store.ui.MyService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * ServiceManager 加载服务列表的回调: 刷新时用这一页新建列表, 加载更多时接到列表后面
 */
public class ServiceLoadCallback implements Callback<MyService.ServiceManagerModel> {

	private ServiceManager activity;
	private boolean isPull;

	public ServiceLoadCallback(ServiceManager activity, boolean isPull) {
		this.activity = activity;
		this.isPull = isPull;
	}

	@Override
	public void success(MyService.ServiceManagerModel model, Response response) {
		// A non-200 code or a null list is ignored without any message, leaving the current list
		// as it is.
		if (!model.getCode().equals("200") || model.getList() == null) {
			return;
		}
		if (isPull || activity.adapter == null) {
			// Also taken on a load-more when no adapter exists yet; a null tab in the reply is
			// passed on as "up".
			activity.adapter = new ServiceAdapter(activity, model, model.getTab() == null ? "up" : model.getTab());
			activity.listView.setAdapter(activity.adapter);
		} else {
			activity.adapter.getModel().getList().addAll(model.getList());
			activity.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void failure(RetrofitError error) {
		error.printStackTrace();
	}
}
