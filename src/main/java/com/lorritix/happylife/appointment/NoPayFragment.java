/*
 * Shows the unpaid-orders tab as a pull-to-refresh, load-more list. Both gestures wait one second
 * on the handler, stop the list's indicators, stamp the refresh time and call getData, which asks
 * the server for the current page of the "nopay" tab. A refresh resets page to 1 and replaces the
 * adapter; load-more moves page forward and appends to the existing list. The same handler also
 * receives the adapter's row-removal messages.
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
 * 未付款tab页
 */
public class NoPayFragment extends Fragment implements XListView.IXListViewListener {
    private View view;
    private XListView listView;
    /**
     * Sent to the server as the tab name and passed to the adapter. There, any value other than
     * "pay" makes the delete icon cancel orders.
     */
    private String tab = "nopay";
    /**
     * 1-based number of the page the next request asks for.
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
        // The first load runs as a non-load-more request, so it builds the adapter.
        getData(false);
    }

    private String getTime() {
        // Month-day hour:minute in the default time zone, shown as the last refresh time.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public void onRefresh() {
        page = 1;
        // The posted Runnable runs on the main thread after 1000 ms. It does not pass through
        // handleMessage, so it is never taken for a row removal.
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
        // page advances now; a failed request that follows rolls it back.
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
                        // Results are used only for code "200" with a non-null list. Load-more
                        // appends to the adapter's existing list; otherwise (or with no adapter
                        // yet) a new adapter replaces the old one.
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
                        // A first load or refresh that returns a null list hides the list view;
                        // load-more leaves the view as it is.
                        if (!isLoadMore)
                            if (myAppoModel.getList() == null) listView.setVisibility(View.GONE);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                        // For example, a failed request for page 3 puts page back to 2, so the
                        // next load-more asks for 3 again.
                        if (isLoadMore) page--;
                    }
                });
    }

    /**
     * Handles the adapter's 1112 message. obj is the row's item, which remove(Object) drops
     * wherever it stands now.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is not checked, so every message delivered here removes msg.obj from the
            // list by equals and redraws. The handler is a field initializer, so it already exists
            // when getData passes it to a new adapter.
            adapter.getMyAppoModel().getList().remove(msg.obj);
            adapter.notifyDataSetChanged();
        }
    };
}
