/*
 * Displays the "notused" coupon tab as a paged list that supports pull-to-refresh and load-more.
 * When the view is created, this fragment becomes the list's listener and fetches the first page.
 * Refresh resets the page and load-more advances it; either one waits one second on the handler,
 * stops the indicators and fetches. getData builds a new adapter for a fresh load, or appends the
 * results to the adapter's list for a load-more. The handler drops an item at a given position.
 */
package com.lorritix.happylife.account.coupon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class NotUseFragment extends Fragment implements XListView.IXListViewListener {

    private View view;
    private XListView listView;

    private CouponListAdapter adapter;

    /**
     * Unchanged tab value sent with each request to choose the coupon group.
     */
    private String tab = "notused";
    /**
     * Page number starting at 1; refresh restores 1 and load-more adds one, so page 2 is requested
     * after the first load-more.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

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

        // The startup load uses the non-append path and installs a new adapter.
        getData(false);


    }

    /**
     * Returns the current time as month-day and 24-hour hour:minute for the refresh label.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public void onRefresh() {
        page = 1;
        // Posted one second later; the indicators close before getData runs, not after the
        // response arrives.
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
        // Raised immediately, so the delayed request reads the next page.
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

    // msg.obj holds the position of the coupon to remove from the list
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The int cast selects List.remove(int), removing by position.
            adapter.getModel().getList().remove((int) msg.obj);
            adapter.notifyDataSetChanged();
        }
    };

    private void getData(final boolean isLoadMore) {

        HappyAdapter.getService().getMyCoupon(AppConfig.user.getUser_token(), tab, page, new Callback<CouponListModel>() {
            @Override
            public void success(CouponListModel model, Response response) {

                if (model.getCode().equals("200") && model.getList() != null) {

                    // The append path needs an adapter with a non-null list; if not, the load-more
                    // result replaces the adapter.
                    if (isLoadMore && adapter != null && adapter.getModel().getList() != null) {
                        List<CouponListModel.CouponItem> list = adapter.getModel().getList();
                        for (CouponListModel.CouponItem item : model.getList()) {
                            list.add(item);
                        }

                        // The adapter's own list was just extended, so this stores the same
                        // reference again ahead of the redraw.
                        adapter.getModel().setList(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new CouponListAdapter(getActivity(), model);
                        listView.setAdapter(adapter);
                    }
                }

                // The list view is hidden only for a first-page or refresh response that carries
                // no list, even if the code is not 200.
                if (!isLoadMore && model.getList() == null) {
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Only a stack trace is printed; the list keeps its current contents.
                error.printStackTrace();
            }
        });
    }


}
