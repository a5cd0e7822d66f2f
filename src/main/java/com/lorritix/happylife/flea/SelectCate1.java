/*
 * Lets the user pick a second-level item category and returns it to the caller. onCreate fetches
 * the category tree once, and the first-level rows go into the list through CateAdapter. Tapping a
 * first-level row swaps the same ListView over to a ChildAdapter of that row's children and
 * changes the title. Tapping a child row sets RESULT_OK with the child's id and name and finishes.
 * Both adapters read the activity's title and listView fields, so they run only while this
 * activity is alive.
 */
package com.lorritix.happylife.flea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 选择物品类别：先选一级分类，再选其下的二级分类。
 * 返回 RESULT_OK，extras "id"（int，二级分类 id）和 "name"（分类名称）。
 */
public class SelectCate1 extends BaseActivity {

    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.list)
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flea_select_cate1);
        ViewUtils.inject(this);

        title.setText("选择类别");

        // The callback runs after onCreate returns, so the list stays empty until the response
        // arrives or the request fails.
        HappyAdapter.getService().getFleaList(new Callback<FleaMainModel>() {
            @Override
            public void success(FleaMainModel fleaMainModel, Response response) {
                MyLog.d("SelectCate1", fleaMainModel.getInfo());
                // Only the exact code string "200" counts as success. Any other code shows the
                // server's info text as a toast and leaves the list without an adapter.
                if (fleaMainModel.getCode().equals("200")) {
                    listView.setAdapter(new CateAdapter(SelectCate1.this, fleaMainModel.getList()));
                } else {
                    MyToast.showToast(SelectCate1.this, fleaMainModel.getInfo());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                // On network failure the user gets the generic network-error toast, and the list
                // stays empty.
                MyToast.showNetError(SelectCate1.this);
            }
        });
    }

    @OnClick({R.id.top_bar_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                // Back always finishes the activity with no result, even after drilling into a
                // child list. It does not step back to the first-level list.
                finish();
                break;
        }
    }

    /**
     * 一级分类列表，点击后换成该分类的二级分类列表
     */
    private class CateAdapter extends BaseAdapter {
        private Context context;
        private List<FleaMainModel.MainItem> list;

        public CateAdapter(Context context, List<FleaMainModel.MainItem> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list from the server counts as zero rows instead of throwing.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row instead of reusing convertView, so the listener set
            // below is always bound to this position's item.
            View view = LayoutInflater.from(context).inflate(R.layout.flea_cate_select_item, parent, false);
            TextView tv = (TextView) view.findViewById(R.id.text);
            final FleaMainModel.MainItem item = list.get(position);
            tv.setText(item.getName());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A category with a null or empty child list stays on the first-level screen
                    // and only shows a toast. This avoids switching to an empty list.
                    if (item.getChild() == null || item.getChild().isEmpty()) {
                        MyToast.showToast(SelectCate1.this, "该分类下暂无子类别");
                        return;
                    }
                    // The title shows the chosen parent name. The same ListView is reused, and the
                    // first-level adapter is dropped.
                    title.setText(item.getName());
                    listView.setAdapter(new ChildAdapter(context, item.getChild()));
                }
            });
            return view;
        }
    }

    /**
     * 二级分类列表，点击即返回所选类别
     */
    private class ChildAdapter extends BaseAdapter {
        private Context context;
        private List<FleaMainModel.MainItem2> list;

        public ChildAdapter(Context context, List<FleaMainModel.MainItem2> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position again serves as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.flea_cate_select_item, parent, false);
            TextView tv = (TextView) view.findViewById(R.id.text);
            final FleaMainModel.MainItem2 item = list.get(position);
            tv.setText(item.getName());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The caller reads the int extra "id" and the String extra "name". The parent
                    // category is not returned.
                    intent.putExtra("id", item.getId());
                    intent.putExtra("name", item.getName());
                    // The result must be set before finish() so the caller's onActivityResult
                    // receives RESULT_OK with this intent.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            return view;
        }
    }
}
