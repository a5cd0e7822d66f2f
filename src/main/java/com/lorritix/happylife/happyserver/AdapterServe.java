/*
 * Grid adapter that binds two parallel string lists to the serve_item layout, one cell per text
 * entry. getView reuses inflated cells through a Holder tag and sets the label. It then either
 * starts a Picasso load of BASE_API plus the icon path or shows the bundled more icon. Callers
 * change the public lists directly and must keep them aligned.
 */
package com.lorritix.happylife.happyserver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务首页底部的服务格子: imgDat与txtDat按位置一一对应, 由ServeFragment填充.
 * 图标是相对于服务器地址的路径; 空图标(末尾的"..."格子)显示本地的更多图标.
 */
public class AdapterServe extends BaseAdapter {
    private Context mContext;
    /**
     * Must be at least as long as txtDat. getView reads the same position from both lists, and a
     * shorter list throws IndexOutOfBoundsException.
     */
    public List<String> imgDat = new ArrayList<String>();
    public List<String> txtDat = new ArrayList<String>();

    public AdapterServe(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // The count follows txtDat alone.
        return txtDat.size();
    }

    @Override
    public Object getItem(int position) {
        return txtDat.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.serve_item, parent, false);
            holder = new Holder();
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.tv = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tv.setText(txtDat.get(position));
        String icon = imgDat.get(position);
        if (icon == null || icon.equals("")) {
            // A recycled cell may still have a Picasso load pending. Cancelling it stops that
            // image from later overwriting the local icon.
            Picasso.with(mContext).cancelRequest(holder.iv);
            holder.iv.setImageResource(R.drawable.serve_more);
        } else {
            Picasso.with(mContext).load(AppConfig.BASE_API + icon).into(holder.iv);
        }
        return convertView;
    }

    private class Holder {
        ImageView iv;
        TextView tv;
    }
}
