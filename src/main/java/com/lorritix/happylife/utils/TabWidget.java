/*
 * Declares a FrameLayout subclass that adds nothing beyond a context-only constructor.
 */
package com.lorritix.happylife.utils;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 自定义TabWidget
 */
public class TabWidget extends FrameLayout {

    /**
     * @param context 上下文对象
     */
    public TabWidget(Context context) {
        super(context);
    }
}
