/*
 * Shows one goods or service record, passed through two static fields instead of intent extras.
 * launch stores the display type and model and then starts the activity, and onCreate reads both
 * to fill the screen. For type 1 it sets the title, loads the item's HTML content into the web
 * view, writes name, price, sales, shipping and prompt into the second panel, and writes the
 * prompt into the third. The three tab labels switch which of the three panels is visible and
 * highlight the tapped label. onStop drops the static model when the activity is finishing.
 */
package com.lorritix.happylife.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 是商品还是服务
 */
public class GoodsAndServiceOther extends BaseActivity {
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.bar_1)
    private TextView bar1;
    @ViewInject(R.id.bar_2)
    private TextView bar2;
    @ViewInject(R.id.bar_3)
    private TextView bar3;

    @ViewInject(R.id.layout_1)
    private LinearLayout layout1;
    @ViewInject(R.id.image)
    private ImageView image;
    @ViewInject(R.id.description)
    private TextView description;

    @ViewInject(R.id.layout_2)
    private LinearLayout layout2;
    @ViewInject(R.id.webview)
    private WebView webView;

    @ViewInject(R.id.layout_3)
    private LinearLayout layout3;
    @ViewInject(R.id.layout_2_text)
    private TextView layout2Text;
    @ViewInject(R.id.layout_3_text)
    private TextView layout3Text;

    /**
     * Static, so it outlives the activity and keeps the last value passed to launch. Any value
     * other than 1 or 2 leaves the title unset and fills nothing.
     */
    private static int showType = -1;//1:商品 2:服务
    /**
     * Read only in onCreate, so a later launch does not change a screen that has already been
     * created.
     */
    private static GoodsAndServiceDetail.SomeModel model;


    private boolean show1 = true;
    private boolean show2 = false;
    private boolean show3 = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appo_detail_other);
        // Must follow setContentView, because the injected views are looked up in that layout;
        // before it every @ViewInject field is null.
        ViewUtils.inject(this);
        switch (showType) {
            case 1:
                title.setText("商品信息");
                // With no model, a type-1 screen still gets its title, but the web view and text
                // panels keep their layout defaults.
                if (model != null) {
                    // The default encoding is set to match the "UTF-8" passed to loadDataWithBaseURL.
                    webView.getSettings().setDefaultTextEncodingName("UTF-8");
                    // Every <p> and </p> tag is stripped from the content before it is loaded as
                    // HTML, as it is: loadData would read "%" and "#" in it as URL escapes.
                    webView.loadDataWithBaseURL(null,
                            model.getItem().getContent().replace("<p>", "").replace("</p>", ""),
                            "text/html",
                            "UTF-8", null);
                    // Five labelled lines joined with \n. A null field prints as "null" through
                    // string concatenation.
                    layout2Text.setText(
                            "名称：" + model.getItem().getName() +
                            "\n价格：" + model.getItem().getPrice() +
                            "\n销量：" + model.getItem().getSales() +
                            "\n运费：" + model.getItem().getExpress() +
                            "\n提示：" + model.getItem().getPrompt()
                    );
                    layout3Text.setText("提示：" + model.getItem().getPrompt());
                }
                break;
            case 2:
                title.setText("服务信息");
                if (model == null) {

                }
                break;
            default:
                break;
        }

    }


    @OnClick({R.id.top_bar_back, R.id.bar_2, R.id.bar_1, R.id.bar_3})
    public void onClick(View v) {
        // Each tab case sets all three label colors and all three panel visibilities, so the
        // result does not depend on the tab shown before. For example, tapping bar_3 leaves only
        // layout3 visible and only bar3 in the item_checked color.
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.bar_2:
                bar1.setTextColor(getResources().getColor(R.color.black));
                bar3.setTextColor(getResources().getColor(R.color.black));
                bar2.setTextColor(getResources().getColor(R.color.item_checked));

                layout1.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);
                layout2.setVisibility(View.VISIBLE);
                break;
            case R.id.bar_1:
                bar2.setTextColor(getResources().getColor(R.color.black));
                bar3.setTextColor(getResources().getColor(R.color.black));
                bar1.setTextColor(getResources().getColor(R.color.item_checked));

                layout2.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);
                layout1.setVisibility(View.VISIBLE);
                break;
            case R.id.bar_3:
                bar2.setTextColor(getResources().getColor(R.color.black));
                bar1.setTextColor(getResources().getColor(R.color.black));
                bar3.setTextColor(getResources().getColor(R.color.item_checked));

                layout2.setVisibility(View.GONE);
                layout1.setVisibility(View.GONE);
                layout3.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Clears the shared model once the screen stops for good (not when it is recreated, as on
        // rotation), so the next launch must supply it again. showType is left unchanged.
        if (isFinishing()) model = null;
    }


    /**
     * Both statics are written before startActivity, because the new activity reads them in its
     * onCreate.
     */
    public static void launch(Context context, int showType, GoodsAndServiceDetail.SomeModel model) {
        GoodsAndServiceOther.showType = showType;
        GoodsAndServiceOther.model = model;
        context.startActivity(new Intent(context, GoodsAndServiceOther.class));
    }
}
