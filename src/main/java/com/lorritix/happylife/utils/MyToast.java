/*
 * Shows short, centered toasts built from the my_toast layout. One static Toast is reused, so each
 * call inflates a fresh view and swaps it into that toast rather than creating a separate Toast.
 */
package com.lorritix.happylife.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritix.happylife.R;

/**
 * description:Toast封装<br>
 */
public class MyToast {
    private static Toast mToast;
    public static void showToast(Context context, String text) {
        View convertView = View.inflate(context, R.layout.my_toast, null);
        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.ll_my_toast);
        TextView tv = (TextView) convertView.findViewById(R.id.tv_my_toast);
        tv.setText(text);
        // The first call fixes the duration and gravity and the context the Toast is built with;
        // later calls only replace the view.
        if (null == mToast) {
            mToast = new Toast(context);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setView(convertView);
            mToast.setGravity(Gravity.CENTER,0,0);
        } else {
            mToast.setView(convertView);
        }
        mToast.show();
    }
    public static void showNetError(Context context){
        // Shorthand for the fixed network-error message.
        showToast(context,"网络异常");
    }
}
