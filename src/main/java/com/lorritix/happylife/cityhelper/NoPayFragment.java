/*
 * Shows pages of the user's requests under the "nopay" tab in a pull-to-refresh XListView that
 * also loads more on scroll. Each pull action sets page, then after a one-second delay posted on
 * the fragment's handler it stops both indicators and calls getData. getData asks getMyXuqiuList
 * for that page. The first load and each refresh create a new MyXuqiuMyAdapter, while a load-more
 * appends to the adapter's list. The same handler receives the adapter's delete and complete
 * messages and removes the given row.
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

public class NoPayFragment extends Fragment implements XListView.IXListViewListener{
    private XListView listView;
    private View view;
    private String tab = "nopay";
    /**
     * One-based page index: onRefresh resets it to 1 and onLoadMore moves it forward.
     */
    private int page = 1;
    private MyXuqiuMyAdapter adapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        // The label shows when the last refresh happened, as month-day hour:minute from getTime.
        listView.setRefreshTime(getTime());
        getData(false);
    }

    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    @Override
    public void onRefresh() {
        page = 1;
        // A posted Runnable runs as a message callback, so handleMessage and its row removal are
        // not triggered by it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The indicators are stopped before the request goes out, not when the reply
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
        // The page counter advances before the request goes out, and goes back if it fails.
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

    private void getData(final boolean isLoadMore) {
        HappyAdapter.getService().getMyXuqiuList(AppConfig.user.getUser_token(), tab, page, new retrofit.Callback<MyXuqiuList.MyXuqiuModel>() {
            @Override
            public void success(MyXuqiuList.MyXuqiuModel model, Response response) {
                // Items are used only when the code string equals "200".
                if(model.getCode().equals("200")){
                    if (model.getList()!=null){
                        // Appending needs an adapter from an earlier load. Otherwise (also when the
                        // first load failed) a new adapter replaces the whole list.
                        if (isLoadMore==true&&adapter!=null&&adapter.getModel().getList()!=null){
                            List<MyXuqiuList.MyXuqiuItem> list = adapter.getModel().getList();
                            for (MyXuqiuList.MyXuqiuItem i : model.getList()){
                                list.add(i);
                            }
                            // setList receives the same list object back; notifyDataSetChanged is
                            // what makes the appended rows appear.
                            adapter.getModel().setList(list);
                            adapter.notifyDataSetChanged();
                        }else {
                            adapter = new MyXuqiuMyAdapter(getActivity(), model, tab, handler);
                            listView.setAdapter(adapter);
                        }
                    }
                }
                // This runs whatever the code is: if the first page or a refresh returns no list,
                // the list view is hidden, and nothing in this class shows it again.
                if (!isLoadMore&&model.getList()==null){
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
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // intValue makes this call List.remove(int), which removes by index; with the boxed
            // Integer, remove(Object) would look for an equal element and leave the row in place.
            // msg.what is not checked.
            adapter.getModel().getList().remove(((Integer) msg.obj).intValue());
            adapter.notifyDataSetChanged();
        }
    };
}
