/*
 * Lists the current user's own flea posts under the "down" tab, with pull-to-refresh and load-more
 * on an XListView. Every fetch goes through getData, which calls myFlea with the user token, the
 * tab and the current page. A refresh sets page back to 1 and rebuilds the adapter. A load-more
 * raises page and appends the returned items to the adapter's list. Both wait one second on
 * handler before fetching. The same handler removes a row when it receives a message carrying that
 * row's position.
 */
package com.lorritix.happylife.flea;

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
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OutDateFragment extends Fragment implements XListView.IXListViewListener {

    /**
     * Sent with every request to select which of the user's posts are listed. SaleFragment uses
     * "up".
     */
    private String tab = "down";
    /**
     * One-based page number. A refresh resets it and a load-more raises it.
     */
    private int page = 1;
    private XListView listView;
    private MyFleaListAdapter adapter;
    private View view;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj must be an Integer position. intValue() selects remove(int), so the row at
            // that index is removed rather than a matching object.
            adapter.getModel().getList().remove(((Integer)msg.obj).intValue());
            adapter.notifyDataSetChanged() ;
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_appointment_fragment,container,false);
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
        // The first fetch runs as a non-load-more fetch, so it builds the adapter.
        getData(false);
    }

    private String getTime() {
        // Formats the current time as month-day and hour:minute for the refresh label.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return dateFormat.format(new Date());
    }

    @Override
    public void onRefresh() {
        // The page is reset at once, before the one-second delay.
        page = 1;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The pull indicators are stopped when the fetch starts, not when its reply
                // arrives.
                listView.stopLoadMore();
                listView.stopRefresh();
                listView.setRefreshTime(getTime());
                getData(false);
            }
        },1000);
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the delayed fetch, so getData asks for the next page. A failed
        // fetch lowers it again.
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

    @Override
    public void onStart() {
        super.onStart();
    }

    void getData(final boolean isLoadMore){
        // Needs a logged-in user in AppConfig.user. The page value read here is whatever it is
        // when the delayed runnable fires.
        HappyAdapter.getService().myFlea(AppConfig.user.getUser_token(),tab, page, new Callback<MyFleaModel>() {
            @Override
            public void success(MyFleaModel model, Response response) {
                // Rows change only when the code is "200" and a list came back.
                if (model.getCode().equals("200") && model.getList() != null) {
                    // A load-more appends to the existing list in place. The first load, a
                    // refresh and a load-more with no adapter yet build a new adapter instead.
                    if (isLoadMore && adapter != null && adapter.getModel().getList()!=null) {
                        for(MyFleaModel.MyFleaItem item :model.getList()){
                            adapter.getModel().getList().add(item);
                        }
                        adapter.notifyDataSetChanged();
                    }else{
                        // The adapter gets the host activity and the tab along with the reply.
                        adapter = new MyFleaListAdapter(getActivity(), model,tab);
                        listView.setAdapter(adapter);
                    }
                }
                // A first load or refresh that returns no list hides the whole list view.
                if(!isLoadMore && model.getList()==null){
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                if (isLoadMore) page--;
            }
        });
    }

}
