/*
 * Lists the groups the user belongs to and counts pending join requests, both from one getMyGroups
 * call made on every onResume. A reply with code "200" replaces the model, sets the badge and
 * builds a new adapter; any other code shows the server's info text as a toast. Tapping a group
 * opens ConversationGroupStaticActivity for that group, and tapping the notice entry hands the
 * whole model to MyGroupsNote when it holds at least one request. The nested static classes are
 * the Gson shapes of that reply.
 */
package com.lorritix.happylife.IM;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.IM.conversation.ConversationGroupStaticActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.oldfiles.stub.CircleImageView;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 我的群组: 列出我加入的群(点击进入群聊), 以及"群通知"入口(申请加入我的群的请求, 见 MyGroupsNote)
 */
public class MyGroups extends BaseActivity {

    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.group_note)
    private View groupNote;
    @ViewInject(R.id.note_num)
    private TextView noteNum;
    @ViewInject(R.id.list)
    private ListView list;

    /**
     * This stays null until the first successful reply, and onClick checks for that before opening
     * the notice page.
     */
    private MyGroupsModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_my_groups);
        ViewUtils.inject(this);
        title.setText("我的群组");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从群通知回来时重新加载, 已同意的请求不再计数
        getData();
    }

    private void getData() {
        // The token is read before the request starts, so AppConfig.user must be non-null here.
        // Retrofit's asynchronous callbacks run on the Android main thread, which is why the views
        // are updated directly inside them.
        HappyAdapter.getService().getMyGroups(AppConfig.user.getUser_token(), new Callback<MyGroupsModel>() {
            @Override
            public void success(MyGroupsModel myGroupsModel, Response response) {
                if (myGroupsModel.getCode().equals("200")) {
                    model = myGroupsModel;
                    // A null confirmUser list counts as zero. The badge shows the number only when
                    // it is above zero: three requests give "3", and none gives an empty label.
                    int count = model.getConfirmUser() == null ? 0 : model.getConfirmUser().size();
                    noteNum.setText(count > 0 ? count + "" : "");
                    // A new adapter is built for each successful reply, so the list shows the
                    // latest model each time onResume fetches.
                    list.setAdapter(new MyAdapter(MyGroups.this, model));
                } else {
                    MyToast.showToast(MyGroups.this, myGroupsModel.getInfo());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A network failure is only printed, and model, the badge and the list keep their
                // previous contents.
                error.printStackTrace();
            }
        });
    }

    @OnClick({R.id.top_bar_back, R.id.group_note})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.group_note:
                // The notice page opens only after a reply with at least one request has arrived.
                // Otherwise a toast says there are no group notices.
                if (model == null || model.getConfirmUser() == null || model.getConfirmUser().size() == 0) {
                    MyToast.showToast(this, "暂无群通知");
                } else {
                    MyGroupsNote.launch(this, model);
                }
                break;
        }
    }

    private class MyAdapter extends BaseAdapter {
        private Context context;
        private MyGroupsModel model;

        public MyAdapter(Context context, MyGroupsModel model) {
            this.context = context;
            this.model = model;
        }

        @Override
        public int getCount() {
            // A null group list shows as an empty list.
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
            // A new row view is inflated for each position, and convertView is ignored.
            View view = LayoutInflater.from(context).inflate(R.layout.im_my_groups_item, null, false);
            CircleImageView imageView = (CircleImageView) view.findViewById(R.id.iv_avatar);
            TextView name = (TextView) view.findViewById(R.id.tv_name);
            TextView intro = (TextView) view.findViewById(R.id.tips);

            final GroupItem item = model.getList().get(position);
            // The image load is skipped when avatar is null or empty, leaving the layout's default
            // image. Otherwise the path is appended to AppConfig.BASE_API.
            if (item.getAvatar() != null && !item.getAvatar().equals("")) {
                Picasso.with(context).load(AppConfig.BASE_API + item.getAvatar()).into(imageView);
            }
            name.setText(item.getName());
            intro.setText(item.getIntro());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ConversationGroupStaticActivity.class);
                    // The numeric id is sent as a string because the conversation screen reads
                    // targetId with getStringExtra. An id of 12 becomes "12".
                    intent.putExtra("targetId", "" + item.getId());
                    intent.putExtra("title", item.getName());
                    startActivity(intent);
                }
            });
            return view;
        }
    }

    /**
     * getMyGroups 的返回: list 为我加入的群, confirmUser 为申请加入我的群的请求
     */
    public static class MyGroupsModel extends BaseModel {
        @Expose
        @SerializedName("list")
        private List<GroupItem> list;
        @Expose
        @SerializedName("confirmUser")
        private List<ConfirmUserItem> confirmUser;

        public MyGroupsModel() {
        }

        public List<GroupItem> getList() {
            return list;
        }

        public void setList(List<GroupItem> list) {
            this.list = list;
        }

        public List<ConfirmUserItem> getConfirmUser() {
            return confirmUser;
        }

        public void setConfirmUser(List<ConfirmUserItem> confirmUser) {
            this.confirmUser = confirmUser;
        }
    }

    /**
     * One joined group. Its id becomes the conversation target, and avatar is a path relative to
     * AppConfig.BASE_API.
     */
    public static class GroupItem {
        @Expose
        @SerializedName("id")
        private int id;
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("avatar")
        private String avatar;
        @Expose
        @SerializedName("intro")
        private String intro;

        public GroupItem() {
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }
    }

    /**
     * 一条入群申请: id/name 为群, uid/remark/userInfo 为申请人
     */
    public static class ConfirmUserItem {
        @Expose
        @SerializedName("id")
        private int id;
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("uid")
        private int uid;
        @Expose
        @SerializedName("remark")
        private String remark;
        @Expose
        @SerializedName("userInfo")
        private UserInfo userInfo;

        public ConfirmUserItem() {
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }

    public static class UserInfo {
        /**
         * The field avatar64 is filled from the JSON key avatar128.
         */
        @Expose
        @SerializedName("avatar128")
        private String avatar64;

        public UserInfo() {
        }

        public String getAvatar64() {
            return avatar64;
        }

        public void setAvatar64(String avatar64) {
            this.avatar64 = avatar64;
        }
    }
}
