/*
 * Wraps a ListView around a PullLoad whose header and footer become non-selectable header and
 * footer rows, and whose callbacks go to the IXListViewListener. Touches reach PullLoad with "at
 * top" meaning the first visible position is 0. When autoLoad is on, an idle scroll state that
 * shows the last row starts load-more. The public setters and stop methods only delegate to the
 * shared PullLoad.
 */
package com.lorritix.happylife.utils.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新, 上拉(或点击底部)加载更多的ListView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private PullLoad pull;
    private IXListViewListener listener;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        pull = new PullLoad(context) {
            @Override
            void onRefresh() {
                // The listener can be set after init; while it is null the callback does nothing.
                if (listener != null) listener.onRefresh();
            }

            @Override
            void onLoadMore() {
                if (listener != null) listener.onLoadMore();
            }
        };
        addHeaderView(pull.header, null, false);
        addFooterView(pull.footer, null, false);
        // Registered through super so that the list reports its scroll state to this class.
        super.setOnScrollListener(this);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        pull.setPullRefreshEnable(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        pull.setPullLoadEnable(enable);
    }

    public void setAutoLoadEnable(boolean enable) {
        pull.autoLoad = enable;
    }

    public void setRefreshTime(String time) {
        pull.setRefreshTime(time);
    }

    public void autoRefresh() {
        pull.startRefresh();
    }

    public void stopRefresh() {
        pull.stopRefresh();
    }

    public void stopLoadMore() {
        pull.stopLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Position 0 is the header row, so "at top" means the header is at least partly visible.
        pull.onTouch(ev, getFirstVisiblePosition() == 0);
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The last row is the footer. The count check requires at least one data row besides the
        // header and footer, so an empty list never loads by itself.
        if (scrollState == SCROLL_STATE_IDLE && pull.autoLoad && getLastVisiblePosition() == getCount() - 1
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            pull.startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
