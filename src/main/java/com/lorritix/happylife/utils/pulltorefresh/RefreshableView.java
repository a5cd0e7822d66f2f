/*
 * A LinearLayout fixed to vertical orientation, so its children stack from top to bottom; it adds
 * no behaviour of its own.
 */
package com.lorritix.happylife.utils.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 下拉刷新的容器（竖直排列其子控件）
 */
public class RefreshableView extends LinearLayout {

    public RefreshableView(Context context) {
        this(context, null);
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
