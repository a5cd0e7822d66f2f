/*
 * Lets the user pick friends to invite into a group: it loads the friend list through the Retrofit
 * service, shows each friend with a check button, and keeps the chosen friend uids as strings in a
 * shared set. The adapter's check listeners write to that set and each rebuilt row reads from it,
 * so selections persist as rows scroll. Submit posts the set with the token and group id as a
 * Volley form request, toasts the server's reply and closes the screen when the code is "200".
 */
package com.lorritix.happylife.IM;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.oldfiles.stub.CircleImageView;
import com.lorritix.happylife.utils.CheckButton;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;

public class InviteToGroup extends BaseActivity {
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.list)
    private ListView list;
    @ViewInject(R.id.submit)
    private Button submit;
    /**
     * Holds -1 when the intent has no "id" extra; it is sent to the server unchanged.
     */
    private int groupId;
    /**
     * Selected friend uids as strings; being a set, checking the same friend twice stores it once,
     * and its iteration order is not fixed.
     */
    private HashSet<String> set = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_invite_to_group);
        ViewUtils.inject(this);
        title.setText("邀请朋友");
        groupId = getIntent().getIntExtra("id", -1);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected the tap does nothing and shows no message.
                if (set.size()>=1){
                    // A new request queue is created on every submit tap.
                    RequestQueue queue = Volley.newRequestQueue(InviteToGroup.this);
                    StringRequest request = new StringRequest(Request.Method.POST,
                            AppConfig.BASE_API + "/appapi/Chat/inviteFriendToGroup.shtml",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    MyLog.d("邀请朋友",response);
                                    // The reply body is parsed as a BaseModel; its info text is
                                    // toasted for every code, and only "200" closes the screen.
                                    BaseModel model = new Gson().fromJson(response,BaseModel.class);
                                    MyToast.showToast(InviteToGroup.this,model.getInfo());
                                    if (model.getCode().equals("200")){
                                        finish();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            volleyError.printStackTrace();
                        }
                    }){
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            // Volley calls getParams when it builds the POST body, so the set is
                            // read at send time, not at tap time.
                            Map<String,String> map = new HashMap<>();
                            map.put("token",AppConfig.user.getUser_token());
                            map.put("group_id",groupId+"");
                            // Selected friends are sent as indexed form fields uids[0], uids[1], ...
                            int i = 0;
                            for (String it:set){
                                map.put("uids["+i+"]",it);
                                i++;
                            }
                            return map;
                        }
                    };
                    queue.add(request);queue.start();
                }
            }
        });
        // The adapter is installed only when the friend list reply has code "200"; otherwise the
        // list stays empty and submit has nothing to send.
        HappyAdapter.getService().myFriends(AppConfig.user.getUser_token(),
                new Callback<MyFriends.FriendsModel>() {
                    @Override
                    public void success(MyFriends.FriendsModel friendsModel, retrofit.client.Response response) {
                        if (friendsModel.getCode().equals("200")){
                            list.setAdapter(new MyAdapter(InviteToGroup.this,friendsModel));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Row adapter over the friend list reply; getItem returns null, so rows read their data
     * straight from the model list.
     */
    private class MyAdapter extends BaseAdapter{
        private MyFriends.FriendsModel model;
        private Context context;

        public MyAdapter(Context context,MyFriends.FriendsModel model){
            this.context = context;
            this.model = model;
        }

        @Override
        public int getCount() {
            // A null friend list gives zero rows instead of throwing.
            return model.getList()==null?0:model.getList().size();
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Inflates a fresh row on every call and ignores the recycled view, so each row gets
            // new listeners bound to its own friend.
            view = LayoutInflater.from(context).inflate(R.layout.im_invite_to_group_item,null,false);
            CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.iv_avatar);
            TextView name = (TextView) view.findViewById(R.id.tv_name);
            final CheckButton checkButton = (CheckButton) view.findViewById(R.id.checked_button);
            final MyFriends.FriendsItem friendsItem = model.getList().get(position);
            Picasso.with(context).load(AppConfig.BASE_API+friendsItem.getUserInfo().getAvatar64())
                    .into(circleImageView);
            // The user's remark for the friend is preferred, with the friend's nickname used only
            // when the remark is null.
            name.setText(friendsItem.getRemark()==null? friendsItem.getUserInfo().getNickname()
                    :friendsItem.getRemark());
            // The checked state is restored from the set before this row's listener is attached,
            // so the restore runs while no listener of this row is bound.
            checkButton.setChecked(set.contains(""+friendsItem.getFriend_uid()));
            checkButton.setOnCheckedChangeListener(new CheckButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    if (isChecked){
                        set.add(""+friendsItem.getFriend_uid());
                    }else {
                        set.remove(""+friendsItem.getFriend_uid());
                    }
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap anywhere on the row flips the check button's state.
                    checkButton.setChecked(!checkButton.isChecked());
                }
            });
            return view;
        }
    }

}
