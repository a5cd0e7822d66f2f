package com.lorritix.happylife.utils.togglebutton;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 开关按钮，即 anson.togglebutton.ToggleButton（同一控件在本包中的旧位置）；
 * OnToggleChanged、setOnToggleChanged 由其继承。
 */
public class ToggleButton extends anson.togglebutton.ToggleButton {

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
