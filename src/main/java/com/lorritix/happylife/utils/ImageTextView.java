/*
 * A compound view showing an icon with a caption, both read from the itv_caption and itv_icon
 * attributes when the view is inflated from XML. All constructors lead to the three-argument one,
 * which inflates image_text_view into this layout, reads the attributes and applies them in
 * initView. setText and setImage later change the child views directly without updating the stored
 * text or imageRes fields.
 */
package com.lorritix.happylife.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritix.happylife.R;

/**
 * description:带有图片和文字的view<br>
 */
public class ImageTextView extends LinearLayout {
    private TextView textView; //文字
    private ImageView imageView; //图片
    private String   text; //文字内容
    private int      imageRes; //图片对应资源id
    private int      layoutWidth; //view的宽度
    private int      layoutHeight;//view的高度
    private int      textSize; //文字大小

    public ImageTextView(final Context context) {
        this(context, null);
    }

    public ImageTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = View.inflate(context, R.layout.image_text_view, this);
        textView = (TextView) view.findViewById(R.id.image_text_view_text);
        imageView = (ImageView) view.findViewById(R.id.image_text_view_image);
        // Attributes are resolved from the ImageTextView styleable, with defStyleAttr as the
        // default style.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView,
                                                               defStyleAttr, 0);
        // 第0项为文字，第1项为图片
        text = typedArray.getString(R.styleable.ImageTextView_itv_caption);
        // Without itv_icon, the top_bar_weak color resource is shown as the image.
        imageRes = typedArray.getResourceId(R.styleable.ImageTextView_itv_icon,
                                            R.color.top_bar_weak);
        initView();
    }

    private void initView() {
        // A missing caption shows a fixed placeholder string instead of empty text.
        if (null != text) {
            textView.setText(text);
        } else {
            textView.setText("未定义");
        }
        imageView.setImageResource(imageRes);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setImage(int imageRes) {
        imageView.setImageResource(imageRes);
    }

}
