/*
 * Shows the signed-in user's breakfast orders for the "all" tab in a pull-to-refresh list that
 * fills page by page from the service. onCreateView starts the first fetch. The refresh and
 * load-more callbacks wait one second on the shared handler, stop both spinners and fetch again.
 * getData either appends a page to the adapter's list or puts in a new adapter, and page is the
 * cursor that refresh resets and load-more advances.
 */
package com.lorritix.happylife.breakfast;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AllFragment extends Fragment implements XListView.IXListViewListener {

    private MyBreakfastOrderListAdapter adapter;
    private View view;
    private XListView listView;
    /**
     * Sent with every request and handed to the adapter, which uses it to decide whether the pay
     * button shows.
     */
    private String tab = "all";
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_appointment_fragment, container, false);
        listView = (XListView) view.findViewById(R.id.list);
        initListView();
        return view;
    }

    /**
     * The listener is set before the first fetch, which is a fresh load, so its reply replaces any
     * adapter rather than appending.
     */
    private void initListView() {
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(getTime());
        getData(false);
    }

    /**
     * Label for the last-refresh time, as month-day hour:minute.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public void onRefresh() {
        page = 1;
        // After one second both the header and footer spinners stop, the time label updates and
        // page 1 is fetched, replacing the whole adapter.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.stopLoadMore();
                listView.stopRefresh();
                listView.setRefreshTime(getTime());
                getData(false);
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request is made, and a failed request rolls it back.
        page++;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.stopLoadMore();
                listView.stopRefresh();
                listView.setRefreshTime(getTime());
                getData(true);
            }
        }, 1000);
    }
    /**
     * A reply with code "200" and a list is appended into the list the adapter already holds when
     * loading more, so rows grow in place; otherwise, including load-more with no adapter yet, a
     * new adapter built from this reply alone takes over.
     */
    private void getData(final boolean isLoadMore) {
        MyLog.d("", "getData");
        HappyAdapter.getService().getMyBreakfastList(AppConfig.user.getUser_token(), tab, page, new Callback<MyBreakfastOrder>() {
            @Override
            public void success(MyBreakfastOrder order, Response response) {
                if (order.getCode().equals("200") && order.getList() != null) {
                    if (isLoadMore && adapter != null && adapter.getModel().getList() != null) {
                        List<MyBreakfastOrder.MyBreakfastOrderItem> list = adapter.getModel().getList();
                        for (MyBreakfastOrder.MyBreakfastOrderItem item : order.getList()) {
                            list.add(item);
                        }
                        adapter.getModel().setList(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new MyBreakfastOrderListAdapter(getActivity(), order, tab, handler);
                        listView.setAdapter(adapter);
                    }
                }
                // A fresh load whose reply has a null list hides the list view.
                if (!isLoadMore && order.getList() == null) {
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                if (isLoadMore) page--;
            }
        });
    }

    /**
     * The (int) cast makes remove treat msg.obj as a row index rather than as an element, so the
     * message must carry an Integer in range and the adapter must already exist.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            adapter.getModel().getList().remove((int) msg.obj);
            adapter.notifyDataSetChanged();
        }
    };
}
