/*
 * Shows the flea-market home screen as a list of entries, each with a name, an icon and a grid of
 * its child entries. onCreate requests the list once. A reply with code "200" installs MyAdapter
 * on the ListView. MyAdapter builds each row and gives its grid a MyAdapter2 over that entry's
 * children, sizing the grid from one measured cell. Each child cell carries a MyClickListener that
 * opens FleaCateActivity for that child. The send icon opens SendFlea and the back arrow closes
 * the screen.
 */
package com.lorritix.happylife.flea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyLog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FleaMain extends BaseActivity {

    @ViewInject(R.id.send)
    private ImageView send;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.list)
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flea_main);
        // Binds the @ViewInject fields and the @OnClick handler. It must come after setContentView
        // so the views exist, and before title is used.
        ViewUtils.inject(this);

        title.setText("跳蚤市场");

        // The request is asynchronous, so the list stays empty until the callback runs.
        HappyAdapter.getService().getFleaList(new Callback<FleaMainModel>() {
            @Override
            public void success(FleaMainModel fleaMainModel, Response response) {
                MyLog.d("FleaMain", fleaMainModel.getInfo());
                // The info text is logged for every reply. Any code other than "200" leaves the
                // list without an adapter.
                if (fleaMainModel.getCode().equals("200")) {
                    listView.setAdapter(new MyAdapter(FleaMain.this, fleaMainModel));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request is only printed, so the list stays empty with no retry.
                error.printStackTrace();
            }
        });
    }

    /**
     * The xUtils annotation routes both ids to this one handler, which tells them apart by view
     * id.
     */
    @OnClick({R.id.send, R.id.top_bar_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.send:
                startActivity(new Intent(this, SendFlea.class));
                break;
        }
    }

    /**
     * Makes one row per entry of the model's list, and reports 0 rows when that list is null.
     */
    public class MyAdapter extends BaseAdapter {
        private FleaMainModel model;
        private Context context;

        public MyAdapter(Context context, FleaMainModel model) {
            this.model = model;
            this.context = context;
        }

        @Override
        public int getCount() {
            return model.getList() == null ? 0 : model.getList().size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item. getView reads the model by position instead of going through this
            // method.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused, so no view
            // state carries over between positions.
            View view = LayoutInflater.from(context).inflate(R.layout.flea_main_item, null, false);

            TextView title = (TextView) view.findViewById(R.id.title);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            GridView gridView = (GridView) view.findViewById(R.id.gridview);

            FleaMainModel.MainItem item = model.getList().get(position);
            title.setText(item.getName());
            // The icon URL is the API base with the item's icon path appended. Picasso loads it
            // asynchronously into the row's image view.
            Picasso.with(context)
                    .load(AppConfig.BASE_API + item.getIcon())
                    .into(icon);

            List<FleaMainModel.MainItem2> listItem2 = item.getChild();
            // A category with a null or empty child list keeps the grid at its layout height and
            // gets no adapter.
            if (listItem2 != null && !listItem2.isEmpty()) {

                MyAdapter2 adapter2 = new MyAdapter2(context, listItem2);
                gridView.setAdapter(adapter2);
                // 按第一项的高度估算 GridView 的总高度
                ViewGroup.LayoutParams params = gridView.getLayoutParams();
                // A throwaway first cell is built only to be measured. It is never added to the
                // grid.
                View firstCell = adapter2.getView(0, null, gridView);
                // A spec of 0 is UNSPECIFIED with size 0, so the cell reports its natural height.
                firstCell.measure(0, 0);
                int height = firstCell.getMeasuredHeight();
                // Integer division runs before ceil. With 7 children, 7 / 3 = 2, ceil keeps 2.0,
                // and adding 2 gives 4, so the grid is four cell heights tall.
                params.height = (int) (height * (Math.ceil(adapter2.getCount() / 3) + 2));
                gridView.setLayoutParams(params);
            }

            return view;
        }
    }

    public class MyAdapter2 extends BaseAdapter {
        private List<FleaMainModel.MainItem2> item2List;
        private Context context;

        public MyAdapter2(Context context, List<FleaMainModel.MainItem2> itemList) {
            this.item2List = itemList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return item2List == null ? 0 : item2List.size();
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
            View view = LayoutInflater.from(context).inflate(R.layout.flea_main_item_textview, null, false);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(item2List.get(position).getName());
            // Each cell gets its own listener bound to its own child item.
            view.setOnClickListener(new MyClickListener(context, item2List.get(position)));
            return view;
        }
    }

    /**
     * Holds one child item and opens its category screen when the cell is tapped.
     */
    public class MyClickListener implements View.OnClickListener {
        private Context context;
        private FleaMainModel.MainItem2 item2;

        public MyClickListener(Context context, FleaMainModel.MainItem2 item2) {
            this.context = context;
            this.item2 = item2;
        }

        @Override
        public void onClick(View v) {
            MyLog.d("Main", "click item " + item2.getName());

            Intent intent = new Intent(context, FleaCateActivity.class);
            // FleaCateActivity reads the child's id, its pid and its name under these keys.
            intent.putExtra("cateId", item2.getId());
            intent.putExtra("parentId", item2.getPid());
            intent.putExtra("cateName",item2.getName());
            context.startActivity(intent);
        }
    }

    /**
     * Opens this screen from any context.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, FleaMain.class));
    }

}
