/*
 * Binds a MyFleaModel list to rows for the user's own second-hand items and lets each row move its
 * item between the on-sale and taken-down lists. Each row shows image, title, price and publish
 * date. Its action button opens a MyDialog whose listener sends downFlea with the item id and
 * target tab, and a 200 code removes the item from the shared model and redraws. Tapping elsewhere
 * on the row opens MyFleaDetail with the item id.
 */
package com.lorritix.happylife.flea;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.TimeConvert;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 我的闲置列表项。tab 为 "up"（出售中）时可下架，为 "down"（已下架）时可重新上架；
 * 点击整行查看详情。
 */
public class MyFleaListAdapter extends BaseAdapter {
    private Context context;
    private MyFleaModel model;
    /**
     * Must be non-null, since equals is called on it; any value other than up is handled as the
     * taken-down side.
     */
    private String tab;

    public MyFleaListAdapter(Context context, MyFleaModel model, String tab) {
        this.context = context;
        this.model = model;
        this.tab = tab;
    }

    @Override
    public int getCount() {
        return model.getList() == null ? 0 : model.getList().size();
    }

    @Override
    public Object getItem(int position) {
        return model.getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.my_flea_list_item, parent, false);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView price = (TextView) view.findViewById(R.id.price);
        TextView time = (TextView) view.findViewById(R.id.time);
        TextView added = (TextView) view.findViewById(R.id.added);

        // Captured by the listeners; removal later goes by this object, not by position, so it
        // still removes the right item after other rows have been removed.
        final MyFleaModel.MyFleaItem item = model.getList().get(position);
        if (item.getImages() != null && !item.getImages().equals("")) {
            Picasso.with(context).load(AppConfig.BASE_API + item.getImages()).into(image);
        }
        title.setText(item.getTitle());
        price.setText("￥" + item.getPrice());
        // A null or empty time leaves the field as the layout gives it.
        if (item.getCreate_time() != null && !item.getCreate_time().equals("")) {
            time.setText("发布时间：" + TimeConvert.timestampToString(item.getCreate_time(), "yyyy-MM-dd"));
        }

        // 出售中的物品下架，已下架的物品重新上架
        final boolean isUp = tab.equals("up");
        // Worked case: tab down gives isUp false, toTab up and a 上架 button; tab up gives toTab
        // down and a 下架 button.
        final String toTab = isUp ? "down" : "up";
        added.setText(isUp ? "下架" : "上架");
        added.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MyDialog(context, "", isUp ? "是否下架这件物品？" : "是否重新上架这件物品？", "否", "是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // AppConfig.user is dereferenced directly, so a logged-in user is required
                        // here; unlike UserInfo.getToken, there is no fallback to an empty token.
                        HappyAdapter.getService().downFlea(AppConfig.user.getUser_token(), item.getId(), toTab, new Callback<BaseModel>() {
                            @Override
                            public void success(BaseModel baseModel, Response response) {
                                // The server message is shown whatever the code, so refusals are
                                // reported too.
                                MyToast.showToast(context, baseModel.getInfo());
                                if (baseModel.getCode().equals("200")) {
                                    // 物品已移到另一个标签页，从本列表中去掉
                                    model.getList().remove(item);
                                    // Needed so the ListView picks up the shorter list; without it
                                    // the view keeps the old row count.
                                    notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // On network failure the list is left unchanged.
                                error.printStackTrace();
                                MyToast.showNetError(context);
                            }
                        });
                    }
                }, null).show();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyFleaDetail.class);
                intent.putExtra("id", item.getId());
                context.startActivity(intent);
            }
        });
        return view;
    }

    public MyFleaModel getModel() {
        return model;
    }
}
