/*
 * Loads the blacklist for the stored user token once, when the screen is created, and shows each
 * entry as a row with an avatar, a remark and a score badge. onCreate sends the request. Only a
 * reply with code "200" and a non-null list gets a MyAdapter, so in any other case the list stays
 * empty. Each row opens the blocked user's profile. Gson fills BlacklistModel, BlacklistItem and
 * UserInfo from the JSON reply.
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

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.oldfiles.stub.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Blacklist extends BaseActivity {
    @ViewInject(R.id.list)
    private ListView list;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_my_blacklist);
        // Injection needs the content view set just above, and it fills the title field used on
        // the next line.
        ViewUtils.inject(this);
        title.setText("黑名单");
        // Retrofit on Android runs this callback on the main thread, so it can set the adapter
        // directly; failures are only logged and leave the list empty.
        HappyAdapter.getService().blacklist(AppConfig.user.getUser_token(), 1, new Callback<BlacklistModel>() {
            @Override
            public void success(BlacklistModel blacklistModel, Response response) {
                if (blacklistModel.getCode().equals("200") && blacklistModel.getList() != null)
                    list.setAdapter(new MyAdapter(Blacklist.this, blacklistModel));
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
    }

    @OnClick({R.id.top_bar_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
        }
    }

    /**
     * Keeps a reference to the model passed in, so every row reads from that one reply object.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private BlacklistModel model;

        public MyAdapter(Context context, BlacklistModel model) {
            this.context = context;
            this.model = model;
        }

        @Override
        public int getCount() {
            // A null list gives 0 rows, for example when the reply has no list key; otherwise
            // there is one row per entry.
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
            // A new row is inflated for each position with no parent passed, and convertView is
            // not used.
            View view = LayoutInflater.from(context).inflate(R.layout.im_blacklist_item, null, false);
            CircleImageView imageView = (CircleImageView) view.findViewById(R.id.iv_avatar);
            TextView name = (TextView) view.findViewById(R.id.tv_name);
            Button vip = (Button) view.findViewById(R.id.btn_v);
            final BlacklistItem item = model.getList().get(position);
            // The avatar field holds a path that is appended to BASE_API to form the full image
            // URL that Picasso loads.
            Picasso.with(context).load(AppConfig.BASE_API + item.getUserInfo().getAvatar64()).into(imageView);
            // The row shows the remark, not a nickname.
            name.setText(item.getRemark());
            // A null score falls back to the text v1 on the badge.
            vip.setText(item.getUserInfo().getScore() == null ? "v1" : item.getUserInfo().getScore());
            // The whole row is clickable and opens the profile with friend_uid as the id extra.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("id", item.getFriend_uid());
                    context.startActivity(intent);
                }
            });
            return view;
        }
    }

    /**
     * Blacklist reply: the code comes from BaseModel, while count and list map to JSON keys of the
     * same names; the adapter counts rows from list.
     */
    public class BlacklistModel extends BaseModel {
        @Expose
        @SerializedName("count")
        private int count;
        @Expose
        @SerializedName("list")
        private List<BlacklistItem> list;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<BlacklistItem> getList() {
            return list;
        }

        public void setList(List<BlacklistItem> list) {
            this.list = list;
        }
    }

    /**
     * One blocked user: their uid, the nested profile data and the remark shown in the row.
     */
    protected class BlacklistItem {
        @Expose
        @SerializedName("friend_uid")
        private int friend_uid;
        @Expose
        @SerializedName("userInfo")
        private UserInfo userInfo;
        @Expose
        @SerializedName("remark")
        private String remark;

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        public int getFriend_uid() {
            return friend_uid;
        }

        public void setFriend_uid(int friend_uid) {
            this.friend_uid = friend_uid;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }

    /**
     * Profile data nested in each entry: the avatar path and the score text.
     */
    protected class UserInfo {
        /**
         * The field named avatar64 is filled from the JSON key avatar128, as its SerializedName
         * states.
         */
        @Expose
        @SerializedName("avatar128")
        private String avatar64;
        @Expose
        @SerializedName("score")
        private String score;

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getAvatar64() {
            return avatar64;
        }

        public void setAvatar64(String avatar64) {
            this.avatar64 = avatar64;
        }
    }
}
