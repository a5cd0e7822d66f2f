/*
 * Wraps a ScrollView around one vertical LinearLayout that holds a PullLoad header, a content
 * container and the footer, because a ScrollView takes a single child. setContentView replaces
 * whatever the container held. Touches reach PullLoad with "at top" meaning scroll position 0.
 * Each scroll change notifies an optional AbsListView.OnScrollListener and, when autoLoad is on
 * and the layout's bottom is in view, starts load-more; PullLoad's busy flags stop repeat loads.
 * Setters and stop methods delegate to PullLoad.
 */
package com.lorritix.happylife.utils.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 下拉刷新, 滑到底部(或点击底部)加载更多的ScrollView; 内容由setContentView给出
 */
public class XScrollView extends ScrollView {

    /**
     * The only direct child; its height is compared with the scroll position to detect the bottom.
     */
    private LinearLayout layout;
    private LinearLayout content;
    private PullLoad pull;
    private IXScrollViewListener listener;
    private AbsListView.OnScrollListener scrollListener;

    public XScrollView(Context context) {
        super(context);
        init(context);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        pull = new PullLoad(context) {
            @Override
            void onRefresh() {
                if (listener != null) listener.onRefresh();
            }

            @Override
            void onLoadMore() {
                if (listener != null) listener.onLoadMore();
            }
        };
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        layout.addView(pull.header);
        layout.addView(content);
        layout.addView(pull.footer);
        addView(layout);
    }

    public interface IXScrollViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public void setContentView(View view) {
        // The container always holds exactly one content view.
        content.removeAllViews();
        content.addView(view);
    }

    public void setIXScrollViewListener(IXScrollViewListener l) {
        listener = l;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        scrollListener = l;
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

    public void stopRefresh() {
        pull.stopRefresh();
    }

    public void stopLoadMore() {
        pull.stopLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        pull.onTouch(ev, getScrollY() == 0);
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // The listener is told SCROLL_STATE_IDLE, with a null view, on every scroll change.
            scrollListener.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        // Example: scrollY 900 and a view height of 600 against a layout 1500 tall give 1500 >=
        // 1500, which counts as the bottom.
        if (pull.autoLoad && t + getHeight() >= layout.getHeight()) {
            pull.startLoadMore();
        }
    }
}
