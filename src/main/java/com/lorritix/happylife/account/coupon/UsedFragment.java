/*
 * Shows the coupons in the "used" tab in a paged list with pull-to-refresh and load-more.
 * onCreateView sets this fragment as the list listener and loads page one. A gesture updates the
 * page number, then after one second on the handler stops the indicators and calls getData. A good
 * response replaces the adapter on a fresh load, or extends the adapter's current list on a
 * load-more. Messages to the handler remove one coupon by position.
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

public class UsedFragment extends Fragment implements XListView.IXListViewListener {
    private View view;
    private XListView listView;

    private CouponListAdapter adapter;

    /**
     * Sent with every request, unchanged, to select this coupon category.
     */
    private String tab = "used";
    /**
     * One-based page index: reset to 1 on refresh and increased by one per load-more, so the
     * fourth load-more requests page 5.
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

        // Initial load with isLoadMore false, which sets a new adapter.
        getData(false);

    }

    /**
     * Current time formatted month-day hour:minute in 24-hour form, used as the last-refresh
     * label.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public void onRefresh() {
        page = 1;
        // The one-second wait is posted to the handler; stopping both indicators first means they
        // close before the request rather than after it.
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
        // Advanced before the delayed call so getData sends the next page.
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
            // Casting msg.obj to int calls remove by index, not remove by element.
            adapter.getModel().getList().remove((int) msg.obj);
            adapter.notifyDataSetChanged();
        }
    };

    private void getData(final boolean isLoadMore) {

        HappyAdapter.getService().getMyCoupon(AppConfig.user.getUser_token(), tab, page, new Callback<CouponListModel>() {
            @Override
            public void success(CouponListModel model, Response response) {

                if (model.getCode().equals("200") && model.getList() != null) {

                    // New items are appended only to an existing adapter list; with no adapter or
                    // list, the load-more page becomes a new adapter.
                    if (isLoadMore && adapter != null && adapter.getModel().getList() != null) {
                        List<CouponListModel.CouponItem> list = adapter.getModel().getList();
                        for (CouponListModel.CouponItem item : model.getList()) {
                            list.add(item);
                        }

                        // This sets the very list that was just appended to back on the model,
                        // then refreshes the view.
                        adapter.getModel().setList(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new CouponListAdapter(getActivity(), model);
                        listView.setAdapter(adapter);
                    }
                }

                // For a non-load-more response with a null list the list view is hidden, without
                // checking the code.
                if (!isLoadMore && model.getList() == null) {
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure is logged only; the list is left untouched.
                error.printStackTrace();
            }
        });
    }

}
