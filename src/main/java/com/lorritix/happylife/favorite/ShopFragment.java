/*
 * Shows the user's "shop" favorites in a pull-to-refresh list, one server page at a time.
 * onCreateView inflates the layout, and initListView sets up the XListView and loads page 1. A
 * refresh resets page to 1 and a load-more raises it. Each then waits one second, stops the list's
 * indicators and calls getData. getData sends the user token, tab and page, and on code "200" with
 * a list either appends to the adapter's list or builds a new adapter. The single handler runs
 * these delays and also receives the adapter's delete messages.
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

public class ShopFragment extends Fragment implements XListView.IXListViewListener {
    private XListView listView;
    private MyFavoriteAdapter adapter;
    /**
     * Sent with every request as the favorite type, next to the page number.
     */
    private String tab = "shop";
    /**
     * One-based server page. Example: after the first load it is 1, so the first load-more asks
     * for page 2.
     */
    private int page = 1;
    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructs the
     * fragment; delayed runnables and adapter messages both run there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is the deleted item, dropped from the list if it still holds it. The adapter
            // is built with this handler, so it is the adapter that sends these messages.
            adapter.getModel().getList().remove(msg.obj);
            adapter.notifyDataSetChanged();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_appointment_fragment, container, false);

        listView = (XListView)view.findViewById(R.id.list);
        initListView();

        return view;
    }

    /**
     * Registers this fragment as the refresh and load-more listener, then loads the first page as
     * a non-load-more request so a new adapter is built.
     */
    private void initListView(){
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(getTime());
        getData(false);
    }

    @Override
    public void onRefresh() {
        // Reset before the delay, so the delayed getData asks for page 1.
        page = 1;
        // The indicators stop when the request is sent, not when the reply arrives.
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
        // Raised before the delay, so getData(true) asks for the next page.
        page++;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.stopLoadMore();
                listView.stopRefresh();
                listView.setRefreshTime(getTime());

                getData(true);
            }
        },1000);
    }

    /**
     * Month-day and 24-hour time, shown as the list's last refresh time.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    private void getData(final boolean isLoadMore){
        HappyAdapter.getService().getMyFavorite(AppConfig.user.getUser_token(),
                tab, page, new Callback<MYFavoriteModel>() {
                    @Override
                    public void success(MYFavoriteModel model, Response response) {
                        MyLog.d("MyFavoriteActivity", model.getInfo());
                        if(model.getCode().equals("200")) {
                            if (model.getList() != null) {
                                // Appends only for a load-more when an adapter with a list exists.
                                // Otherwise, on the first load, a refresh or a load-more before
                                // any adapter, a new adapter holds just this page.
                                if(isLoadMore && adapter != null && adapter.getModel().getList() != null){
                                    List<MYFavoriteItem> list = adapter.getModel().getList();
                                    for (MYFavoriteItem favoriteItem : model.getList()){
                                        list.add(favoriteItem);
                                    }
                                    // Sets back the same list object that was just extended in
                                    // place.
                                    adapter.getModel().setList(list);
                                    adapter.notifyDataSetChanged();
                                }else{
                                    // The handler lets the adapter post removals back to this
                                    // fragment.
                                    adapter = new MyFavoriteAdapter(getActivity(), MyFavoriteAdapter.FavoriteType.TYPE_SHOP, model, handler);
                                    listView.setAdapter(adapter);
                                }
                            }
                        }
                        // Hides the list for any non-load-more reply without a list, whatever the
                        // code; nothing here makes it visible again.
                        if(!isLoadMore && model.getList() == null){
                            listView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Only logs; page keeps the value it had before the request.
                        error.printStackTrace();
                    }
                });
    }
}
