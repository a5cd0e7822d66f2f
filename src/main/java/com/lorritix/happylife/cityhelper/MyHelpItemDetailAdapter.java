/*
 * Binds the offers on one help request into list rows and lets the owner accept one. Each row
 * shows the offerer's avatar, name, description, time and check status. Clicking a row opens a
 * confirmation dialog, which calls cityHelpThrought with the request id from the shared model and
 * the offer id from that row. A "200" reply sends message 111 to the owning activity's handler,
 * which reloads the page and replaces this adapter.
 */
package com.lorritix.happylife.cityhelper;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.oldfiles.stub.CircleImageView;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.TimeConvert;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyHelpItemDetailAdapter extends BaseAdapter {
    private Context context;
    /**
     * The whole detail model: rows are read from its help list, and its id names the request when
     * an offer is accepted.
     */
    private HelpItemDetail.CityHelpDetail model;
    private Handler handler;

    public MyHelpItemDetailAdapter(Context context, HelpItemDetail.CityHelpDetail model, Handler handler) {
        this.context = context;
        this.model = model;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // A null help list counts as zero rows.
        return model.getHelplist() == null ? 0 : model.getHelplist().size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; getView reads each row straight from model.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row view is inflated on every call, and convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.city_help_detail_item,parent,false);
        CircleImageView image = (CircleImageView) view.findViewById(R.id.image);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView content = (TextView) view.findViewById(R.id.content);
        TextView status = (TextView) view.findViewById(R.id.status);
        TextView time = (TextView) view.findViewById(R.id.time);
        final HelpItemDetail.HelpItem item = model.getHelplist().get(position);
        if(item.getUserInfo()!=null){
            // Without user info the avatar view keeps the layout's image.
            Picasso.with(context).load(AppConfig.BASE_API+item.getUserInfo().getAvatar64()).into(image);
        }
        name.setText(item.getName());
        content.setText(item.getDesc());
        time.setText(TimeConvert.timestampToString(Integer.valueOf(item.getCreate_time())));
        // A check_status of -1 shows the rejected label; any other value shows the approved label.
        status.setText(item.getCheck_status() == -1? "未通过":"已通过");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog has an empty title and yes/no buttons; the listener passed after null
                // sends the accept request.
                new MyDialog(context, "", "是否让该朋友帮助您？", "是", "否", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HappyAdapter.getService().cityHelpThrought(AppConfig.user.getUser_token(), model.getId(), item.getId(), new Callback<BaseModel>() {
                            @Override
                            public void success(BaseModel baseModel, Response response) {
                                MyToast.showToast(context,baseModel.getInfo());
                                // The info text is toasted whatever the reply code, and the code
                                // is compared as a string.
                                if(baseModel.getCode().equals("200")){
                                    // MyHelpItemDetail's handler ignores the value 111 and reloads
                                    // on any message.
                                    handler.sendEmptyMessage(111);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                error.printStackTrace();
                            }
                        });
                    }
                }).show();
            }
        });
        return view;
    }
}
