/*
 * Reads ServiceOrder's listView and getRefreshTime directly, so both must stay package-visible;
 * both indicators stop before loadData(true), whichever gesture started it.
 */
package com.lorritix.happylife.store;

/**
 * ServiceOrder 下拉刷新的延时任务: 收起列表的刷新/加载状态, 更新刷新时间, 然后重新加载
 */
class ServiceOrderRefreshRunnable implements Runnable {

	private ServiceOrder activity;

	ServiceOrderRefreshRunnable(ServiceOrder activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.listView.stopRefresh();
		activity.listView.stopLoadMore();
		activity.listView.setRefreshTime(activity.getRefreshTime());
		activity.loadData(true);
	}
}
