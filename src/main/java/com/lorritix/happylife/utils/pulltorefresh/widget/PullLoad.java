/*
 * Holds the header and footer text views and the refresh and load-more state shared by XListView
 * and XScrollView. Those hosts place the views and forward their touches to onTouch. startRefresh
 * and startLoadMore set a busy flag, change the text and call the abstract onRefresh or
 * onLoadMore. The host's user must then call stopRefresh or stopLoadMore to clear the flag,
 * because any further start is ignored until they do.
 */
package com.lorritix.happylife.utils.pulltorefresh.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * XListView 与 XScrollView 共用的下拉刷新头部、加载更多底部及其状态
 */
abstract class PullLoad {
    /**
     * A release must land more than this many raw pixels below the down point to count as a pull.
     */
    private static final int PULL_DISTANCE = 120;

    final TextView header;
    final TextView footer;
    boolean autoLoad = true;
    private boolean pullRefresh = true;
    private boolean pullLoad = true;
    private boolean refreshing = false;
    private boolean loading = false;
    private String refreshTime = "";
    /**
     * -1 means no gesture is under way, so an up without a recorded down cannot start a refresh.
     */
    private float downY = -1;

    PullLoad(Context context) {
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 20, 0, 20);
        header.setText("下拉刷新");
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 20, 0, 20);
        footer.setText("查看更多");
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    abstract void onRefresh();

    abstract void onLoadMore();

    void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
        header.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        footer.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    void setRefreshTime(String time) {
        refreshTime = time;
        // While a refresh runs, the header keeps its progress text; the stored time is shown later
        // by stopRefresh.
        if (!refreshing) {
            header.setText("下拉刷新  最后更新: " + time);
        }
    }

    void stopRefresh() {
        refreshing = false;
        header.setText("下拉刷新  最后更新: " + refreshTime);
    }

    void stopLoadMore() {
        loading = false;
        footer.setText("查看更多");
    }

    void startRefresh() {
        // Returns when pull-to-refresh is disabled or a refresh is already running, so repeated
        // pulls make only one onRefresh call.
        if (!pullRefresh || refreshing) return;
        refreshing = true;
        header.setText("正在刷新...");
        onRefresh();
    }

    /** 刷新进行中不再加载更多，两者共用页码 */
    void startLoadMore() {
        if (!pullLoad || loading || refreshing) return;
        loading = true;
        footer.setText("正在加载...");
        onLoadMore();
    }

    /** 在顶部向下拉过一段距离后松手即刷新 */
    void onTouch(MotionEvent ev, boolean atTop) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Example: a down at raw y 300 and an up at 450 while the host is at its top give
                // 150 > 120, which starts a refresh.
                if (downY >= 0 && atTop && ev.getRawY() - downY > PULL_DISTANCE) {
                    startRefresh();
                }
                downY = -1;
                break;
        }
    }
}
