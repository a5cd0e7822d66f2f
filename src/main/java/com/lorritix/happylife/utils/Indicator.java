/*
 * A horizontal row of dot images that marks the current page of a pager. init must be called
 * before next, previous or selectPosition. It builds one dot per page, highlights the start
 * position and stores the Handler. Moving past either end leaves the highlight where it is and
 * sends an empty MESSAGE_WHAT message to that Handler instead.
 */
package com.lorritix.happylife.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorritix.happylife.R;

import java.util.ArrayList;
import java.util.List;

public class Indicator extends LinearLayout {

    /**
     * 指示器的图片
     */
    private List<ImageView> viewList = new ArrayList<>();
    /**
     * 需要显示的数量
     */
    private int             size;
    /**
     * 当前显示的位置
     */
    private int             now;
    private Context         context;
    /**
     * 当到第一位时再向前滑动或到最后一位再向后滑动，会向handler发送这个message
     */
    public static int MESSAGE_WHAT = 112;
    private Handler handler;

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Indicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        // Gives this row a 30 px bottom margin and bottom-centered gravity for its dots.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 30);
        setLayoutParams(params);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * @param size  指示器的数量
     * @param now   指示器从哪个位置开始显示
     * @param handler 处理到第一位再向前滑动或最后一位再向后滑动的问题
     */
    public void init(int size, int now, Handler handler) {
        this.size = size;
        this.now = now;
        this.handler = handler;
        // Each dot is 20x20 px with a 10 px left margin. Calling init again appends another set of
        // dots rather than replacing the first.
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(context, null, 0);
            imageView.setImageResource(R.drawable.dot_blur);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(20, 20);
            imageView.setLayoutParams(params);
            LayoutParams llparams = new LayoutParams(20, 20);
            llparams.setMargins(10, 0, 0, 0);
            addView(imageView, llparams);
            viewList.add(imageView);
        }
        // now must be below size. For example, size 3 with now 3 throws, but only after the dots
        // are already added.
        if (now+1 <= size) {
            viewList.get(now).setImageResource(R.drawable.dot_focus);
        } else {
            throw new ArrayIndexOutOfBoundsException("需要显示的位置大于总数量");
        }
    }

    /**
     * 下一张
     */
    public void next() {
        // At the last dot (now == size - 1), only the message goes out and the highlight stays.
        if (now + 1 == size) {
            handler.sendEmptyMessage(MESSAGE_WHAT);
            return;
        }
        // The post-increment unhighlights the old dot; the next line highlights the new index.
        viewList.get(now++).setImageResource(R.drawable.dot_blur);
        viewList.get(now).setImageResource(R.drawable.dot_focus);
    }

    /**
     * 上一张
     */
    public void previous() {
        if (now == 0) {
            handler.sendEmptyMessage(MESSAGE_WHAT);
            return;
        }
        viewList.get(now--).setImageResource(R.drawable.dot_blur);
        viewList.get(now).setImageResource(R.drawable.dot_focus);
    }

    /**
     * 选中指定位置张
     *
     * @param position
     *            下标从0开始
     */
    public void selectPosition(int position) {
        // Only the upper bound is checked. A position of size or more sends the message and then
        // throws.
        if (position + 1 <= size) {
            viewList.get(now).setImageResource(R.drawable.dot_blur);
            viewList.get(position).setImageResource(R.drawable.dot_focus);
            now = position;
        } else {
            handler.sendEmptyMessage(MESSAGE_WHAT);
            throw new ArrayIndexOutOfBoundsException("需要显示的位置大于总数量");
        }
    }
}
