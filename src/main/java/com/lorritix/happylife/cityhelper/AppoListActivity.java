/*
 * Shows a paged, pull-to-refresh list of help requests from the server and lets the user open one,
 * apply to help with it, or post a new one. onCreate loads page 1 at once. onRefresh resets the
 * page and onLoadMore raises it; each waits one second on the main-thread handler, stops the
 * list's indicators, then calls setView, which either replaces the adapter or appends to it. The
 * page field is shared by these callbacks and by setView's failure path. Back, from the top bar or
 * the hardware key, starts MainTabActivity instead of finishing this screen.
 */
package com.lorritix.happylife.cityhelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.oldfiles.stub.CircleImageView;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.TimeConvert;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AppoListActivity extends BaseActivity implements XListView.IXListViewListener {
    @ViewInject(R.id.list) private XListView listView;
    @ViewInject(R.id.send_appo) private CircleImageView sendXuqiu;//发送需求
    @ViewInject(R.id.top_bar_back) private ImageView back;
    @ViewInject(R.id.top_bar_title) private TextView title;
    /**
     * Page number sent with each list request: starts at 1, is set back to 1 by onRefresh and is
     * raised by onLoadMore.
     */
    private int page = 1;
    /**
     * Null until the first successful load; setView uses this to choose between making a new
     * adapter and appending.
     */
    private MyAdapter adapter;
    private QiangdanModel model;

    /**
     * Created when the activity is constructed on the main thread, so the delayed runnables run
     * there and may touch the list view.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.appo_list);
        ViewUtils.inject(this);

        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        // Pull and auto-load gestures call back into onRefresh and onLoadMore through this
        // listener.
        listView.setXListViewListener(this);
        listView.setRefreshTime(getTime());
        listView.setAutoLoadEnable(true);
        title.setText("同城帮");

        // The first load asks for page 1 right away, without the one-second delay that the gesture
        // paths add.
        setView(false);

        // Only shows a warning. The list is still requested, with an empty token when no user is
        // set; the null check short-circuits before getUser_token is called.
        if(AppConfig.user == null || AppConfig.user.getUser_token().equals("")) {
            MyToast.showToast(this, "请先登录");
        }
    }

    /**
     * 获取当前时间
     */
    private String getTime() {
        // For example, the pattern "MM-dd HH:mm" gives a string like "03-07 14:05", which the list
        // shows as its last refresh time.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, AppoListActivity.class));
    }

    /**
     * With isLoadMore true, items are appended to the current adapter, or a new adapter is made
     * when no earlier load has succeeded. With false, a new adapter replaces every row. Responses
     * are ignored unless the code is "200" and the list is non-null. Failures are only logged, so
     * the rows already shown stay; a failed load-more lowers the page again.
     */
    private void setView(final boolean isLoadMore) {
        // With no user the token is an empty string, and with no location the coordinates fall
        // back to fixed strings, so a request is sent in every case.
        HappyAdapter.getService().getQiangdanList(AppConfig.user == null ? "" : AppConfig.user.getUser_token(),
                AppConfig.bdLocation == null ? "113.765964" : String.valueOf(AppConfig.bdLocation.getLongitude()),
                AppConfig.bdLocation == null ? "23.0206" :  String.valueOf(AppConfig.bdLocation.getLatitude()),
                page, new Callback<QiangdanModel>() {
            @Override
            public void success(QiangdanModel qiangdanModel, Response response) {
                MyLog.d("AppoListActivity", qiangdanModel.getInfo());
                if (qiangdanModel.getCode().equals("200") && qiangdanModel.getList() != null) {
                    if(isLoadMore && adapter != null && qiangdanModel.getList() != null) {
                        // Append path: the new items go into the list held by the adapter's own
                        // model. For example, 10 rows from page 1 plus 10 from page 2 give 20 rows
                        // after notifyDataSetChanged.
                        List<QiangdanModel.QiangdanItem> list = adapter.getModel().getList();
                        for (QiangdanModel.QiangdanItem item : qiangdanModel.getList()) {
                            list.add(item);
                        }
                        adapter.getModel().setList(list);
                        adapter.notifyDataSetChanged();
                    }else {
                        // The replace path is also taken on load-more when no adapter exists yet.
                        adapter = new MyAdapter(AppoListActivity.this, qiangdanModel);
                        listView.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                if (isLoadMore) page--;
            }
        });
    }

    @Override
    public void onRefresh() {
        // Reset at once, but the request reads page only when the runnable runs a second later.
        page = 1;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both indicators are stopped before the request is sent, so they clear even when
                // the request fails.
                listView.stopLoadMore();
                listView.stopRefresh();
                listView.setRefreshTime(getTime());
                setView(false);
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request and lowered again if the request fails, so the
        // next load-more asks for the same page.
        page++;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.stopLoadMore();
                listView.stopRefresh();
                listView.setRefreshTime(getTime());
                setView(true);
            }
        }, 1000);
    }

    @OnClick({R.id.top_bar_back, R.id.send_appo})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                // Opens the main tab screen instead of calling finish; the hardware back key below
                // does the same.
                startActivity(new Intent(AppoListActivity.this, MainTabActivity.class));
                break;
            case R.id.send_appo:
                SendActivity.launch(this);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back handling does not run; all other
        // keys go to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(AppoListActivity.this, MainTabActivity.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Backs the list with the model's item list; a fresh row is inflated for every position and
     * convertView is not reused.
     */
    public class MyAdapter extends BaseAdapter {
        private QiangdanModel model;
        private Context context;

        public MyAdapter(Context context, QiangdanModel model) {
            this.model = model;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return model.getList() == null ? 0 : model.getList().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.qiangdan_item, null, false);
            CircleImageView imageView = (CircleImageView) view.findViewById(R.id.item_img);
            TextView time = (TextView) view.findViewById(R.id.time);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView price = (TextView) view.findViewById(R.id.price);
            Button qiang = (Button) view.findViewById(R.id.qiang);
            TextView viewCount = (TextView) view.findViewById(R.id.view);
            TextView address = (TextView) view.findViewById(R.id.address);
            TextView distance = (TextView) view.findViewById(R.id.distance);
            
            QiangdanModel.QiangdanItem item = model.getList().get(position);
            // The start time is parsed as an int; a non-numeric value makes Integer.valueOf throw
            // NumberFormatException. The last three characters of the formatted string are then
            // dropped.
            String timeString = TimeConvert.timestampToString(Integer.valueOf(item.getNeed_start_time()));
            timeString = timeString.substring(0, timeString.length() - 3);
            time.setText(timeString);
            title.setText(item.getTitle());
            price.setText("￥ " + item.getPrice());
            viewCount.setText("浏览：" + item.getView());
            distance.setText(item.getDistance());
            address.setText(item.getAddr());
            // With no poster the bundled default avatar is shown; otherwise the path from
            // getAvatar64 is appended to BASE_API and loaded by Picasso.
            if(item.getFrom_user() == null) {
                imageView.setImageResource(R.drawable.default_avatar_64_64);
            }else {
                Picasso.with(context).load(AppConfig.BASE_API + item.getFrom_user().getAvatar64()).into(imageView);
            }
            // One listener serves both the button and the whole row, and it tells them apart by
            // view id.
            MyClickListener listener = new MyClickListener(item);
            qiang.setOnClickListener(listener);
            view.setOnClickListener(listener);
            return view;
        }

        /**
         * setView's append path uses this to reach the current list and extend it.
         */
        public QiangdanModel getModel() {
            return model;
        }

        public void setModel(QiangdanModel model) {
            this.model = model;
        }
    }

    /**
     * Bound to a single row's item so a click opens the right request.
     */
    public class MyClickListener implements View.OnClickListener{
        private QiangdanModel.QiangdanItem item;

        public MyClickListener(QiangdanModel.QiangdanItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The button opens HelpActivity and any other view, meaning the row itself, opens
                // HelpItemDetail; both get the item id as the "id" extra.
                case R.id.qiang:
                    Intent helpIntent = new Intent(AppoListActivity.this, HelpActivity.class);
                    helpIntent.putExtra("id", item.getId());
                    startActivity(helpIntent);
                    break;
                default:
                    Intent intent = new Intent(AppoListActivity.this, HelpItemDetail.class);
                    intent.putExtra("id", item.getId());
                    startActivity(intent);
                    break;
            }
        }
    }
}
