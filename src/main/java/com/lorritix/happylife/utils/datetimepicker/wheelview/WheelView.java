/*
 * Draws an adapter's items as a vertical wheel centred on currentItem, with neighbouring items
 * above and below it and two lines framing the middle row. Dragging adds pixels to scrollOffset,
 * and onTouchEvent turns that offset into whole-item steps through setCurrentItem, which clamps
 * the index and notifies the change listeners. onDraw shifts every row by whatever offset is left
 * over. Releasing clears the offset so the current item snaps back into the middle, and scroll
 * listeners hear once when a drag starts and once when it ends. A tap without any drag moves by
 * the number of rows between the tap and the centre.
 */
package com.lorritix.happylife.utils.datetimepicker.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直显示若干项，中间一项为当前项；上下拖动切换，松手后停在最近的一项。
 */
public class WheelView extends View {

    /**
     * The default height is this many rows; with an odd count the current item sits in the middle
     * one.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem;
    private String label;

    private Paint textPaint;
    private Paint currentPaint;
    private Paint linePaint;
    /**
     * Row height in pixels, 2.2 times the 16sp text size. It is used for layout, for drawing and
     * for converting drag distance into items.
     */
    private int itemHeight;

    private float lastY;
    /** 拖动中尚未换算成项的偏移（像素） */
    private float scrollOffset;
    /**
     * Set on the first move of a gesture and cleared on up or cancel, so start and finish are each
     * reported once per drag.
     */
    private boolean isScrolling;

    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics());
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(0xFF999999);
        textPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint = new Paint(textPaint);
        currentPaint.setColor(0xFF333333);
        currentPaint.setFakeBoldText(true);
        linePaint = new Paint();
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(2);
        itemHeight = (int) (textSize * 2.2f);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Pulls currentItem back inside the new range; an empty adapter leaves it at 0. Change
        // listeners are not told of this adjustment.
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            currentItem = Math.max(0, adapter.getItemsCount() - 1);
        }
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // Clamping example: with 12 items, 15 becomes 11 and -2 becomes 0. Listeners fire only
        // when the clamped index differs from the current one.
        index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // An exact or at-most height from the parent wins; otherwise the view asks for five rows.
        int height = resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        int centerY = getHeight() / 2;
        float x = getWidth() / 2f;
        // This is the distance from a row's centre to the text baseline, so the text sits
        // vertically centred on its row.
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
        // Draws one extra row past each side (i from -3 to 3) so that rows shifted in by a drag
        // are visible. Indexes outside the adapter give null and are skipped.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = adapter.getItem(currentItem + i);
            if (text == null) {
                continue;
            }
            if (i == 0 && label != null) {
                text = text + label;
            }
            // Row i sits i rows from the centre, plus the drag offset. Example: itemHeight 88, i =
            // -1 and offset 20 place the row at centerY - 68 before the baseline shift.
            float y = centerY + i * itemHeight + scrollOffset + baseline;
            canvas.drawText(text, x, y, i == 0 ? currentPaint : textPaint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps parents such as scroll views from taking over a gesture that began on the
                // wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isScrolling) {
                    isScrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // 每拖过一项的高度换一项：向下拖显示前面的项
                while (scrollOffset > itemHeight / 2f && currentItem > 0) {
                    // Removing one row keeps the drawn position continuous: an offset of 50 with
                    // itemHeight 88 becomes -38 as the previous item moves to the centre. At item
                    // 0 the loop stops, so the offset can go past half a row at either end.
                    scrollOffset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                while (scrollOffset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
                    scrollOffset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the offset snaps the current item into the middle row.
                scrollOffset = 0;
                invalidate();
                if (isScrolling) {
                    isScrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 点击上半部分选前一项，下半部分选后一项
                    int steps = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    // Example: height 440, itemHeight 88 and a tap at y 300 give round(80 / 88) =
                    // 1, which selects the next item. setCurrentItem clamps the result to the
                    // valid range.
                    setCurrentItem(currentItem + steps);
                }
                return true;
        }
        // Other actions fall through to View's default handling.
        return super.onTouchEvent(event);
    }
}
