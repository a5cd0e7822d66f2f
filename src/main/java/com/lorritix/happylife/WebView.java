/*
 * Shows a server page inside the app. onCreate sets the top bar title from the "title" extra and
 * loads a URL built from BASE_API and the int "xid" extra. The back button only finishes the
 * activity.
 */
package com.lorritix.happylife;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 网页: 小区早餐报名页, 由小区id(xid)与小区名(xtitle)打开, 标题为title
 */
public class WebView extends BaseActivity {
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.webview)
    private android.webkit.WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        // title and webView stay null until ViewUtils.inject runs, and inject must come after
        // setContentView so the views can be found.
        ViewUtils.inject(this);
        title.setText(getIntent().getStringExtra("title"));
        // With no "xid" extra the default -1 goes into the path, giving BASE_API +
        // "/appapi/breakfast/apply/xid/-1.shtml".
        webView.loadUrl(AppConfig.BASE_API + "/appapi/breakfast/apply/xid/" + getIntent().getIntExtra("xid", -1) + ".shtml");
    }

    @OnClick(R.id.top_bar_back)
    public void onClick(View v) {
        finish();
    }
}
