/*
 * Shows the signed-in user's breakfast orders under the "pay" tab in a pull-to-refresh list that
 * grows a page at a time. The first page loads when the view is created. Refresh and load-more
 * each wait one second on the shared handler before refetching. getData appends to or replaces the
 * adapter, with page as the cursor between calls. The adapter hides the pay button on every row
 * for this tab.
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
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PayFragment extends Fragment implements XListView.IXListViewListener {

    private MyBreakfastOrderListAdapter adapter;
    private View view;
    private XListView listView;
    /**
     * Passed to the service and the adapter; with "pay" the adapter hides pay buttons on every
     * row.
     */
    private String tab = "pay";
    /**
     * Page index for the next request, starting at 1.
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
     * The listener is attached before the initial fetch, which runs as a fresh load and so creates
     * the adapter.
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
     * Formats now as month-day hour:minute for the refresh label.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public void onRefresh() {
        page = 1;
        // After one second the spinners stop, the label updates and page 1 is fetched, replacing
        // all rows.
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
        // The page number is restored if the request fails.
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
     * A "200" reply with a list is appended into the existing adapter's list on load-more;
     * otherwise a new adapter is made from this reply.
     */
    private void getData(final boolean isLoadMore) {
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
                // When a fresh load returns a null list, the list view is hidden.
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
     * The (int) cast picks index removal, so msg.obj must be an Integer inside the list and the
     * adapter must already be set.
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
