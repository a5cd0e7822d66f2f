/*
 * Shows the current user's activities as list rows, each with image, title, start and end time,
 * and three actions. Rows come from the list inside the model passed in. Delete asks for
 * confirmation, calls the delete service and, when the server answers code "200", posts the row
 * position to the given Handler. Any change to the list or refresh is left to whoever handles that
 * message. Edit opens SendActivity and a tap on the row opens ActivityDetail, both with the
 * activity id under the "id" extra.
 */
package com.lorritix.happylife.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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

public class MyActivityItemAdapter extends BaseAdapter{
    private Context context;
    private MyActivity.MyActivityModel model;
    private String tab;
    private Handler handler;
    public MyActivityItemAdapter(Context context,MyActivity.MyActivityModel model,String tab,Handler handler) {
        this.context = context;
        this.model = model;
        this.tab = tab;
        this.handler=handler;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing; getItem and
        // getView skip this check because they are only asked for positions below this count.
        return model.getList() == null ? 0 : model.getList().size();
    }

    @Override
    public Object getItem(int position) {
        return model.getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows before it are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call and convertView is ignored, so no recycled row
        // can carry listeners or text from an earlier position.
        View view= LayoutInflater.from(context).inflate(R.layout.my_activity_list_item,null,false);
        ImageView image= (ImageView) view.findViewById(R.id.image);
        TextView title= (TextView) view.findViewById(R.id.title);
        TextView startTime= (TextView) view.findViewById(R.id.start_time);
        TextView endTime= (TextView) view.findViewById(R.id.end_time);
        TextView delete= (TextView) view.findViewById(R.id.delete);
        TextView edit= (TextView) view.findViewById(R.id.edit);

        final MyActivity.MyActivityItem item=model.getList().get(position);

        // The item's image path is appended to AppConfig.BASE_API to form the URL Picasso loads.
        Picasso.with(context).load(AppConfig.BASE_API+item.getImages()).into(image);
        title.setText(item.getTitle());
        // The item times are strings of whole seconds; Integer.valueOf throws on a non-numeric or
        // empty value, which stops this row from being built.
        String start=TimeConvert.timestampToString(Integer.valueOf(item.getActivity_start_time()));
        String end=TimeConvert.timestampToString(Integer.valueOf(item.getActivity_end_time()));
        // Each label shows the formatted time without its last three characters.
        startTime.setText("开始:" + start.substring(0, start.length() - 3));
        endTime.setText("结束:"+end.substring(0, end.length() - 3));

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MyDialog(context, "", "是否删除这个活动？", "否", "是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request is made from the dialog's button listener; a failure only
                        // prints the stack trace, so the row stays and no message reaches the
                        // handler.
                        HappyAdapter.getService().deleteActivity(AppConfig.user.getUser_token(), item.getId(), new Callback<BaseModel>() {
                            @Override
                            public void success(BaseModel baseModel, Response response) {
                                MyToast.showToast(context,baseModel.getInfo());
                                if(baseModel.getCode().equals("200")){
                                    Message msg=new Message();
                                    // The position was captured when this row was bound, so the
                                    // handler receives the index the item had at that moment.
                                    msg.obj=position;
                                    handler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                error.printStackTrace();
                            }
                        });
                    }
                }, null).show();
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,SendActivity.class);
                // SendActivity reads "id" with getIntExtra and, when it is not -1, loads this
                // activity for editing.
                intent.putExtra("id",item.getId());
                context.startActivity(intent);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,ActivityDetail.class);
                intent.putExtra("id",item.getId());
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Returns the same model object the adapter reads, so changes made to its list show once the
     * adapter is notified of a data change.
     */
    public MyActivity.MyActivityModel getModel(){
        return model;
    }
}
