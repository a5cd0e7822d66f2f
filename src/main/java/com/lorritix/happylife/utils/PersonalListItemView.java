/*
 * Builds the whole row in code in the constructor. Because only the attribute-set constructor
 * exists, the view is meant to be inflated from XML.
 */
package com.lorritix.happylife.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritix.happylife.R;

/**
 * 个人中心的一行菜单: 图标 + 文字 + 右箭头, 图标与文字由布局属性itemIcon/itemText给出
 */
public class PersonalListItemView extends LinearLayout {

    public PersonalListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // Converts 10 dp to pixels. At density 2, pad is 20 px, which sets all four paddings and a
        // 40x40 icon.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PersonalListItemView);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(a.getDrawable(R.styleable.PersonalListItemView_itemIcon));
        addView(icon, new LayoutParams(pad * 2, pad * 2));
        TextView text = new TextView(context);
        text.setText(a.getString(R.styleable.PersonalListItemView_itemText));
        text.setPadding(pad, 0, 0, 0);
        // Zero width with weight 1 gives the text the space left over and pushes the arrow to the
        // right edge.
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView arrow = new TextView(context);
        arrow.setText(">");
        addView(arrow);
        // The TypedArray is recycled only after both attributes have been read.
        a.recycle();
    }
}
