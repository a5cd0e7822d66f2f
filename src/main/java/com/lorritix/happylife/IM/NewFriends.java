/*
 * Lists pending friend requests and lets the user accept each one. launch() stores the
 * FriendsModel in a static field before starting the activity, onCreate binds that field to the
 * list, and onStop clears it once the screen is finishing. Accepting a request sends
 * confirmAddFriend with the requester's uid. On code "200" the button switches to an inert
 * accepted state, and the item is recorded so that a rebuilt row shows the same state.
 */
package com.lorritix.happylife.IM;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.oldfiles.stub.CircleImageView;
import com.lorritix.happylife.utils.MyLog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.util.HashSet;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewFriends extends BaseActivity {

    @ViewInject(R.id.list)
    private ListView listView;

    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;

    // handed over by launch(), cleared in onStop() once the screen is finishing
    private static MyFriends.FriendsModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_new_friends);
        ViewUtils.inject(this);
        title.setText("新朋友");
        // Requires that launch() ran first, since the model is not carried in the intent. The
        // static field is kept while the screen is only stopped, so a recreated screen (e.g. after
        // a rotation) finds it again.
        listView.setAdapter(new MyAdapter(this,model));
    }

    @OnClick({
            R.id.top_bar_back
    })
    public void onClick(View view){
        switch (view.getId()){
            case R.id.top_bar_back:finish();break;
            default:break;
        }
    }

    /**
     * Sets the static model before starting the activity. Starting NewFriends any other way leaves
     * model null, and the list shows zero rows.
     */
    public static void launch(Context context,MyFriends.FriendsModel friendsModel){
        model = friendsModel;
        context.startActivity(new Intent(context,NewFriends.class));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the static reference once the screen ends. The adapter's copy stays in use.
        if (isFinishing()) model = null;
    }

    private class MyAdapter extends BaseAdapter{

        private Context context;
        private MyFriends.FriendsModel model;
        /**
         * Exists only for this adapter's lifetime. A recreated screen gets a new adapter with an
         * empty set, so previously accepted requests show their buttons again.
         */
        private HashSet<MyFriends.ConfirmItem> accepted = new HashSet<>();

        public MyAdapter(Context context,MyFriends.FriendsModel model){
            this.context = context;
            this.model = model;
        }

        @Override
        public int getCount() {
            // A null model or a null request list gives an empty list instead of a crash.
            return model == null || model.getConfirmFriend() == null ? 0:model.getConfirmFriend().size();
        }

        @Override
        public Object getItem(int position) {
            return model.getConfirmFriend().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.im_new_friend_item,null,false);
            CircleImageView imageView = (CircleImageView) view.findViewById(R.id.iv_avatar);
            TextView name = (TextView) view.findViewById(R.id.tv_name);
            final Button tongyi = (Button) view.findViewById(R.id.tongyi);
            final MyFriends.ConfirmItem item = model.getConfirmFriend().get(position);
           // Every request item must carry userInfo, because it is dereferenced here without a
           // check.
           Picasso.with(context).load(AppConfig.BASE_API+item.getUserInfo().getAvatar64()).into(imageView);
            name.setText(item.getUserInfo().getNickname());
            tongyi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The uid is sent as text built by concatenation, so a uid of 42 is sent as
                    // "42".
                    HappyAdapter.getService().confirmAddFriend(AppConfig.user.getUser_token(),
                            item.getFriend_uid() + "", new Callback<BaseModel>() {
                                @Override
                                public void success(BaseModel baseModel, Response response) {
                                    MyLog.d("NewFriends", baseModel.getInfo() + baseModel.getCode());
                                    // On a non-"200" code nothing changes and the button stays
                                    // clickable, so the user can tap again to retry.
                                    if (baseModel.getCode().equals("200")) {
                                        accepted.add(item);
                                        tongyi.setBackgroundResource(R.drawable.widget_rect_dark);
                                        tongyi.setTextColor(getResources().getColor(R.color.text_weak));
                                        tongyi.setText("已同意");
                                        // Removing the listener stops a second tap from sending
                                        // the confirmation again.
                                        tongyi.setOnClickListener(null);
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // Only logged, so the button stays active and the request can
                                    // be retried.
                                    error.printStackTrace();
                                }
                            });
                }
            });
            // A row rebuilt after its request was accepted shows it as accepted again.
            if (accepted.contains(item)) {
                tongyi.setBackgroundResource(R.drawable.widget_rect_dark);
                tongyi.setTextColor(getResources().getColor(R.color.text_weak));
                tongyi.setText("已同意");
                tongyi.setOnClickListener(null);
            }
            return view;
        }
    }
}
