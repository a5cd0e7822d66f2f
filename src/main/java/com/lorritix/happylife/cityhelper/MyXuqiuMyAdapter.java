/*
 * Adapter for the user's own requests, used by both PayFragment and NoPayFragment, which pass in
 * their tab name and handler. Each row shows the title, price, date and view count, and the tab
 * decides which action controls are visible. One MyClickListener per row routes clicks by view id.
 * Delete and complete ask for confirmation, call the service, and on a "200" reply send message
 * 212 with the row position so the fragment removes that row. Edit opens EditXuqiuItem, and any
 * other click opens MyHelpItemDetail for the item.
 */
package com.lorritix.happylife.cityhelper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.TimeConvert;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyXuqiuMyAdapter extends BaseAdapter{
    private Context context;
    /**
     * Exposed through getModel so the owning fragment can append pages to, and remove rows from,
     * the same list this adapter reads.
     */
    private MyXuqiuList.MyXuqiuModel model;
    /**
     * Tab name; here only the value "pay" changes the row's controls.
     */
    private String tab;
    private Handler handler;
    public MyXuqiuMyAdapter(Context context, MyXuqiuList.MyXuqiuModel model, String tab, Handler handler) {
        this.model = model;
        this.context = context;
        this.tab = tab;
        this.handler = handler;
    }

    public MyXuqiuList.MyXuqiuModel getModel(){
        return model;
    }
    @Override
    public int getCount() {
        return model.getList() == null? 0:model.getList().size();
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
        // Inflated with no parent, and a fresh view is made for every row because convertView is
        // ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.my_xuqiu_item,null,false);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView price = (TextView) view.findViewById(R.id.price);
        TextView time = (TextView) view.findViewById(R.id.time);
        TextView viewCount = (TextView) view.findViewById(R.id.view);
        ImageView delete = (ImageView) view.findViewById(R.id.delete);
        Button complete = (Button) view.findViewById(R.id.complete);
        TextView edit = (TextView) view.findViewById(R.id.edit);
        // For "pay", the complete button is removed, delete is shown, and edit becomes invisible
        // but keeps its space. Other tabs keep the layout's own visibility.
        if(tab.equals("pay")){
            complete.setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
            edit.setVisibility(View.INVISIBLE);
        }
        final MyXuqiuList.MyXuqiuItem item = model.getList().get(position);
        // One listener serves all four click targets and onClick tells them apart by view id, so a
        // click on the row root falls into the default branch.
        MyClickListener listener = new MyClickListener(item, position);
        delete.setOnClickListener(listener);
        edit.setOnClickListener(listener);
        complete.setOnClickListener(listener);
        view.setOnClickListener(listener);
        title.setText(item.getTitle());
        // The price text is shown as given, with no currency sign added.
        price.setText(item.getPrice());
        String timeString = TimeConvert.timestampToString(Integer.valueOf(item.getCreate_time()));
        // create_time is parsed as an int, and nine characters are trimmed from the end of the
        // formatted string, so only its leading part is shown.
        time.setText("时间："+timeString.substring(0, timeString.length() - 9));
        viewCount.setText("浏览："+item.getView());
        return view;
    }

    /**
     * Holds the item and position captured when the row was bound; the dialogs use the item id and
     * the removal message carries the position.
     */
    public class MyClickListener implements View.OnClickListener{
        private MyXuqiuList.MyXuqiuItem item;
        private int position;
        public MyClickListener(MyXuqiuList.MyXuqiuItem item, int position) {
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.delete:
                    // Confirmation dialog with an empty title; its one non-null listener sends the
                    // delete request, and the other listener slot is null.
                    new MyDialog(context, "", "是否删除记录？？", "否", "是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HappyAdapter.getService().deleteXuqiu(AppConfig.user.getUser_token(), item.getId(), new Callback<BaseModel>() {
                                @Override
                                public void success(BaseModel baseModel, Response response) {
                                    MyToast.showToast(context, baseModel.getInfo());
                                    if (baseModel.getCode().equals("200")) {
                                        Message msg = new Message();
                                        // Message 212 carries the row position in obj. The
                                        // fragments' handlers cast obj to Integer and remove that
                                        // index without checking what.
                                        msg.what = 212;
                                        msg.obj = position;
                                        handler.sendMessage(msg);
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    error.printStackTrace();
                                }
                            });
                        }
                    },null).show();
                    break;
                case R.id.edit:
                    // Editing is handed to EditXuqiuItem with the item, and this list is not
                    // changed here.
                    EditXuqiuItem.launch(context,item);
                    break;
                case R.id.complete:
                    // Same dialog shape as delete; its non-null listener sends completeXuqiu for
                    // this item.
                    new MyDialog(context,"","是否完成需求？","否","是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HappyAdapter.getService().completeXuqiu(AppConfig.user.getUser_token(), item.getId(), new Callback<BaseModel>() {
                                @Override
                                public void success(BaseModel baseModel, Response response) {
                                    MyToast.showToast(context, baseModel.getInfo());
                                    if (baseModel.getCode().equals("200")) {
                                        Message msg = new Message();
                                        msg.what = 212;
                                        msg.obj = position;
                                        handler.sendMessage(msg);
                                        // A completed request leaves this list the same way a
                                        // deleted one does, and it also raises the static
                                        // PayFragment.isNeedRefresh flag.
                                        PayFragment.isNeedRefresh = true;
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    error.printStackTrace();
                                }
                            });
                        }
                    },null).show();
                    break;
                default:
                    // The item id is sent as the "nid" extra that MyHelpItemDetail.onCreate reads.
                    Intent i = new Intent(context, MyHelpItemDetail.class);
                    i.putExtra("nid", item.getId());
                    context.startActivity(i);
                    break;
            }
        }
    }

}
