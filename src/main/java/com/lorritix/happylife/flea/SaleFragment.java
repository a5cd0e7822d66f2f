/*
 * Lists the current user's flea posts under the "up" tab in a pull-to-refresh XListView. getData
 * is the single fetch path: it sends the user token, the tab and page to myFlea. A refresh returns
 * to page 1 and installs a new adapter. A load-more moves to the next page and appends that page's
 * items to the adapter's list. Each pull waits one second on handler first. The handler also drops
 * a row when it gets a message whose obj is that row's position.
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

public class SaleFragment extends Fragment implements XListView.IXListViewListener {

    /**
     * Chooses which of the user's posts the server returns. OutDateFragment sends "down".
     */
    private String tab = "up";
    /**
     * Page to request, starting at 1.
     */
    private int page = 1;
    private XListView listView;
    private MyFleaListAdapter adapter;
    private View view;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The Integer in msg.obj is unboxed with intValue() so that remove takes it as an
            // index, not as an element to find.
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
        // The opening fetch is a non-load-more one and creates the adapter.
        getData(false);
    }

    private String getTime() {
        // Month-day hour:minute of the current moment, shown as the last refresh time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return dateFormat.format(new Date());
    }

    @Override
    public void onRefresh() {
        // Reset immediately, so the delayed fetch asks for page 1.
        page = 1;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both indicators end as soon as the delay expires, before the reply comes back.
                listView.stopLoadMore();
                listView.stopRefresh();
                listView.setRefreshTime(getTime());
                getData(false);
            }
        },1000);
    }

    @Override
    public void onLoadMore() {
        // Raised first, so that the delayed getData requests the following page. A failed request
        // lowers it again.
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
        // Requires AppConfig.user to be set. page is read when the runnable runs, not when the
        // pull began.
        HappyAdapter.getService().myFlea(AppConfig.user.getUser_token(),tab, page, new Callback<MyFleaModel>() {
            @Override
            public void success(MyFleaModel model, Response response) {
                // Nothing changes unless the code is "200" and the list is non-null.
                if (model.getCode().equals("200") && model.getList() != null) {
                    // Load-more results are added to the current list and the rows are refreshed.
                    // Otherwise, or with no adapter yet, the adapter is replaced.
                    if (isLoadMore && adapter != null && adapter.getModel().getList()!=null) {
                        for(MyFleaModel.MyFleaItem item :model.getList()){
                            adapter.getModel().getList().add(item);
                        }
                        adapter.notifyDataSetChanged();
                    }else{
                        // The tab is passed on so the adapter knows which list it shows.
                        adapter = new MyFleaListAdapter(getActivity(), model,tab);
                        listView.setAdapter(adapter);
                    }
                }
                // When a fresh load returns no list, the list view is hidden.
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
