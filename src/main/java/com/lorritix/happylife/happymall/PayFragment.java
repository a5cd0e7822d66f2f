/*
 * Shows the user's order list for the "pay" tab in a pull-to-refresh list, fetching one page at a
 * time from the order-list service. Pull-down and pull-up each wait one second on the shared
 * handler, stop both list indicators and then call getData. A refresh replaces the adapter with
 * page 1, while a load-more appends the next page to the adapter's existing list. The page field
 * is state shared between these paths and the request callback.
 */
package com.lorritix.happylife.happymall;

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
import com.lorritix.happylife.happymall.model.MyOrderListModel;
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

public class PayFragment extends Fragment implements XListView.IXListViewListener {

    private View view;
    private XListView listView;
    private MyOrderListAdapter adapter;
    /**
     * Sent as the tab argument of every order-list request.
     */
    private String tab = "pay";
    /**
     * Page number sent with each request; reset to 1 on refresh, advanced before each load-more
     * request and given back when that request fails.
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

    private void initListView() {
        listView.setPullLoadEnable(true); // 上拉加载
        listView.setPullRefreshEnable(true); // 下拉刷新
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        // Labels the list with the current time as the last refresh time.
        listView.setRefreshTime(getTime());

        // Loads the first page as soon as the list is set up; the adapter is first created by this
        // request's success.
        getData(false);
    }


    private String getTime() {
        // Label text holds only month, day, hour and minute, in 24-hour form.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    @Override
    public void onRefresh() {
        // Reset before the delayed fetch so getData asks for the first page.
        page = 1;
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
        // Advanced at once, before the one-second delay, so the request carries the next page;
        // failure() takes it back.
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

    // Removes the list entry whose position is passed in msg.obj
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runnables from postDelayed run without reaching this method, so only a sent Message
            // lands here, and its obj must be an Integer position.
            adapter.getModel().getList().remove((int) msg.obj);
            adapter.notifyDataSetChanged();
        }
    };

    private void getData(final boolean isLoadMore) {
        MyLog.d("", "getData");
        HappyAdapter.getService().getMyOrderList(AppConfig.user.getUser_token(), tab, page, new Callback<MyOrderListModel>() {
            @Override
            public void success(MyOrderListModel myOrderListModel, Response response) {
                // Any other code, or a missing list, leaves the current rows untouched.
                if (myOrderListModel.getCode().equals("200") && myOrderListModel.getList() != null) {

                    // Appending needs an existing adapter; if none exists yet, even a load-more
                    // result builds a fresh adapter in the else branch.
                    if (isLoadMore && myOrderListModel.getList() != null && adapter != null) {
                        List<MyOrderListModel.MyOrderListItem> list = adapter.getModel().getList();
                        for (MyOrderListModel.MyOrderListItem item : myOrderListModel.getList()) {
                            list.add(item);
                        }
                        // setList gets back the same list object the items were just added to.
                        adapter.getModel().setList(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        // A refresh swaps in a new adapter, so rows from earlier pages are
                        // dropped.
                        adapter = new MyOrderListAdapter(getActivity(), myOrderListModel);
                        listView.setAdapter(adapter);
                    }
                }
                // Only a first-page or refresh response without a list hides the list; a load-more
                // page without a list keeps the rows already shown.
                if (!isLoadMore && myOrderListModel.getList() == null) {
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                // Undoes the increment from onLoadMore so the next pull asks for the same page
                // again.
                if (isLoadMore) page--;

            }
        });
    }

}
