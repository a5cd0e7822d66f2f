/*
 * Shows the "all" tab of the user's coupons as a paged, pull-to-refresh list. The page counter and
 * the list adapter are kept across requests. onCreateView inflates the layout and starts the first
 * fetch. Refresh and load-more each change the page, wait one second on the handler, stop both
 * indicators and then fetch again. getData either replaces the adapter with a new one or appends
 * the returned items to the adapter's current list. The handler also removes a coupon at a given
 * position.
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

public class AllFragment extends Fragment implements XListView.IXListViewListener {
    private View view;
    private XListView listView;

    private CouponListAdapter adapter;

    /**
     * Sent unchanged with every request to pick which coupon category the server returns.
     */
    private String tab = "all";
    /**
     * One-based page number: onRefresh resets it to 1 and onLoadMore adds one, so two load-mores
     * after a refresh request page 3.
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

        // The initial fetch counts as a refresh, so it builds a fresh adapter.
        getData(false);

    }

    /**
     * Formats the current time as month-day and 24-hour hour:minute, the label shown as the last
     * refresh time.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public void onRefresh() {
        page = 1;
        // After a 1000 ms delay the indicators are stopped first, so they close before the network
        // call rather than when it answers.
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
        // The page is advanced at once, before the delayed fetch reads it.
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
            // The cast unboxes the object to a primitive int, so remove(int) deletes by index
            // rather than by matching an element.
            adapter.getModel().getList().remove((int) msg.obj);
            adapter.notifyDataSetChanged();
        }
    };

    private void getData(final boolean isLoadMore) {

        HappyAdapter.getService().getMyCoupon(AppConfig.user.getUser_token(), tab, page, new Callback<CouponListModel>() {
            @Override
            public void success(CouponListModel model, Response response) {

                if (model.getCode().equals("200") && model.getList() != null) {

                    // Appending needs an existing adapter and list; otherwise even a load-more
                    // response replaces the adapter with just the new page.
                    if (isLoadMore && adapter != null && adapter.getModel().getList() != null) {
                        List<CouponListModel.CouponItem> list = adapter.getModel().getList();
                        for (CouponListModel.CouponItem item : model.getList()) {
                            list.add(item);
                        }

                        // The list appended to is the adapter's own, so this writes the same
                        // reference back before the redraw.
                        adapter.getModel().setList(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new CouponListAdapter(getActivity(), model);
                        listView.setAdapter(adapter);
                    }
                }

                // Only a first-page response with no list hides the list view; the response code
                // is not checked here.
                if (!isLoadMore && model.getList() == null) {
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the request is only logged and the list stays as it was.
                error.printStackTrace();
            }
        });
    }
}
