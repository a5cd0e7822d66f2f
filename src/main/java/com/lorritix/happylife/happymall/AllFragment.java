/*
 * Shows the signed-in user's orders for the "all" tab in a pull-to-refresh list that loads from
 * the server one page at a time. onCreateView inflates the layout and initListView wires the
 * listener and fetches the first page. onRefresh resets page to 1, and onLoadMore advances it;
 * both wait one second on the handler before calling getData. getData either appends the new page
 * to the adapter's model or builds a new adapter. The page field is shared across these calls, and
 * a failed load-more steps it back.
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

/**
 * 全部
 */
public class AllFragment extends Fragment implements XListView.IXListViewListener {

    private View view;
    private XListView listView;
    /**
     * Sent to the server as the order-list tab filter.
     */
    private String tab = "all";
    /**
     * The next page to request, counted from 1.
     */
    private int page = 1;
    private MyOrderListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_appointment_fragment, container, false);
        listView = (XListView) view.findViewById(R.id.list);
        initListView();
        return view;
    }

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

    // A message carries the list position of the order to remove
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // intValue() makes Java pick List.remove(int), so the item at that index is removed
            // rather than an object equal to it. msg.obj must be an Integer within the list's
            // bounds.
            adapter.getModel().getList().remove(((Integer) msg.obj).intValue());
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onRefresh() {
        page = 1;
        // The list's refresh indicators are stopped first and the fetch starts afterward, so the
        // spinner is gone before the data arrives.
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
        // The page is advanced before the request is sent, and failure() undoes this. For example,
        // page 3 becomes 4, and a failed request sets it back to 3.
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

    private void getData(final boolean isLoadMore) {
        MyLog.d("", "getData");
        HappyAdapter.getService().getMyOrderList(AppConfig.user.getUser_token(), tab, page, new Callback<MyOrderListModel>() {
            @Override
            public void success(MyOrderListModel myOrderListModel, Response response) {
                // A page is shown only when the code is "200" and the list is non-null. Any other
                // response leaves the current rows untouched.
                if (myOrderListModel.getCode().equals("200") && myOrderListModel.getList() != null) {
                    // A load-more with no adapter yet, for instance after the first load failed,
                    // falls to the else branch and builds the adapter from this page.
                    if (isLoadMore && myOrderListModel.getList() != null && adapter != null) {
                        List<MyOrderListModel.MyOrderListItem> list = adapter.getModel().getList();
                        for (MyOrderListModel.MyOrderListItem item : myOrderListModel.getList()) {
                            list.add(item);
                        }
                        // list is the adapter model's own list, already extended in place, so
                        // setting it back changes no contents.
                        adapter.getModel().setList(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new MyOrderListAdapter(getActivity(), myOrderListModel);
                        listView.setAdapter(adapter);
                    }
                }
                // Only a first-page or refresh load with no list hides the list view. An empty
                // page during load-more keeps what is shown.
                if (!isLoadMore && myOrderListModel.getList() == null) listView.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                if (isLoadMore) page--;
            }
        });

    }
}
