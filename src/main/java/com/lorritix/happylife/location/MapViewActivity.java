/*
 * Screen with a back button, a title and a text line. onCreate injects the views with xUtils and
 * fixes the title. It then shows the lat and lng extras as text, or a placeholder when either is
 * missing. Clicking the back button finishes the activity.
 */
package com.lorritix.happylife.location;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 在地图上查看一个位置，extras "lat"、"lng" 为其纬度、经度（字符串）
 */
public class MapViewActivity extends BaseActivity {

    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.location)
    private TextView location;
    @ViewInject(R.id.map_view)
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_view_activity);
        // Injection must follow setContentView, because it looks up the annotated ids in the
        // inflated layout. Until it runs, the view fields are null.
        ViewUtils.inject(this);
        title.setText("位置");

        String lat = getIntent().getStringExtra("lat");
        String lng = getIntent().getStringExtra("lng");
        // The null checks come before equals, so a missing extra does not throw. Both values must
        // be present and non-empty for the coordinates to show.
        if (lat == null || lng == null || lat.equals("") || lng.equals("")) {
            location.setText("暂无位置信息");
        } else {
            location.setText("纬度：" + lat + "\t\t经度：" + lng);
        }
    }

    @OnClick({R.id.top_bar_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
        }
    }
}
