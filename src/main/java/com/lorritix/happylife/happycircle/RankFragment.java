/*
 * Shows a pull-to-refresh scroll view around a fixed content layout and loads no data. Both
 * pull-down refresh and pull-up load-more wait one second on the handler, then stop both
 * indicators and stamp the current time as the refresh time. RankModel declares Gson-mapped nested
 * classes with nickname, avatar128, score and uid fields.
 */
package com.lorritix.happylife.happycircle;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.utils.pulltorefresh.widget.XScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RankFragment extends Fragment implements XScrollView.IXScrollViewListener {

    private XScrollView xScrollView;
    /**
     * Runs the delayed stop calls on the looper of the thread that created the fragment.
     */
    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.happy_circle_fragment, container, false);
        xScrollView = (XScrollView) rootView.findViewById(R.id.my_scroll_view);

        LinearLayout contentView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.happy_circle_content, null, false);
        xScrollView.setContentView(contentView);

        // Runs after setContentView, so the listener and the flags are set on the scroll view that
        // already holds the content.
        initScrollView();

        return rootView;
    }

    private void initScrollView() {
        xScrollView.setPullRefreshEnable(true);
        xScrollView.setPullLoadEnable(true);
        xScrollView.setAutoLoadEnable(true);
        xScrollView.setRefreshTime(getTime());
        xScrollView.setIXScrollViewListener(this);
    }

    /**
     * Formats the current time as month-day and 24-hour time, with the pattern MM-dd HH:mm.
     */
    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops both loading states, so one callback ends the indicator whichever gesture
                // started it.
                xScrollView.stopLoadMore();
                xScrollView.stopRefresh();
                xScrollView.setRefreshTime(getTime());
            }
        }, 1000);

    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                xScrollView.stopLoadMore();
                xScrollView.stopRefresh();
                xScrollView.setRefreshTime(getTime());
            }
        }, 1000);
    }

    public class RankModel extends BaseModel {
        private class UserInfo {
            @SerializedName("nickname")
            @Expose
            private String nickname;
            @SerializedName("avatar128")
            @Expose
            private String avatar128;
            @SerializedName("score")
            @Expose
            private String score;

        }

        private class Item {
            @SerializedName("uid")
            @Expose
            private int uid;

        }
    }
}
