/*
 * Shows the signed-in user's favorited flea-market entries in a pull-to-refresh list that is paged
 * from the server. onCreateView inflates the list, and initListView wires this fragment in as its
 * listener and loads page 1. onRefresh resets the page and onLoadMore advances it; both then wait
 * a second on the shared handler before calling getData. getData replaces the adapter on a first
 * load or refresh, and appends into the current adapter's list on load-more.
 */
package com.lorritix.happylife.favorite;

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
import com.lorritix.happylife.favorite.MyFavoriteActivity.MYFavoriteItem;
import com.lorritix.happylife.favorite.MyFavoriteActivity.MYFavoriteModel;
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

public class FleaFragment extends Fragment implements XListView.IXListViewListener {
    private MyFavoriteAdapter adapter;
    private XListView listView;
    /**
     * Category sent with every getMyFavorite request for this fragment.
     */
    private String tab = "flea";
    /**
     * Page that the next getData call requests. It is read when the delayed request actually runs,
     * so two load-mores from a fresh start ask for pages 2 and then 3.
     */
    private int page = 1;
    /**
     * Receives delete results from MyFavoriteAdapter. msg.obj holds the deleted item; msg.what
     * is not read.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Removes the deleted item itself; a list refreshed meanwhile that no longer holds it
            // is left as it is.
            adapter.getModel().getList().remove(msg.obj);
            adapter.notifyDataSetChanged();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.my_appointment_fragment, container, false);

        // initListView and every later callback use listView, so it is assigned first.
        listView = ((XListView) view.findViewById(R.id.list));

        initListView();

        return view;
    }

    private void initListView() {
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setAutoLoadEnable(true);

        listView.setXListViewListener(this);
        listView.setRefreshTime(getTime());

        // The first request passes isLoadMore false, so its success builds the adapter.
        getData(false);
    }

    @Override
    public void onRefresh() {

        page = 1;
        // The same handler that takes delete results runs this after 1000 ms. It stops both pull
        // indicators before fetching.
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

    private String getTime() {
        // Produces the last-refresh label as month-day and 24-hour hour:minute, formatted with
        // Locale.CHINA.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    private void getData(final boolean isLoadMore) {
        HappyAdapter.getService().getMyFavorite(AppConfig.user.getUser_token(), tab, page, new Callback<MyFavoriteActivity.MYFavoriteModel>() {
            @Override
            public void success(MYFavoriteModel myFavoriteModel, Response response) {

                MyLog.d("MyFavoriteActivity", myFavoriteModel.getInfo());

                // The list changes only for a "200" code with a non-null list. Any other reply
                // leaves the rows as they are.
                if (myFavoriteModel.getCode().equals("200") && myFavoriteModel.getList() != null) {

                    // Load-more appends into the existing adapter's list in place; with no adapter
                    // yet (the first load failed) it builds one as a first load does.
                    if (isLoadMore && adapter != null && adapter.getModel().getList() != null) {

                        List<MYFavoriteItem> list = adapter.getModel().getList();
                        for (MYFavoriteItem item : myFavoriteModel.getList()) {
                            list.add(item);
                        }

                        // list is the same object the adapter already holds, so setList stores it
                        // back and notify redraws the appended rows.
                        adapter.getModel().setList(list);

                        adapter.notifyDataSetChanged();
                    } else {

                        // A first load or refresh builds a new adapter around the whole response,
                        // which drops the old rows and any appended pages.
                        adapter = new MyFavoriteAdapter(getActivity(), MyFavoriteAdapter.FavoriteType.TYPE_FLEA, myFavoriteModel, handler);
                        listView.setAdapter(adapter);
                    }

                }

                // A first load or refresh that returns a null list hides the list view. A null
                // list on load-more is ignored.
                if (!isLoadMore && myFavoriteModel.getList() == null) {
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
    }
}
