/*
 * Lists the user's orders for the tab "all" in a pull-to-refresh list. Refresh resets page to 1
 * and reloads, while load more advances page and appends. Both wait one second on the handler,
 * stop the list's indicators and then call getData. getData asks the order-list service for the
 * user token, tab and page, then rebuilds or extends the adapter. page is the state shared by
 * these paths and the failure callback.
 */
package com.lorritix.happylife.citytaobao;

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

public class AllFragment extends Fragment implements XListView.IXListViewListener {

    private String tab = "all";
    private View view;
    private XListView listView;
    private MyOrderListAdapter adapter;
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

        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(AllFragment.this);
        // Shows the current time as the last refresh time before the first load.
        listView.setRefreshTime(getTime());
        getData(false);
    }

    /**
     * Formats the current time as month-day and 24-hour time for the refresh label.
     */
    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * Removes the list entry at the index carried in msg.obj, which must be an Integer, then
     * redraws the list. The delayed runnables posted to it do not go through handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            adapter.getModel().getList().remove(((Integer) msg.obj).intValue());
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onRefresh() {
        page = 1;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The indicators are stopped before the request is sent, not when it returns.
                listView.stopLoadMore();
                listView.stopRefresh();
                listView.setRefreshTime(getTime());
                getData(false);
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // The page advances as soon as load more starts; a failed request steps it back.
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
     * A load-more appends to the existing adapter's list. Otherwise (or when no adapter was built
     * yet) a new adapter replaces the old one. Only code "200" with a non-null list changes the
     * data.
     */
    private void getData(final boolean isLoadMore) {
        MyLog.d("", "getData");
        HappyAdapter.getService().getMyOrderList(AppConfig.user.getUser_token(),  tab,page,new Callback<MyOrderListModel>() {
            @Override
            public void success(MyOrderListModel myOrderListModel, Response response) {
                // A code other than 200 leaves the adapter untouched but still reaches the
                // visibility check below.
                if (myOrderListModel.getCode().equals("200")) {
                    if (myOrderListModel.getList() != null) {
                        if (isLoadMore && adapter != null) {
                            if (myOrderListModel.getList() != null) {
                                // New items are added to the adapter's own list in place; setList
                                // then stores that same list back.
                                List<MyOrderListModel.MyOrderListItem> list = adapter.getModel().getList();
                                for (MyOrderListModel.MyOrderListItem item : myOrderListModel.getList())
                                    list.add(item);
                                adapter.getModel().setList(list);
                                adapter.notifyDataSetChanged();
                            }

                        } else {
                            // A first page replaces the adapter outright, so a refresh discards
                            // earlier pages.
                            adapter = new MyOrderListAdapter(getActivity(), myOrderListModel);
                            listView.setAdapter(adapter);
                        }
                    }

                }
                // A null list on a first page hides the list. Nothing shown here makes it visible
                // again after a later refresh succeeds.
                if (!isLoadMore)
                {
                    if( myOrderListModel.getList() == null)
                        listView.setVisibility(View.GONE);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // A failed refresh leaves page at 1.
                if (isLoadMore) page--;
                error.printStackTrace();
            }
        });
    }
}
