/*
 * Shows the signed-in user's breakfast orders under the "nopay" tab in a pull-to-refresh list,
 * loaded page by page. onCreateView fetches the first page at once. Pull-down and pull-up each
 * wait one second on the shared handler before fetching. getData then appends to or replaces the
 * adapter, and page tracks which page the next request asks for.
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

public class NoPayFragment extends Fragment implements XListView.IXListViewListener {

    private MyBreakfastOrderListAdapter adapter;
    private View view;
    private XListView listView;
    /**
     * Tab value for every request; the adapter also receives it, though its pay-button rule only
     * acts on "pay" and "all".
     */
    private String tab = "nopay";
    /**
     * Starts at 1; refresh resets it and load-more bumps it.
     */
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
     * Registering this fragment as listener wires pull-down to onRefresh and pull-up to
     * onLoadMore; the initial fetch is not a load-more, so it builds the adapter.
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
     * Month-day hour:minute text shown as the last refresh time.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public void onRefresh() {
        page = 1;
        // The delay runs on the same handler that removes rows; after it, both spinners stop and
        // page 1 replaces the adapter.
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
        // page grows now; a failed request rolls it back.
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
     * When the reply is "200" with a list, load-more appends into the adapter's own list and
     * notifies; a fresh load, or load-more before any adapter exists, builds a new adapter from
     * this reply.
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
                // A fresh load with a null list hides the whole list view.
                if (!isLoadMore && order.getList() == null) {
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isLoadMore) page--;
                error.printStackTrace();
            }
        });
    }

    /**
     * Casting msg.obj to int selects remove by index, not by element, so the message must hold an
     * Integer in range and the adapter must exist.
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
