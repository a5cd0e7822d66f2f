/*
 * Shows the user's service shortcuts in a grid, loaded from mysetnav with the user token. Each
 * cell has a marker that either removes the shortcut (mysetnavDel) or adds it (mysetnavAdd). A
 * remove updates the cell in place. An add reloads the whole list through loadlist, which builds a
 * fresh GridAdapterServe. The back button finishes with RESULT_OK.
 */
package com.lorritix.happylife.happyserver;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyGridView;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MoreServiceSel extends Activity {
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.gv_serve)
    private MyGridView gv_serve;
    /**
     * Each successful load replaces this adapter, together with its list of markers.
     */
    private GridAdapterServe adapterServe;
    /**
     * The load callbacks and the adapter use this context for toasts, inflation and Picasso.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_service_sel);
        ViewUtils.inject(this);
        title.setText("更多");
        // mContext must be set before loadlist, because the load callbacks read it.
        mContext = this;
        loadlist();
    }

    private void loadlist() {
        // This needs AppConfig.user to be non-null, because it reads the token directly. It runs
        // from onCreate and again after each successful add.
        HappyAdapter.getService().mysetnav(AppConfig.user.getUser_token(), new Callback<ListModel>() {
            @Override
            public void success(ListModel model, Response response) {
                // The grid gets a brand-new adapter over the reply's list, so any state held in
                // the old adapter is dropped.
                adapterServe = new GridAdapterServe(mContext, model.list);
                gv_serve.setAdapter(adapterServe);
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the grid keeps whatever adapter it had, or none on the first load.
                MyToast.showToast(mContext, "服务加载失败,请检查您的网络");
                error.printStackTrace();
            }
        });
    }

    @OnClick({R.id.top_bar_back})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_bar_back:
                // The back button always returns RESULT_OK and attaches no Intent data.
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * This is the reply body of mysetnav, one SubItem per grid cell.
     */
    public class ListModel extends BaseModel {
        @Expose
        @SerializedName("list")
        public List<SubItem> list;

        /**
         * A null lid means the service is not yet in the user's set, and a non-null lid means it
         * is. The add call sends id, and the delete call sends lid.
         */
        class SubItem {
            @Expose
            @SerializedName("id")
            public int id;
            public int itemid;
            @Expose
            @SerializedName("lid")
            public String lid;
            public int bgcolor;
            @Expose
            @SerializedName("name")
            private String name;
            @Expose
            @SerializedName("category")
            private String category;
            @Expose
            @SerializedName("layout")
            private String layout;
            @Expose
            @SerializedName("default")
            private String sdefault;
            @Expose
            @SerializedName("link")
            private String link;
            @Expose
            @SerializedName("fixed")
            private String fixed;
            @Expose
            @SerializedName("remove")
            private String remove;
            @Expose
            @SerializedName("icon")
            private String icon;

            public String getname() {
                return name;
            }

            public String geticon() {
                return icon;
            }
        }

    }

    /**
     * Binds SubItems to grid cells. Each cell has a name, an icon and a "+" or "—" marker that
     * triggers the add or delete call.
     */
    public class GridAdapterServe extends BaseAdapter {
        private Context mContext;
        public List<ListModel.SubItem> model;
        /**
         * This holder is shared by the whole adapter and reset on every getView. The click
         * listener captures position rather than the holder, so a later bind does not redirect an
         * earlier click.
         */
        Holder holder = null;
        public static final int PAGE_SIZE = 9;
        /**
         * Holds the marker view of each newly inflated row, in inflation order. Recycled rows add
         * nothing, so the list grows with the number of row views, not with getCount. The click
         * handler does not look markers up here: it changes the marker that was tapped.
         */
        private ArrayList<TextView> fuhaoText;

        public GridAdapterServe(Context pContext, List<ListModel.SubItem> model) {
            mContext = pContext;
            this.model = model;
            fuhaoText = new ArrayList<>();
        }

        @Override
        public int getCount() {
            // The list taken from the reply must be non-null, because size is called on it
            // directly.
            return this.model.size();
        }

        @Override
        public ListModel.SubItem getItem(int position) {
            return this.model.get(position);
        }

        @Override
        public long getItemId(int pPosition) {
            return pPosition;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new Holder();
                // A new cell is inflated only when there is no view to recycle. Only then is its
                // marker added to fuhaoText.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.serve_item_moresel, null);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                holder.tv = (TextView) convertView.findViewById(R.id.tv);
                holder.tv_fh = (TextView) convertView.findViewById(R.id.tv_fuhao);
                fuhaoText.add(holder.tv_fh);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The private name and icon fields are read directly. This is allowed because SubItem
            // sits in the same top-level class.
            holder.tv.setText(getItem(position).name);
            // The icon value is a path appended to AppConfig.BASE_API to form the image URL.
            Picasso.with(mContext).load(AppConfig.BASE_API + getItem(position).icon).into(holder.iv);
            // A non-null lid shows "—" for an added service, a null one "+"; a recycled view
            // takes the marker of the item it now shows.
            holder.tv_fh.setText(getItem(position).lid != null ? "—" : "+");
            // A new listener replaces the old one on every bind, so a recycled cell acts on the
            // item it now shows.
            holder.tv_fh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // “—” 表示已添加，点击删除；否则点击添加
                    if (((TextView) v).getText().equals("—")) {
                        System.out.println(getItem(position).lid);
                        // The delete sends lid, and the add below sends id. A delete success clears
                        // the item's lid and the marker; an add success reloads the list for the new lid.
                        HappyAdapter.getService().mysetnavDel(AppConfig.user.getUser_token(), getItem(position).lid, new Callback<BaseModel>() {
                            @Override
                            public void success(BaseModel baseModel, Response response) {
                                if (baseModel.getCode().equals("200")) {
                                    MyToast.showToast(mContext, "删除成功");
                                    // Clearing lid keeps the item consistent with the "+" marker.
                                    // If the cell is rebound later, getView derives "+" from this
                                    // null lid.
                                    getItem(position).lid = null;
                                    ((TextView) v).setText("+");
                                } else {
                                    MyToast.showToast(mContext, baseModel.getInfo());
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // A failed delete leaves both lid and the marker unchanged, so a
                                // second tap retries the delete.
                                MyToast.showToast(mContext, "操作失败,请检查您的网络");
                                error.printStackTrace();
                            }
                        });
                    } else {
                        System.out.println(getItem(position).id);
                        HappyAdapter.getService().mysetnavAdd(AppConfig.user.getUser_token(), getItem(position).id, new Callback<BaseModel>() {
                            @Override
                            public void success(BaseModel baseModel, Response response) {
                                if (baseModel.getCode().equals("200")) {
                                    ((TextView) v).setText("—");
                                    MyToast.showToast(mContext, "添加成功");
                                    // The reload replaces the adapter. The "—" set just above
                                    // lasts only until the new adapter rebinds the cells with the
                                    // server's lid values.
                                    loadlist();
                                } else {
                                    MyToast.showToast(mContext, baseModel.getInfo());
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // A failed add leaves the marker at "+", so a second tap retries
                                // the add.
                                MyToast.showToast(mContext, "操作失败,请检查您的网络");
                                error.printStackTrace();
                            }
                        });
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the three child views of a cell so a recycled cell skips findViewById.
         */
        private class Holder {
            TextView tv;
            ImageView iv;
            TextView tv_fh;
        }
    }
}
