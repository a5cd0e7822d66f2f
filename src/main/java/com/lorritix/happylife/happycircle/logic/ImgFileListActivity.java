/*
 * Lets the user pick images from external storage and sends their paths to NewArticel. onCreate
 * starts a background thread that walks the storage tree, sorts matches newest first and posts the
 * list to handler. handler then fills files on the UI thread and refreshes the grid. Taps toggle
 * paths in selected, and the adapter redraws the check boxes from that list. The confirm button
 * passes selected under "files" with CLEAR_TOP and then finishes.
 */
package com.lorritix.happylife.happycircle.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.happycircle.NewArticel;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择图片: 在存储卡上查找图片文件(最新的在前), 点选若干张后"确定"把路径列表交给发表页NewArticel
 * (Bundle里的"files"). 发表页按这组图片重新打开.
 */
public class ImgFileListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.img_ok)
    private TextView ok;
    @ViewInject(R.id.img_empty)
    private TextView empty;
    @ViewInject(R.id.img_grid)
    private GridView gridView;

    /**
     * 查找目录的最大深度
     */
    private static final int MAX_DEPTH = 6;
    /**
     * Only message type the handler reacts to. The background thread posts it once with the found
     * list.
     */
    private static final int MSG_FOUND = 1;

    /**
     * Grid contents. They are changed only inside handleMessage, on the UI thread.
     */
    private List<String> files = new ArrayList<String>();
    /**
     * Paths in the order tapped. It is an ArrayList because putStringArrayList requires one.
     */
    private ArrayList<String> selected = new ArrayList<String>();
    private ImgAdapter adapter;

    /**
     * Created on the UI thread during activity construction, so handleMessage runs there and may
     * touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_FOUND) {
                files.clear();
                // msg.obj is the List<String> built by the search thread. The cast is unchecked.
                files.addAll((List<String>) msg.obj);
                adapter.notifyDataSetChanged();
                // After a search that finds nothing, an empty hint replaces the blank grid.
                if (files.size() == 0) {
                    empty.setText("没有找到图片");
                    empty.setVisibility(View.VISIBLE);
                } else {
                    empty.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.img_file_list);
        ViewUtils.inject(this);
        title.setText("选择图片");
        adapter = new ImgAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // 在后台线程查找, 找到后交给handler显示
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> found = new ArrayList<String>();
                // The search starts at depth 0 from the external storage root.
                findImages(Environment.getExternalStorageDirectory(), 0, found);
                // If the activity is finished first, this message still arrives and updates the
                // detached views.
                Message msg = handler.obtainMessage(MSG_FOUND, found);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 找出dir下(含子目录)的图片文件, 按修改时间从新到旧排列; 隐藏目录不查
     */
    private static void findImages(File dir, int depth, List<String> found) {
        List<File> images = new ArrayList<File>();
        collect(dir, depth, images);
        // Sorts by modification time, newest first. If f1 is older (t1<t2) the comparator returns
        // 1, so f2 comes before it.
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                long t1 = f1.lastModified();
                long t2 = f2.lastModified();
                return t1 == t2 ? 0 : (t1 < t2 ? 1 : -1);
            }
        });
        for (File image : images) {
            found.add(image.getAbsolutePath());
        }
    }

    private static void collect(File dir, int depth, List<File> images) {
        // The root is depth 0, so files are collected from the root and from up to six levels of
        // subdirectories below it.
        if (dir == null || depth > MAX_DEPTH) {
            return;
        }
        File[] children = dir.listFiles();
        // listFiles returns null for unreadable or non-directory paths, which ends this branch
        // quietly.
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Skips names starting with a dot, both hidden files and hidden directories with
            // everything below them.
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, depth + 1, images);
            } else if (isImage(child.getName())) {
                images.add(child);
            }
        }
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase();
        // Matched on the lower-cased name, so "PHOTO.JPG" counts. Only the extension is checked,
        // not the file contents.
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".bmp") || lower.endsWith(".gif");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = files.get(position);
        // Tapping a path already chosen removes it, and tapping a new one appends it.
        if (selected.contains(path)) {
            selected.remove(path);
        } else {
            selected.add(path);
        }
        // The button shows the count once anything is picked, for example the plain label plus
        // "(3)" for three images.
        ok.setText(selected.size() == 0 ? "确定" : "确定(" + selected.size() + ")");
        adapter.notifyDataSetChanged();
    }

    @OnClick({R.id.top_bar_back, R.id.img_ok})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.img_ok:
                // Nothing is sent when no image is chosen; only a toast is shown.
                if (selected.size() == 0) {
                    MyToast.showToast(this, "请选择图片");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("files", selected);
                Intent intent = new Intent(this, NewArticel.class);
                intent.putExtras(bundle);
                // 关掉打开本页的发表页, 让它带着选好的图片重新打开
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }

    private class ImgAdapter extends BaseAdapter {
        private Context context;

        public ImgAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.img_file_item, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.img_file);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.img_check);
            String path = files.get(position);
            // Each thumbnail is decoded at 200×200 and cropped to fill, which keeps the grid from
            // loading full-size images.
            Picasso.with(context).load(new File(path)).resize(200, 200).centerCrop().into(image);
            // The check state comes from selected on every bind, so recycled cells do not keep a
            // stale tick.
            check.setChecked(selected.contains(path));
            return convertView;
        }
    }
}
