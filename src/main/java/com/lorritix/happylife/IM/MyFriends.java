/*
 * Loads the signed-in user's friends and pending friend requests in one call and shows them in two
 * lists. onCreate injects the views before getData runs, since the callback writes into both list
 * views. A successful response with code "200" feeds the same FriendsModel to MyAdapter for the
 * friend list and to NewFriendAdapter for the request list. Tapping a friend row opens
 * ConversationStaticActivity for that uid. Accepting a request sends it to the server and, on
 * success, calls getData again so both lists are rebuilt from a fresh response.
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
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.IM.conversation.ConversationStaticActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.oldfiles.stub.CircleImageView;
import com.lorritix.happylife.utils.MyListView;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyFriends extends BaseActivity {

    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.list)
    private MyListView list;
    @ViewInject(R.id.new_friends_list)
    private MyListView newFriendsList;

    @ViewInject(R.id.top_bar_back)
    private ImageView back;

    private FriendsModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.im_my_friends);

        // Must run after setContentView, because the injected fields are looked up in that layout;
        // title and both lists stay null otherwise.
        ViewUtils.inject(this);

        title.setText("我的好友");

        getData();
    }

    private void getData() {
        HappyAdapter.getService().myFriends(AppConfig.user.getUser_token(), new Callback<FriendsModel>() {
            @Override
            public void success(FriendsModel friendsModel, Response response) {
                // The code is compared as a string, so only exactly "200" replaces the adapters;
                // any other code leaves the lists as they were, with no message shown.
                if (friendsModel.getCode().equals("200")) {
                    list.setAdapter(new MyAdapter(MyFriends.this, friendsModel));
                    newFriendsList.setAdapter(new NewFriendAdapter(MyFriends.this, friendsModel));
                    // Kept as the latest accepted response; both adapters hold their own reference
                    // to this same object.
                    model = friendsModel;
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network or parse failures are only printed, so the screen keeps whatever lists
                // it already had.
                error.printStackTrace();
            }
        });
    }

    @OnClick(R.id.top_bar_back)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
        }
    }

    /**
     * Gson shape of the whole reply: pending requests under confirmFriend, current friends under
     * list, plus friendCount; the code and info text come from BaseModel.
     */
    public class FriendsModel extends BaseModel {
        @Expose
        @SerializedName("confirmFriend")
        private List<ConfirmItem> confirmFriend;
        @Expose
        @SerializedName("friendCount")
        private int friendCount;
        @Expose
        @SerializedName("list")
        private List<FriendsItem> list;

        public List<ConfirmItem> getConfirmFriend() {
            return confirmFriend;
        }

        public void setConfirmFriend(List<ConfirmItem> confirmFriend) {
            this.confirmFriend = confirmFriend;
        }

        public int getFriendCount() {
            return friendCount;
        }

        public void setFriendCount(int friendCount) {
            this.friendCount = friendCount;
        }

        public List<FriendsItem> getList() {
            return list;
        }

        public void setList(List<FriendsItem> list) {
            this.list = list;
        }
    }

    /**
     * One current friend; a non-null remark replaces the nickname both in the row label and in the
     * conversation title.
     */
    protected class FriendsItem {
        @Expose
        @SerializedName("friend_uid")
        private int friend_uid;
        @Expose
        @SerializedName("remark")
        private String remark;
        @Expose
        @SerializedName("rong_token")
        private String rong_token;
        @Expose
        @SerializedName("userInfo")
        private UserInfo userInfo;

        public String getRong_token() {
            return rong_token;
        }

        public void setRong_token(String rong_token) {
            this.rong_token = rong_token;
        }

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

    protected class UserInfo {
        @Expose
        @SerializedName("nickname")
        private String nickname;
        @Expose
        @SerializedName("score")
        private String score;

        /**
         * Although named avatar64, this field is filled from the avatar128 key; its value is
         * appended to AppConfig.BASE_API to form the image URL.
         */
        @Expose
        @SerializedName("avatar128")
        private String avatar64;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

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

    protected class ConfirmItem {
        @Expose
        @SerializedName("rong_token")
        private String rong_token;
        @Expose
        @SerializedName("userInfo")
        private UserInfo userInfo;
        /**
         * Filled from the uid key, not friend_uid as in FriendsItem; this is the id sent when the
         * request is accepted.
         */
        @Expose
        @SerializedName("uid")
        private int friend_uid;
        @Expose
        @SerializedName("remark")
        private String remark;

        public String getRong_token() {
            return rong_token;
        }

        public void setRong_token(String rong_token) {
            this.rong_token = rong_token;
        }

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
     * Friend list rows, read directly from the list inside the shared FriendsModel.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private FriendsModel model;

        public MyAdapter(Context context, FriendsModel model) {
            this.context = context;
            this.model = model;
        }

        @Override
        public int getCount() {
            // A missing list in the reply gives zero rows instead of a NullPointerException; the
            // list view only asks getItem and getView for positions below this count.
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
            // A new row is inflated on every call and convertView is not reused, so the avatar
            // load and click listener are set up afresh each time.
            View view = LayoutInflater.from(context).inflate(R.layout.im_blacklist_item, null, false);
            CircleImageView imageView = (CircleImageView) view.findViewById(R.id.iv_avatar);
            TextView name = (TextView) view.findViewById(R.id.tv_name);

            final FriendsItem item = model.getList().get(position);

            // The avatar path from the reply is appended to BASE_API, and Picasso loads the result
            // asynchronously into the circular view.
            Picasso.with(context).load(AppConfig.BASE_API + item.getUserInfo().getAvatar64()).into(imageView);
            // A null remark falls back to the nickname; an empty remark is still used, so the row
            // can show a blank name.
            name.setText(item.getRemark() == null ? item.getUserInfo().getNickname() : item.getRemark());


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ConversationStaticActivity.class);
                    // The int uid is turned into a string by concatenation, e.g. 42 becomes "42",
                    // which is the form the conversation screen receives as targetId.
                    intent.putExtra("targetId", "" + item.getFriend_uid());
                    // Same choice as the row label, so the conversation title matches the name the
                    // user tapped.
                    intent.putExtra("title", item.getRemark() != null ? item.getRemark() : item.getUserInfo().getNickname());
                    startActivity(intent);
                }
            });
            return view;
        }
    }

    /**
     * Pending friend request rows, each with an accept button and a reject button.
     */
    private class NewFriendAdapter extends BaseAdapter {
        private Context context;
        private FriendsModel model;

        public NewFriendAdapter(Context context, FriendsModel model) {
            this.context = context;
            this.model = model;
        }

        @Override
        public int getCount() {
            // Same null guard as the friend list, applied to confirmFriend.
            return model.getConfirmFriend() == null ? 0 : model.getConfirmFriend().size();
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
            View view = LayoutInflater.from(context).inflate(R.layout.im_new_friend_item, null, false);
            CircleImageView imageView = (CircleImageView) view.findViewById(R.id.iv_avatar);
            TextView name = (TextView) view.findViewById(R.id.tv_name);
            Button tongyi = (Button) view.findViewById(R.id.tongyi);
            Button refuse = (Button) view.findViewById(R.id.reject);

            final ConfirmItem item = model.getConfirmFriend().get(position);
            Picasso.with(context).load(AppConfig.BASE_API + item.getUserInfo().getAvatar64()).into(imageView);
            // Request rows always show the nickname; remark is not used here.
            name.setText(item.getUserInfo().getNickname());

            tongyi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the user token and the requester's uid as a string, the same uid read
                    // from the uid key.
                    HappyAdapter.getService().confirmAddFriend(
                            AppConfig.user.getUser_token(),
                            item.getFriend_uid() + "",
                            new Callback<BaseModel>() {
                                @Override
                                public void success(BaseModel baseModel, Response response) {
                                    // Info and code are logged run together with no separator,
                                    // e.g. info "done" and code "200" log as "done200".
                                    MyLog.d("NewFriends", baseModel.getInfo() + "" + baseModel.getCode());
                                    if (baseModel.getCode().equals("200")) {
                                        // Reloads the whole screen rather than removing this row,
                                        // so both lists come from a new reply and new adapters.
                                        getData();
                                    } else {
                                        // Any code other than "200" shows the server's info text
                                        // as a toast and leaves the row in place.
                                        MyToast.showToast(MyFriends.this, baseModel.getInfo());
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // A failed request only prints the error; the button keeps its
                                    // listener, so the user can tap it again.
                                    error.printStackTrace();
                                }
                            }
                    );
                }
            });

            refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // TODO 拒绝加好友！！！
                }
            });
            return view;
        }
    }
}
