/*
 * A dialog in the my_dialog style whose title, message or content view, and up to two buttons are
 * taken in the constructor but applied to views only in onCreate. A null title hides the title,
 * and a null button text hides that button. A non-null message is shown as text; otherwise the
 * message is hidden and the given content view is placed in the container. Either button runs its
 * listener, if one is set, and then dismisses the dialog.
 */
package com.lorritix.happylife.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritix.happylife.R;

public class MyDialog extends Dialog {

    private TextView              tv_title;
    private TextView              tv_message;
    private Button                bt_Negative;
    private Button                bt_Positive;
    private FrameLayout           frameLayout;
    private LinearLayout          buttonLayout;
    private CharSequence          title;
    private CharSequence          message;
    private CharSequence          negativeText;
    private CharSequence          positiveText;
    private View.OnClickListener  positiveListener;
    private View.OnClickListener  negativeListener2;
    private View                  view;

    /***
     * 只有标题和内容view，不显示按钮
     *
     * @param context
     * @param title
     * @param view
     */
    public MyDialog(Context context, String title, View view) {
        // Both button texts stay null, so onCreate hides both buttons.
        super(context, R.style.my_dialog);
        this.title = title;
        this.view = view;
    }

    /***
     *
     * @param context
     * @param title
     *            - 标题
     * @param view
     *            - dialog的内容
     * @param negativeText
     *            - 取消按钮的text
     * @param positiveText
     *            - 确定按钮的text
     * @param positiveListener
     *            - 确定按钮的点击事件
     * @param negativeListener2
     *            - 取消按钮的点击事件
     */
    public MyDialog(Context context, CharSequence title, View view, CharSequence negativeText,
            CharSequence positiveText, View.OnClickListener positiveListener,
            View.OnClickListener negativeListener2) {
        super(context, R.style.my_dialog);
        this.title = title;
        this.view = view;
        this.negativeText = negativeText;
        this.positiveText = positiveText;
        this.positiveListener = positiveListener;
        this.negativeListener2 = negativeListener2;
    }

    /**
     * With a message, the content view field stays null and is never added.
     */
    public MyDialog(Context context, CharSequence title, CharSequence message,
            CharSequence negativeText, CharSequence positiveText, View.OnClickListener positiveListener,
            View.OnClickListener negativeListener2) {
        super(context, R.style.my_dialog);
        this.title = title;
        this.message = message;
        this.negativeText = negativeText;
        this.positiveText = positiveText;
        this.positiveListener = positiveListener;
        this.negativeListener2 = negativeListener2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views exist only after setContentView, so these fields stay null until the dialog is
        // first created.
        setContentView(R.layout.dialog);
        tv_title = (TextView) findViewById(R.id.dialog_title);
        tv_message = (TextView) findViewById(R.id.dialog_message);
        bt_Negative = (Button) findViewById(R.id.dialog_bt_cancle);
        bt_Positive = (Button) findViewById(R.id.dialog_bt_sure);
        frameLayout = (FrameLayout) findViewById(R.id.container);
        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);

        if (null == title) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setText(title);
        }
        if (null == negativeText) {
            bt_Negative.setVisibility(View.GONE);
        }
        if (null == positiveText) {
            bt_Positive.setVisibility(View.GONE);
        }
        if (null != positiveText) {}

        // A null text becomes an empty string; in that case the button is already hidden.
        bt_Negative.setText(negativeText == null ? "" : negativeText);
        bt_Positive.setText(positiveText == null ? "" : positiveText);
        bt_Positive.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != positiveListener) {
                        positiveListener.onClick(v);
                    }
                    // The dialog is dismissed after the callback, so the listener runs while the
                    // dialog is still showing.
                    dismiss();
                }
            });

        bt_Negative.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != negativeListener2) {
                        negativeListener2.onClick(v);
                    }
                    dismiss();
                }
            });
        if (null != message) {
            tv_message.setText(message);
        } else {
            tv_message.setVisibility(View.GONE);
            // Adding a view that already has a parent throws, so a content view can belong to only
            // one dialog at a time.
            frameLayout.addView(view);
            frameLayout.invalidate();
        }
    }
}
