/*
 * Shows pages of the user's requests under the "pay" tab in a pull-to-refresh, auto-loading
 * XListView. onRefresh resets page to 1 and onLoadMore advances it; both wait one second on the
 * handler, stop the indicators and call getData for the current page. A first load or refresh
 * installs a new MyXuqiuMyAdapter, and a load-more adds items to the list that adapter already
 * holds. Delete and complete replies from the adapter come back as messages to the same handler,
 * which drops the row at the index given.
 */
package com.lorritix.happylife.cityhelper;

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

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PayFragment extends Fragment implements XListView.IXListViewListener{
    private XListView listView;
    private View view;
    private String tab = "pay";
    /**
     * Page requested next; it starts at 1 and goes back to 1 on refresh.
     */
    private int page = 1;
    private MyXuqiuMyAdapter adapter;
    /**
     * Static, so all instances share one value. MyXuqiuMyAdapter sets it to true after a request
     * is completed.
     */
    public static boolean isNeedRefresh = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_appointment_fragment , container, false);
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
        getData(false);
    }

    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());

    }

    @Override
    public void onRefresh() {
        page = 1;
        // The delayed Runnable reaches the handler as a callback, not through handleMessage, so no
        // row is removed by it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.stopLoadMore();
                listView.stopRefresh();
                listView.setRefreshTime(getTime());
                getData(false);
            }
        },1000);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request and lowered again when it fails.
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

    @Override
    public void onStart() {
        // Only calls super, so no reload happens when the fragment starts again.
        super.onStart();
    }

    /**
     * Package-private, unlike NoPayFragment's private getData.
     */
    void getData(final boolean isLoadMore) {
        HappyAdapter.getService().getMyXuqiuList(AppConfig.user.getUser_token(), tab, page, new retrofit.Callback<MyXuqiuList.MyXuqiuModel>() {
            @Override
            public void success(MyXuqiuList.MyXuqiuModel model, Response response) {
                if(model.getCode().equals("200")){

                    if (model.getList()!=null){
                        // Items are appended only when an earlier load left an adapter with a
                        // list; any other reply becomes a new adapter that replaces the list.
                        if (isLoadMore==true&&adapter!=null&&adapter.getModel().getList()!=null){
                            List<MyXuqiuList.MyXuqiuItem> list = adapter.getModel().getList();
                            for (MyXuqiuList.MyXuqiuItem i : model.getList()){
                                list.add(i);
                            }
                            // The list object set back is the same one that was appended to;
                            // notifyDataSetChanged redraws the rows.
                            adapter.getModel().setList(list);
                            adapter.notifyDataSetChanged();
                        }else {
                            adapter = new MyXuqiuMyAdapter(getActivity(), model, tab, handler);
                            listView.setAdapter(adapter);
                        }
                    }
                }
                // Checked regardless of the reply code: a first page or refresh without a list
                // hides the list view for good.
                if (!isLoadMore&&model.getList()==null){
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                // Undoes onLoadMore's increment so the next load-more asks for the same page
                // again.
                if (isLoadMore) page--;
            }
        });
    }
   private Handler handler = new Handler(){
       @Override
       public void handleMessage(Message msg) {
           super.handleMessage(msg);
           // The cast plus intValue selects removal by index rather than by value. Any message
           // lands here, whatever its what.
           adapter.getModel().getList().remove(((Integer) msg.obj).intValue());
           adapter.notifyDataSetChanged();
       }
   };
}
