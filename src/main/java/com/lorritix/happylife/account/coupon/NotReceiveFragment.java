/*
 * Lists the user's coupons for the "notreceive" tab, one page at a time, with pull-to-refresh and
 * load-more. Creating the view wires this fragment in as the list listener and fetches the first
 * page. Each gesture sets the page number, waits one second on the handler, stops the indicators
 * and calls getData. A successful response either becomes a new adapter or is appended to the
 * adapter's current list. The same handler removes a coupon by position when it gets a message.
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

public class NotReceiveFragment extends Fragment implements XListView.IXListViewListener {
    private View view;
    private XListView listView;

    private CouponListAdapter adapter;

    /**
     * Passed as-is on every request to select the coupon category.
     */
    private String tab = "notreceive";
    /**
     * Starts at 1: refresh sets it back to 1 and each load-more raises it by one, so three
     * load-mores from the start ask for page 4.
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

        // First fetch with isLoadMore false, which sets a new adapter on the list.
        getData(false);

    }

    /**
     * Current time in the month-day hour:minute pattern with a 24-hour clock, shown as the refresh
     * time.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public void onRefresh() {
        page = 1;
        // The one-second delay runs on the handler; both indicators are stopped before the request
        // goes out, not when it returns.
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
        // Incremented before the delayed request, which then reads the new value.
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
            // Casting to int makes this the index-based remove rather than remove by object.
            adapter.getModel().getList().remove((int) msg.obj);
            adapter.notifyDataSetChanged();
        }
    };

    private void getData(final boolean isLoadMore) {
        HappyAdapter.getService().getMyCoupon(AppConfig.user.getUser_token(), tab, page, new Callback<CouponListModel>() {
            @Override
            public void success(CouponListModel model, Response response) {

                if (model.getCode().equals("200") && model.getList() != null) {

                    // Items are only appended when an adapter and its list exist; failing that, a
                    // load-more response also replaces the adapter.
                    if (isLoadMore && adapter != null && adapter.getModel().getList() != null) {
                        List<CouponListModel.CouponItem> list = adapter.getModel().getList();
                        for (CouponListModel.CouponItem item : model.getList()) {
                            list.add(item);
                        }

                        // The same list reference is set back on the model before notifying the
                        // view.
                        adapter.getModel().setList(list);
                        adapter.notifyDataSetChanged();
                    } else {

                        adapter = new CouponListAdapter(getActivity(), model);
                        listView.setAdapter(adapter);
                    }
                }

                // A null list on a non-load-more response hides the whole list view, whatever the
                // response code.
                if (!isLoadMore && model.getList() == null) {
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Errors are printed only; the shown list is not changed.
                error.printStackTrace();
            }
        });
    }


}
