/*
 * Lays out every adapter item side by side in one row and scrolls by moving the existing children.
 * offset is the shared scroll state. onLayout places each child at its running x position minus
 * offset. scrollContent limits offset to the content width and shifts the children by the change.
 * One GestureDetector turns drags into scrolling and taps into item clicks, and
 * onInterceptTouchEvent passes it events before the children see them. Data changes cause a new
 * layout. Invalidation or a new adapter also resets offset to 0.
 */
package com.lorritix.happylife.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：把适配器的各项从左到右排成一行，左右拖动浏览，点击项回调 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /** 内容向左滚过的距离（像素） */
    private int offset;
    /**
     * Total of the measured child widths from the last layout. It sets how far the row can scroll.
     */
    private int contentWidth;
    private GestureDetector gestureDetector;

    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Rebuilds the children on the next layout and keeps the scroll position.
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            offset = 0;
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true makes onTouchEvent accept ACTION_DOWN, so this view keeps getting
                // the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x. Moving the finger left gives a
                // positive value, which raises offset and shows items further right.
                scrollContent((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Finds the child whose left and right edges contain the tap x. Children are added
                // in adapter order, so child index i is also adapter position i.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaches the observer from the old adapter so its changes no longer cause layouts here.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter always starts scrolled fully left.
        offset = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            offset = 0;
            scrollContent(getChildAt(position).getLeft());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout removes all children and asks the adapter for each one again with a null
        // convertView.
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        int height = bottom - top;
        int x = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                // Children without layout params take their own width and the full height.
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
            // An unspecified width lets each child report its natural width. The height is forced
            // to this view's height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // With widths 100 and 150 and offset 30, the first child spans -30..70 and the second
            // 70..220.
            child.layout(x - offset, 0, x - offset + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        contentWidth = x;
    }

    private void scrollContent(int dx) {
        // With contentWidth 500 and width 300, max is 200. From offset 180 with dx 50, newOffset
        // is clamped to 200, moved is 20, and each child shifts 20 px left.
        int max = Math.max(0, contentWidth - getWidth());
        int newOffset = Math.max(0, Math.min(max, offset + dx));
        int moved = newOffset - offset;
        // Does nothing when already at either end, so no redraw is requested.
        if (moved != 0) {
            offset = newOffset;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetLeftAndRight(-moved);
            }
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 横向拖动交给本控件，点击仍交给子项
        gestureDetector.onTouchEvent(ev);
        // Down and up events pass through to the children, so their own clicks still work. After
        // the first move the gesture is taken over for scrolling.
        return ev.getAction() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
