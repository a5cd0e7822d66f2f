/*
 * Reads ServiceOrder's listView and getRefreshTime directly, so both must stay package-visible;
 * both indicators stop before loadData(false), whichever one was showing.
 */
package com.lorritix.happylife.store;

/**
 * ServiceOrder 上拉加载的延时任务: 收起列表的刷新/加载状态, 更新刷新时间, 然后加载下一页
 */
class ServiceOrderLoadMoreRunnable implements Runnable {

	private ServiceOrder activity;

	ServiceOrderLoadMoreRunnable(ServiceOrder activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.listView.stopRefresh();
		activity.listView.stopLoadMore();
		activity.listView.setRefreshTime(activity.getRefreshTime());
		activity.loadData(false);
	}
}
