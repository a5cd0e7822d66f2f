/*
 * Binds a FleaCateModel's item list to list rows that show image, title, ads, price and view
 * count, and opens FleaDetail with the item id when a row is tapped. The model is shared: getModel
 * returns the same instance the adapter reads, so items added through it appear after
 * notifyDataSetChanged.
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
import com.squareup.picasso.Picasso;

/**
 * 分类下闲置物品的列表项，点击进入物品详情
 */
public class FleaCateAdapter extends BaseAdapter {
    private Context context;
    private FleaCateModel model;

    public FleaCateAdapter(Context context, FleaCateModel model) {
        this.context = context;
        this.model = model;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be set before any data arrives.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated on every call, so no image from an
        // earlier item can linger when the image load below is skipped.
        View view = LayoutInflater.from(context).inflate(R.layout.flea_cate_item, parent, false);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView ads = (TextView) view.findViewById(R.id.ads);
        TextView price = (TextView) view.findViewById(R.id.price);
        TextView viewNum = (TextView) view.findViewById(R.id.view_num);

        final FleaCateModel.CateItem item = model.getList().get(position);
        if (item.getImages() != null && !item.getImages().equals("")) {
            Picasso.with(context).load(AppConfig.BASE_API + item.getImages()).into(image);
        }
        title.setText(item.getTitle());
        ads.setText(item.getAds());
        price.setText("￥" + item.getPrice());
        // A null view count shows as 0, giving 浏览：0; any other value is shown as given.
        viewNum.setText("浏览：" + (item.getView() == null ? "0" : item.getView()));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FleaDetail 以 getIntExtra 读取 id
                Intent intent = new Intent(context, FleaDetail.class);
                intent.putExtra("id", item.getId());
                context.startActivity(intent);
            }
        });
        return view;
    }

    public FleaCateModel getModel() {
        return model;
    }
}
