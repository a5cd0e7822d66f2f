/*
 * Loads and shows paged circle posts for the city scope inside a pull-to-refresh scroll view.
 * onCreateView builds the view tree. onStart resets the page counter and loads page one through
 * getData. The XScrollView callbacks change the shared page field and then post a delayed getData.
 * A first-page reply builds a new HappyCircleAdapter that holds the handler, while a load-more
 * reply appends to that adapter's list, and handleMessage re-requests pages 1 through page, so
 * page must always match the number of pages shown.
 */
package com.lorritix.happylife.happycircle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.oldfiles.stub.CircleImageView;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.pulltorefresh.widget.XScrollView;
import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 同城界面
 */
public class SameCityFragment extends Fragment implements XScrollView.IXScrollViewListener {
    /**
     * Its listener is this fragment, set in initScrollView; both refresh and load-more callbacks
     * come back through it.
     */
    private XScrollView xScrollView;
    private CircleImageView profile;
    private com.lorritix.happylife.utils.MyListView listView;
    private TextView tvName;
    /**
     * Null until the first successful first-page reply, then rebuilt on every later one; read by
     * the handler and the load-more path.
     */
    private HappyCircleAdapter adapter;

    /**
     * Looked up in the hosting activity, not in this fragment's layout, so it stays null if the
     * activity has no such view; every use checks for null.
     */
    private RelativeLayout loading_rel_tip;
    private ProgressBar loading_tip;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //第一层封装容器
        View view = inflater.inflate(R.layout.happy_circle_fragment, container, false);
        xScrollView = (XScrollView)view.findViewById(R.id.my_scroll_view);
        //第二层封装容器
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.happy_circle_content,null,false);
        // The content layout is inflated on its own and given to the scroll view, so the list must
        // be found in linearLayout and not in view.
        xScrollView.setContentView(linearLayout);
        //第三层封装真实数据显示容器
        loading_rel_tip = (RelativeLayout) getActivity().findViewById(R.id.loading_rel_tip);
        listView = (com.lorritix.happylife.utils.MyListView) linearLayout.findViewById(R.id.list);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (loading_rel_tip != null)
            loading_rel_tip.setVisibility(View.VISIBLE);
        // Runs on every start, so each return to the foreground shows the loading tip and requests
        // the first page again.
        initScrollView();
    }

    /**
     * 初始化XScrollView
     */
    private void initScrollView() {
        // Load-more starts off and is switched on by getData only when a first page returns more
        // than five items.
        xScrollView.setPullRefreshEnable(true);
        xScrollView.setPullLoadEnable(false);
        xScrollView.setAutoLoadEnable(false);
        xScrollView.setRefreshTime(getTime());
        xScrollView.setIXScrollViewListener(this);
        // Reset before the request because getData reads page when it calls the service.
        page = 1;
        getData(false);
    }

    /**
     * Gives the current time as two-digit month-day and hour:minute for the refresh label.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }
    @Override
    public void onRefresh() {
        // Because the reset comes before the delay, a handler message during that second reloads
        // page one only.
        page = 1;
        // One second later, on the main thread, both pull states are stopped, the time label is
        // updated and page one is requested again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                xScrollView.stopLoadMore();
                xScrollView.stopRefresh();
                xScrollView.setRefreshTime(getTime());
                getData(false);
            }
        }, 1000L);
    }

    @Override
    public void onLoadMore() {
        // Incremented at once, so the delayed request asks for the next page; a failure takes it
        // back.
        page++;
        // The delayed request reads page when it runs, so it uses the already incremented value.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                xScrollView.stopLoadMore();
                xScrollView.stopRefresh();
                xScrollView.setRefreshTime(getTime());
                getData(true);
            }
        }, 1000L);
    }

    /**
     * 更新适配器
     */
    private Handler handler = new Handler(){
        // Any message re-requests every page loaded so far for the city scope, and each reloaded
        // item takes the place of the shown one with the same id. It does nothing when no adapter
        // has been built yet.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The bound is inclusive: with page at 3 this sends three requests, for pages 1, 2 and
            // 3, whose replies can arrive in any order.
            for (int p = 1; p <= page; p++) {
                HappyAdapter.getService().
                        frendsCircle(AppConfig.user.getUser_token(), AppConfig.cityId, "city", p, new retrofit.Callback<Model>(){
                            @Override
                            public void success(Model model, Response response) {
                                // A reply counts only when its code string is "200" and it carries
                                // a list; any other reply just logs the server info.
                                if (model.getCode().equals("200") && model.getList()!=null){
                                    if (listView != null && adapter !=null){
                                        adapter.getModel().replace(model.getList());
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                else {
                                    LogUtils.d(model.getInfo());
                                }

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Failures here are only printed; the shown list stays as it was.
                                error.printStackTrace();
                            }
                        });
            }
        }
    };
    /**
     * Shared by getData, both scroll callbacks and handleMessage; 1 means the first page.
     */
    private int page = 1;


    private void getData(final boolean isLoadMore){
        // With no user or an empty token only the login toast is shown and no request is made, so
        // the tip shown by onStart stays visible.
        if (AppConfig.user==null || AppConfig.user.getUser_token().equals("")) {
            MyToast.showToast(getActivity(),"请先登录");
            return;
        }
        HappyAdapter.getService().
                frendsCircle(AppConfig.user.getUser_token(), AppConfig.cityId, "city", page, new retrofit.Callback<Model>(){
                    @Override
                    public void success(Model model, Response response) {
                        if (model.getCode().equals("200") && model.getList()!=null){
                            // page is read when the reply arrives, so it logs the current counter.
                            LogUtils.d("获取成功：" + model.getCount() + "\t页：" + page);

                            // Appending needs an adapter; a load-more reply that arrives while
                            // adapter is null goes to the else branch and becomes the whole list.
                            if (isLoadMore && adapter !=null ){
                                for (Model.Item item:model.getList()){
                                    adapter.getModel().getList().add(item);
                                }
                                adapter.notifyDataSetChanged();
                            }
                            else{
                                // The handler is passed to the adapter, so messages sent to it
                                // reach handleMessage, which reloads the loaded pages in place.
                                adapter = new HappyCircleAdapter(getActivity(),model,handler);
                                listView.setAdapter(adapter);
                                // Example: six items switch load-more on; five or fewer leave it
                                // off.
                                if (model.getList().size() > 5) {
                                    xScrollView.setPullLoadEnable(true);
                                }
                                // Posting defers the scroll to the top and hiding the tip until
                                // the current main-thread work is done, after the list has taken
                                // its new adapter.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        xScrollView.scrollTo(0, 0);
                                        if (loading_rel_tip != null)
                                            loading_rel_tip.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                        else {
                            LogUtils.d(model.getInfo());
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Network or conversion failures show a toast and hide the loading tip.
                        if (isLoadMore)
                            page--;
                        MyToast.showToast(xScrollView.getContext(),"服务加载失败,请检查您的网络");
                        if (loading_rel_tip != null)
                            loading_rel_tip.setVisibility(View.GONE);
                        error.printStackTrace();
                    }
                });
    }
}
