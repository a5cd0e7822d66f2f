/*
 * Fetches the category list from the server once, in onCreate, and shows each category as an icon
 * and a name in a grid. Tapping a cell opens PeripheryItemActivity with that category's id and
 * name as "cateId" and "title". The stored model is the only shared state: the success callback
 * sets it, the click handler reads it, and the grid shows the same list the model holds.
 */
package com.lorritix.happylife.periphery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 便民查询(广场): 周边分类的格子, 点一个分类进入该分类的周边列表PeripheryItemActivity
 */
public class PeripheryMain extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.periphery_grid)
    private GridView gridView;

    /**
     * Null until a successful reply; it is set in the same step that gives the grid its adapter,
     * so no cell can be tapped before it exists.
     */
    private PeripheryModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.periphery_main);
        ViewUtils.inject(this);
        title.setText("便民查询");
        // Registered before any data arrives; taps only happen once the adapter has cells.
        gridView.setOnItemClickListener(this);
        HappyAdapter.getService().getPeriphery(new Callback<PeripheryModel>() {
            @Override
            public void success(PeripheryModel peripheryModel, Response response) {
                // A non-200 code or a missing list leaves the grid empty and shows the server's
                // info text.
                if (peripheryModel.getCode().equals("200") && peripheryModel.getList() != null) {
                    model = peripheryModel;
                    // The adapter shares the model's list, so a grid position is also an index
                    // into model.getList().
                    gridView.setAdapter(new CateAdapter(PeripheryMain.this, model.getList()));
                } else {
                    MyToast.showToast(PeripheryMain.this, peripheryModel.getInfo());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                MyToast.showToast(PeripheryMain.this, "加载失败,请检查您的网络");
                error.printStackTrace();
            }
        });
    }

    @OnClick(R.id.top_bar_back)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cate cate = model.getList().get(position);
        Intent intent = new Intent(this, PeripheryItemActivity.class);
        // Sent as an int, the type PeripheryItemActivity reads with getIntExtra.
        intent.putExtra("cateId", cate.getId());
        intent.putExtra("title", cate.getName());
        startActivity(intent);
    }

    private class CateAdapter extends BaseAdapter {
        private Context context;
        private List<Cate> list;

        public CateAdapter(Context context, List<Cate> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // The constructor is only called with a non-null list, so size() always has a list to
            // read.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflated against parent without attaching so the cell takes the grid's layout
            // parameters; each call builds a new cell.
            View view = LayoutInflater.from(context).inflate(R.layout.serve_item, parent, false);
            ImageView iv = (ImageView) view.findViewById(R.id.iv);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            Cate cate = list.get(position);
            tv.setText(cate.getName());
            // 图标是相对于服务器地址的路径
            if (cate.getIcon() != null && !cate.getIcon().equals("")) {
                // The icon path is appended to BASE_API as is; with no icon the cell keeps the
                // layout's own image.
                Picasso.with(context).load(AppConfig.BASE_API + cate.getIcon()).into(iv);
            }
            return view;
        }
    }

    /**
     * 周边分类列表(getPeriphery)
     */
    public static class PeripheryModel extends BaseModel {
        /**
         * Read-only here; filled from the parsed reply and possibly null, which onCreate checks.
         */
        private List<Cate> list;

        public List<Cate> getList() {
            return list;
        }
    }

    /**
     * 一个周边分类
     */
    public static class Cate {
        /**
         * The category id sent as "cateId" when the cell is tapped.
         */
        private int id;
        private String name;
        private String icon;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }
}
