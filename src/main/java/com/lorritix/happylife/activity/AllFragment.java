/*
 * Lists the user's activities for the "all" tab in a pull-to-refresh XListView, fetching pages
 * from getMyActivity with the logged-in user's token. A refresh resets the page to 1 and rebuilds
 * the adapter, and a load-more advances the page and appends rows. Both wait one second on the
 * handler, stop the indicators and then fetch. The same handler is given to the adapter, which
 * sends it a row position to remove.
 */
package com.lorritix.happylife.activity;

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
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AllFragment extends Fragment
    implements XListView.IXListViewListener {
  @ViewInject(R.id.list) private XListView listView;
  private View view;
  private MyActivityItemAdapter adapter;
  /**
   * Sent as the tab filter with every request; page counts from 1.
   */
  private String tab = "all";
  private int page = 1;

  @Nullable @Override public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.my_appointment_fragment,container,false);
    ViewUtils.inject(this,view);

    initListView();

    return view;
  }

  private void initListView(){
    listView.setPullLoadEnable(true);
    listView.setPullRefreshEnable(true);
    listView.setAutoLoadEnable(true);
    listView.setXListViewListener(this);
    listView.setRefreshTime(getTime());
    getData(false);
  }

  /**
   * Label for the last refresh, as month-day hour:minute in the China locale.
   */
  private String getTime() {
    return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
  }

  @Override public void onRefresh () {
    // The page is reset before the delay, so the delayed request asks for page 1.
    page = 1;
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // The indicators are stopped before the request starts, so the spinner goes away whatever
        // the request's outcome.
        listView.stopLoadMore();
        listView.stopRefresh();
        listView.setRefreshTime(getTime());
        getData(false);
      }
    }, 1000);
  }



  @Override public void onLoadMore () {
    // The page is advanced at once; the failure branch of getData steps it back.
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

  @Override public void onStart () {
    super.onStart();

  }

  void getData(final boolean isLoadMore){
    // AppConfig.user must already be set, as LoginActivity does on a successful login, or reading
    // the token throws NullPointerException.
    HappyAdapter.getService().getMyActivity(AppConfig.user.getUser_token(),tab,page , new Callback<MyActivity.MyActivityModel>() {
      @Override public void success (MyActivity.MyActivityModel myActivityModel, Response response) {
          if (myActivityModel.getCode().equals("200") && myActivityModel.getList() != null)

          {
              // A load-more appends to the adapter's current list when an adapter already exists.
              // A refresh, or a load-more with no adapter yet, replaces the adapter outright.
              if (isLoadMore && adapter != null && adapter.getModel().getList() != null)
              {
                // Appends in place; for example 10 rows already shown plus a page of 10 gives 20
                // rows after notifyDataSetChanged.
                List<MyActivity.MyActivityItem> tmpList = adapter.getModel().getList();
                for (MyActivity.MyActivityItem item : myActivityModel.getList())
                {
                  tmpList.add(item);
                }
                adapter.getModel().setList(tmpList);
                adapter.notifyDataSetChanged();
              }
              else
              {
                adapter = new MyActivityItemAdapter(getActivity(), myActivityModel, tab, handler);
                listView.setAdapter(adapter);
              }
          }

          // The list is hidden only when a refresh returns no list; a load-more with no list just
          // adds nothing.
          if (!isLoadMore && myActivityModel.getList() == null){
            listView.setVisibility(View.GONE);
          }

      }

      @Override public void failure (RetrofitError error) {
        error.printStackTrace();
        // A failed load-more is asked for again by the next one.
        if (isLoadMore) page--;
        MyToast.showNetError(listView.getContext());
      }
    });


  }

  // 删除 msg.obj 所指位置的列表项
  private Handler handler = new Handler(){
    @Override public void handleMessage (Message msg) {
      super.handleMessage(msg);
      // msg.obj must be an Integer; intValue() makes this call List.remove(int), removing by index
      // rather than searching for an equal object.
      adapter.getModel().getList().remove(((Integer) msg.obj).intValue());
      adapter.notifyDataSetChanged();
    }
  };
}
