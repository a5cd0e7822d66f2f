/*
 * Shows the members of one group, taking the group data from a static field that launch fills
 * before it starts the activity. The adapter holds that same model object, so entries removed from
 * its user list while the member page is open appear once onResume calls notifyDataSetChanged.
 * Tapping a row opens GroupMenberInfo with the member's uid, the group id and whether the current
 * user manages the group.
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

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.oldfiles.stub.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

/**
 * 群成员列表. 数据是 GroupProfileActivity 通过 launch 交来的群信息; 点击成员打开 GroupMenberInfo,
 * 管理员可在那里移除成员, GroupMenberInfo 会把被移除的人从 getModel() 的列表中删去.
 */
public class GroupMenberList extends BaseActivity {

    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.list)
    private ListView list;

    /**
     * This is static so the data reaches onCreate without passing through the Intent. It keeps the
     * last group passed to launch and is shared by every instance of this activity.
     */
    private static GroupProfileActivity.GroupInfoModel model;

    private MyAdapter adapter;

    /**
     * The model must be stored before startActivity, because onCreate reads it. A null model
     * leaves the list without an adapter.
     */
    public static void launch(Context context, GroupProfileActivity.GroupInfoModel models) {
        model = models;
        context.startActivity(new Intent(context, GroupMenberList.class));
    }

    public static GroupProfileActivity.GroupInfoModel getModel() {
        return model;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_group_menber_list);
        ViewUtils.inject(this);
        title.setText("群成员");
        // Without a model or a member list no adapter is set, and onResume then skips its refresh
        // because adapter stays null.
        if (model != null && model.getUserList() != null) {
            adapter = new MyAdapter(this, model);
            list.setAdapter(adapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从成员资料页回来时, 被移除的成员已不在列表中
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.top_bar_back)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
        }
    }

    private class MyAdapter extends BaseAdapter {
        private Context context;
        private GroupProfileActivity.GroupInfoModel model;

        /**
         * The constructor stores the same object as the static field, not a copy, which is why
         * list changes made through getModel show up here.
         */
        public MyAdapter(Context context, GroupProfileActivity.GroupInfoModel model) {
            this.context = context;
            this.model = model;
        }

        @Override
        public int getCount() {
            // The size is read again on every call, so after one member is removed and
            // notifyDataSetChanged runs, the row count drops by one.
            return model.getUserList() == null ? 0 : model.getUserList().size();
        }

        @Override
        public Object getItem(int position) {
            return model.getUserList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for every position, and convertView is not reused.
            View view = LayoutInflater.from(context).inflate(R.layout.im_group_menber_item, null, false);
            CircleImageView imageView = (CircleImageView) view.findViewById(R.id.iv_avatar);
            TextView name = (TextView) view.findViewById(R.id.tv_name);

            final GroupProfileActivity.GroupMemberItem item = model.getUserList().get(position);
            if (item.getUserInfo() != null) {
                // The server's avatar path is appended to AppConfig.BASE_API to form the image
                // URL. No image is loaded when userInfo is null.
                Picasso.with(context).load(AppConfig.BASE_API + item.getUserInfo().getAvatar64()).into(imageView);
            }
            // 群名片优先, 没有时显示昵称
            if (item.getRemark() != null && !item.getRemark().equals("")) {
                name.setText(item.getRemark());
            } else if (item.getUserInfo() != null) {
                name.setText(item.getUserInfo().getNickname());
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GroupMenberInfo.class);
                    intent.putExtra("id", item.getUid());
                    intent.putExtra("groupId", model.getGroup().getId());
                    // Only isManager equal to 1 is sent as true. Any other value reaches
                    // GroupMenberInfo as false.
                    intent.putExtra("admin", model.getIsManager() == 1);
                    startActivity(intent);
                }
            });
            return view;
        }
    }
}
