package com.lorritix.happylife.utils.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新, 滑到底部(或点击底部)加载更多的ScrollView; 内容由setContentView给出
 */
public class XScrollView extends ScrollView {
    private static final int PULL_DISTANCE = 120;

    private LinearLayout layout;
    private LinearLayout content;
    private TextView header;
    private TextView footer;
    private IXScrollViewListener listener;
    private AbsListView.OnScrollListener scrollListener;
    private boolean pullRefresh = true;
    private boolean pullLoad = true;
    private boolean autoLoad = true;
    private boolean refreshing = false;
    private boolean loading = false;
    private String refreshTime = "";
    private float downY = -1;

    public XScrollView(Context context) {
        super(context);
        init(context);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 20, 0, 20);
        header.setText("下拉刷新");
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 20, 0, 20);
        footer.setText("查看更多");
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        layout.addView(header);
        layout.addView(content);
        layout.addView(footer);
        addView(layout);
    }

    public interface IXScrollViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public void setContentView(View view) {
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
        pullRefresh = enable;
        header.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setAutoLoadEnable(boolean enable) {
        autoLoad = enable;
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
        if (!refreshing) {
            header.setText("下拉刷新  最后更新: " + time);
        }
    }

    public void stopRefresh() {
        refreshing = false;
        header.setText("下拉刷新  最后更新: " + refreshTime);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText("查看更多");
    }

    private void startRefresh() {
        if (!pullRefresh || refreshing) return;
        refreshing = true;
        header.setText("正在刷新...");
        if (listener != null) listener.onRefresh();
    }

    private void startLoadMore() {
        if (!pullLoad || loading) return;
        loading = true;
        footer.setText("正在加载...");
        if (listener != null) listener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && getScrollY() == 0 && ev.getRawY() - downY > PULL_DISTANCE) {
                    startRefresh();
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        if (autoLoad && t + getHeight() >= layout.getHeight()) {
            startLoadMore();
        }
    }
}
