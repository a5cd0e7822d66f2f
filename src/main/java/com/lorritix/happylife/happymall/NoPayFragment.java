/*
 * Lists the user's orders in the "nopay" category in a pull-to-refresh list that pages through the
 * server's order list. A pull to refresh or load more waits one second, stops the spinners, then
 * calls getData, which either replaces the adapter or appends to its model. The handler that runs
 * those delays also removes a row when sent a message holding its position.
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

public class NoPayFragment extends Fragment implements XListView.IXListViewListener{
    private View view;
    /**
     * Category value sent with every order request.
     */
    private String tab = "nopay";

    private XListView listView;

    /**
     * Page sent with each request. Refresh resets it to 1, load more raises it, and a failed load
     * more lowers it again.
     */
    private int page = 1;
    // removes the order at the position carried in msg.obj
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj must hold an Integer position. intValue() makes this call remove by index
            // rather than by object. The postDelayed runnables run as callbacks and never reach
            // this method.
            adapter.getModel().getList().remove(((Integer) msg.obj).intValue());
            adapter.notifyDataSetChanged();
        }
    };

    private MyOrderListAdapter adapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the fragment layout; the list inside it is set up right after.
        view = inflater.inflate(R.layout.my_appointment_fragment, container, false);

        listView = (XListView) view.findViewById(R.id.list);

        initListView();

        return view;
    }

    /**
     * Turns on pull refresh, pull load and auto load, registers this fragment as the list
     * listener, and loads the first page.
     */
    private void initListView() {
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(getTime());

        getData(false);
    }

    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    @Override
    public void onRefresh() {
        // Reset before the delayed fetch so the reload asks for the first page and replaces the
        // adapter.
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
        // Raised before the delayed fetch so getData requests the next page.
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
     * Appends on load more once a first load has created the adapter. Otherwise the adapter is
     * replaced with the new page.
     */
    private void getData(final boolean isLoadMore) {
        MyLog.d("", "getData");
        // Sends the user token, the category and the current page.
        HappyAdapter.getService().getMyOrderList(AppConfig.user.getUser_token(), tab, page, new Callback<MyOrderListModel>() {
            @Override
            public void success(MyOrderListModel myOrderListModel, Response response) {
                if (myOrderListModel.getCode().equals("200") && myOrderListModel.getList() != null) {
                    // A load more that arrives before any adapter exists builds a new adapter from
                    // that page instead.
                    if (isLoadMore && adapter != null) {
                        if (myOrderListModel.getList() != null) {
                            List<MyOrderListModel.MyOrderListItem> list = adapter.getModel().getList();
                            for (MyOrderListModel.MyOrderListItem item : myOrderListModel.getList()) {
                                list.add(item);
                            }
                            adapter.getModel().setList(list);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        adapter = new MyOrderListAdapter(getActivity(), myOrderListModel);
                        listView.setAdapter(adapter);
                    }
                }
                // A first-page or refresh reply with no list hides the list view.
                if (!isLoadMore && myOrderListModel.getList() == null) {
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Failures are only printed, and the list keeps its current rows. A failed load
                // more gives its page back.
                error.printStackTrace();
                if (isLoadMore) page--;
            }
        });
    }

}
