/*
 * Shows the paid-orders tab as a pull-to-refresh, load-more list. Each gesture waits one second on
 * the handler, stops the list's indicators, updates the refresh time and calls getData for the
 * current page of the "pay" tab. Refresh goes back to page 1 and rebuilds the adapter, while
 * load-more advances the page and appends rows. Row removals requested by the adapter arrive on
 * the same handler.
 */
package com.lorritix.happylife.appointment;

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
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 已付款tab页
 */
public class PayFragment extends Fragment implements XListView.IXListViewListener {
    private View view;
    private XListView listView;
    /**
     * Sent to the server as the tab name. Passed to the adapter, "pay" hides the pay button and
     * makes the delete icon delete orders instead of cancelling them.
     */
    private String tab = "pay";
    /**
     * 1-based page number used by the next request.
     */
    private int page = 1;
    private MyAppoListAdapter adapter;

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
        // The first load is not a load-more request, so it creates the adapter.
        getData(false);
    }

    private String getTime() {
        // Month-day hour:minute in the default time zone, used as the refresh time label.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public void onRefresh() {
        page = 1;
        // The Runnable runs on the main thread 1000 ms later. Posted Runnables skip handleMessage,
        // so this one causes no removal.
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
        // The page number moves forward now; a failed request that follows moves it back.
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
        HappyAdapter.getService().getMyAppointment(AppConfig.user.getUser_token(),
                tab, page, new Callback<MyAppoModel>() {
                    @Override
                    public void success(MyAppoModel myAppoModel, Response response) {
                        // Only code "200" with a non-null list is used. Load-more appends to the
                        // current list; any other load, or one with no adapter yet, builds a fresh
                        // adapter in its place.
                        if (myAppoModel.getCode().equals("200")) {
                            if (myAppoModel.getList() != null) {
                                if (isLoadMore && adapter != null && adapter.getMyAppoModel().getList() != null) {
                                    List<MyAppoItem> list = adapter.getMyAppoModel().getList();
                                    for (MyAppoItem item : myAppoModel.getList())
                                        list.add(item);
                                    adapter.getMyAppoModel().setList(list);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter = new MyAppoListAdapter(getActivity(),
                                            myAppoModel, tab, handler);
                                    listView.setAdapter(adapter);
                                }
                            }
                        }
                        // Only a first load or refresh with a null list hides the list view;
                        // load-more never hides it.
                        if (!isLoadMore)
                            if (myAppoModel.getList() == null) listView.setVisibility(View.GONE);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                        // For example, page 4 failing sets page back to 3, so the next pull-up
                        // requests page 4 again.
                        if (isLoadMore) page--;
                    }
                });
    }

    /**
     * Receives message 1112 from the adapter. obj is the row's item, removed wherever it stands
     * now.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is not read, so each delivered message removes msg.obj by equals and
            // redraws. The handler is created as a field, before onCreateView, so getData never
            // passes a null handler to the adapter.
            adapter.getMyAppoModel().getList().remove(msg.obj);
            adapter.notifyDataSetChanged();
        }
    };
}
