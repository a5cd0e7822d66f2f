/*
 * Lists the mall goods of one category, fetched from the server in pages using the chosen sort key
 * and district filter. The header buttons pick the sort: tapping the highlighted button flips
 * between ascending and descending, and tapping another one highlights it and starts descending.
 * The district button opens a dialog whose spinner sets a region id. Every such change calls
 * show(sort), which resets page to 1 and rebuilds the adapter, while pulling up advances page and
 * appends rows. The fields sort, district, page, isUpToDown and nowSelected hold this state
 * between calls.
 */
package com.lorritix.happylife.happymall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.appointment.GoodsAndServiceDetail;
import com.lorritix.happylife.happymall.model.CateListModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 商城分类的列表
 */
public class CateListActivity extends BaseActivity implements XListView.IXListViewListener {

    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.select_default)
    private TextView selDefault;
    @ViewInject(R.id.select_renqi)
    private TextView selRenqi;
    @ViewInject(R.id.select_xiaoliang)
    private TextView selXiaoliang;
    @ViewInject(R.id.select_comment)
    private TextView selComment;
    @ViewInject(R.id.select_sele)
    private TextView selSele;
    @ViewInject(R.id.list)
    private XListView listView;

    /**
     * Read from the launching intent's "id" extra, or -1 when that extra is absent. It is sent
     * with every list request.
     */
    private int cateId;
    /**
     * The header TextView that is currently highlighted. Comparing it with a clicked button
     * decides between flipping the direction and switching the key.
     */
    private TextView nowSelected;

    private Handler handler = new Handler();
    /**
     * True while the current sort is descending: the label shows ▽ and a *_desc key is in use.
     * False while it is ascending and shows △.
     */
    private boolean isUpToDown = true;
    /**
     * Indexes 0–3 are ascending and 4–7 are the descending counterparts, so index i and i+4 sort
     * the same field. The pairs used are default 0/4, popularity 1/5, comment 2/6 and sales 3/7.
     */
    private String[] sorts = {"time_asc", "view_asc", "comment_asc", "sales_asc",
            "time_desc", "view_desc", "comment_desc", "sales_desc"};
    private MyAdapter adapter;
    private int page = 1;
    public static final String CATE_ID = "CATE_ID";
    /**
     * Starts as time_desc, which matches the default button highlighted in onCreate with
     * isUpToDown true.
     */
    private String sort = sorts[4];
    /**
     * Evaluated once when the activity object is created, and an empty string when
     * AppConfig.bdLocation is null. The same applies to lat.
     */
    private String lng = AppConfig.bdLocation == null ? "" : String.valueOf(AppConfig.bdLocation.getLongitude());
    private String lat = AppConfig.bdLocation == null ? "" : String.valueOf(AppConfig.bdLocation.getLatitude());
    /**
     * "0" is the first entry of distIds, paired with the "全部" spinner item, so the list starts
     * unfiltered by district.
     */
    private String district = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.happy_mall_cate_list);
        ViewUtils.inject(this);
        // Must be set before any click, because the click handlers recolor nowSelected without a
        // null check.
        nowSelected = selDefault;
        cateId = getIntent().getIntExtra("id", -1);
        title.setText(getIntent().getStringExtra("name"));
        initListView();
    }

    private void initListView() {
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setRefreshTime(getTime());
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        show(sort);
    }

    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * Each sort button follows the same pattern. For example, with default highlighted, a tap on
     * comment greys default, highlights comment, shows "评论▽" and requests comment_desc. A second
     * tap shows "评论△" and requests comment_asc, and a third goes back to comment_desc.
     */
    @OnClick({R.id.top_bar_back, R.id.select_comment, R.id.select_default, R.id.select_sele,
            R.id.select_xiaoliang, R.id.select_renqi})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.select_comment:
                if (nowSelected == selComment) {
                    if (isUpToDown) {
                        MyLog.d("", "显示评论顺序从低到高");
                        isUpToDown = false;
                        nowSelected.setText("评论△");
                        sort = sorts[2];
                        show(sort);
                    } else {
                        MyLog.d("", "显示评论顺序从高到低");
                        isUpToDown = true;
                        nowSelected.setText("评论▽");
                        sort = sorts[6];
                        show(sort);
                    }
                } else {
                    // The old button is greyed before nowSelected is reassigned, otherwise the
                    // newly chosen button would be greyed instead.
                    nowSelected.setTextColor(getResources().getColor(R.color.item_normal));
                    nowSelected = selComment;
                    nowSelected.setTextColor(getResources().getColor(R.color.item_checked));
                    nowSelected.setText("评论▽");
                    isUpToDown = true;
                    MyLog.d("", "显示评论顺序从高到低");
                    sort = sorts[6];
                    show(sort);
                }
                break;
            case R.id.select_default:
                if (nowSelected == selDefault) {
                    if (isUpToDown) {
                        MyLog.d("", "显示默认顺序从低到高");
                        isUpToDown = false;
                        nowSelected.setText("默认△");
                        sort = sorts[0];
                        show(sort);
                    } else {
                        MyLog.d("", "显示默认顺序从高到低");
                        isUpToDown = true;
                        nowSelected.setText("默认▽");
                        sort = sorts[4];
                        show(sort);
                    }
                } else {
                    nowSelected.setTextColor(getResources().getColor(R.color.item_normal));
                    nowSelected = selDefault;
                    nowSelected.setTextColor(getResources().getColor(R.color.item_checked));
                    nowSelected.setText("默认▽");
                    isUpToDown = true;
                    MyLog.d("", "显示默认顺序从高到低");
                    sort = sorts[4];
                    show(sort);
                }
                break;
            case R.id.select_sele:
                // The spinner labels are rebuilt on every tap. Their order must stay aligned with
                // distIds, since the chosen position indexes that array.
                List<String> list = new ArrayList<>();
                list.add("全部");
                list.add("香洲区");
                list.add("斗门区");
                list.add("金湾区");
                // The region ids of the districts listed, in the same order.
                final String[] distIds = {"0", "440402", "440403", "440404"};
                final View viewContent = LayoutInflater.from(this).inflate(R.layout.dialog_select_district, null, false);
                MyDialog dialog = new MyDialog(this, "按地区筛选", viewContent, "确定", "取消", null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The spinner position picks the region id, e.g. position 2
                                // ("斗门区") gives "440403". The current sort key is kept, and show
                                // resets the page to 1.
                                district = distIds[((Spinner) viewContent.findViewById(R.id.spinner_dis)).getSelectedItemPosition()];
                                show(sort);
                            }
                        });
                // The spinner lives inside viewContent, so it is filled here before the dialog is
                // shown. The confirm listener reads the same view later.
                Spinner spinner = (Spinner) viewContent.findViewById(R.id.spinner_dis);
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item, list);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(arrayAdapter);
                dialog.show();
                break;
            case R.id.select_renqi:
                if (nowSelected == selRenqi) {
                    if (isUpToDown) {
                        MyLog.d("", "显示人气顺序从低到高");
                        isUpToDown = false;
                        nowSelected.setText("人气△");
                        sort = sorts[1];
                        show(sort);
                    } else {
                        MyLog.d("", "显示人气顺序从高到低");
                        isUpToDown = true;
                        nowSelected.setText("人气▽");
                        sort = sorts[5];
                        show(sort);
                    }
                } else {
                    nowSelected.setTextColor(getResources().getColor(R.color.item_normal));
                    nowSelected = selRenqi;
                    nowSelected.setTextColor(getResources().getColor(R.color.item_checked));
                    nowSelected.setText("人气▽");
                    isUpToDown = true;
                    MyLog.d("", "显示人气顺序从高到低");
                    sort = sorts[5];
                    show(sort);
                }
                break;
            case R.id.select_xiaoliang:
                if (nowSelected == selXiaoliang) {
                    if (isUpToDown) {
                        MyLog.d("", "显示销量顺序从低到高");
                        isUpToDown = false;
                        nowSelected.setText("销量△");
                        sort = sorts[3];
                        show(sort);
                    } else {
                        MyLog.d("", "显示销量顺序从高到低");
                        isUpToDown = true;
                        nowSelected.setText("销量▽");
                        sort = sorts[7];
                        show(sort);
                    }
                } else {
                    nowSelected.setTextColor(getResources().getColor(R.color.item_normal));
                    nowSelected = selXiaoliang;
                    nowSelected.setTextColor(getResources().getColor(R.color.item_checked));
                    nowSelected.setText("销量▽");
                    isUpToDown = true;
                    MyLog.d("", "显示销量顺序从高到低");
                    sort = sorts[7];
                    show(sort);
                }
                break;
        }
    }

    /**
     * Every change of sort or district, and every refresh, goes through here so that loading
     * always restarts from page 1 with a new adapter.
     */
    private void show(final String sort) {
        page = 1;
        show(false, sort);
    }

    /**
     * Requests one page using AppConfig.cityId, cateId, page, the given sort and the district
     * field. The sort parameter hides the field of the same name.
     */
    private void show(final boolean isLoadMore, String sort) {
        HappyAdapter.getService().getMallList(AppConfig.cityId, cateId, page, sort, district, new Callback<CateListModel>() {
            @Override
            public void success(CateListModel cateListModel, Response response) {
                if (cateListModel.getCode().equals("200") && cateListModel.getList() != null) {
                    // Visibility is restored here because an earlier empty first page may have
                    // hidden the list.
                    listView.setVisibility(View.VISIBLE);
                    // Load-more appends each new item straight into the adapter's own list through
                    // getModel. When there is no adapter yet, it builds one from this page
                    // instead.
                    if (isLoadMore && adapter != null && adapter.getModel() != null) {
                        for (CateListModel.ListItem item : cateListModel.getList()) {
                            adapter.getModel().add(item);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new MyAdapter(CateListActivity.this, cateListModel.getList());
                        listView.setAdapter(adapter);
                    }
                }
                // Only a first-page load with no list hides the list view. A load-more with no
                // list leaves the rows shown.
                if (!isLoadMore && cateListModel.getList() == null) listView.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                // Steps page back so the next pull-up asks for the same page again.
                if (isLoadMore) page--;
            }
        });
    }

    @Override
    public void onRefresh() {
        // show(sort) below sets page to 1 again, so the list restarts from the top whatever page
        // had been reached.
        page = 1;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.stopLoadMore();
                listView.stopRefresh();
                listView.setRefreshTime(getTime());
                show(sort);
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Advanced now so that the delayed run sees page > 1. The request itself waits one second
        // on the handler.
        page++;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.stopLoadMore();
                listView.stopRefresh();
                listView.setRefreshTime(getTime());
                if (page > 1) show(true, sort); // a sort tapped or a refresh meanwhile loads page 1 itself
            }
        }, 1000);
    }

    /**
     * Binds the category's goods to rows and opens a goods detail page when a row is tapped.
     */
    private class MyAdapter extends BaseAdapter {

        private Context context;
        /**
         * Held by reference. show(true, …) appends to it through getModel, so appended items
         * appear after notifyDataSetChanged without a new adapter.
         */
        private List<CateListModel.ListItem> list;

        public MyAdapter(Context context, List<CateListModel.ListItem> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows rather than failing.
            return list == null ? 0 : list.size();
        }

        @Override
        public CateListModel.ListItem getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the server's goods id as the row id.
            return list.get(i).getId();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated for every position, and the passed view is not reused.
            View v = LayoutInflater.from(context).inflate(R.layout.happy_mall_list_tiem,
                    viewGroup, false);
            final ImageView pic = (ImageView) v.findViewById(R.id.appo_image);
            TextView name = (TextView) v.findViewById(R.id.appo_name);
            TextView price = (TextView) v.findViewById(R.id.appo_price);
            TextView alias = (TextView) v.findViewById(R.id.appo_description);
            final CateListModel.ListItem item = list.get(i);
            // The image path from the server is appended to AppConfig.BASE_API to form the full
            // URL.
            Picasso.with(context).load(AppConfig.BASE_API + item.getImages()).into(pic);
            name.setText(item.getName());
            price.setText("￥" + item.getDiscount_price());
            alias.setText(item.getAliases());
            // item is final so the listener can capture this row's goods. Its id travels as "id",
            // together with TYPE_GOODS, to GoodsAndServiceDetail.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, GoodsAndServiceDetail.class);
                    intent.putExtra("TYPE", GoodsAndServiceDetail.TYPE_GOODS);
                    intent.putExtra("id", item.getId());
                    startActivity(intent);
                }
            });
            return v;
        }

        /**
         * Returns the live list rather than a copy, so callers can add to it directly.
         */
        private List<CateListModel.ListItem> getModel() {
            return list;
        }
    }

}
