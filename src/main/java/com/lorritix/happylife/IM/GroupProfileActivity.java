/*
 * Shows a chat group's profile: it reads a group id from the launching intent, fetches the group's
 * details from the server, and fills the header, the member count and up to four member avatars
 * once a reply with code "200" arrives. The shared model field stays null until that fetch
 * succeeds, so click handlers that need it check for null first. Whether the current user is a
 * member (isMember == 1) decides the main button's action: members get a leave request and the
 * add-member icon, and anyone else gets a join request. The nested classes are Gson-mapped types
 * for the group-info response.
 */
package com.lorritix.happylife.IM;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.oldfiles.stub.CircleImageView;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupProfileActivity extends BaseActivity {
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.image)
    private CircleImageView groupIcon;
    @ViewInject(R.id.tag)
    private TextView groupName;
    @ViewInject(R.id.nick_name)
    private TextView name;
    @ViewInject(R.id.district)
    private TextView groupDesc;
    @ViewInject(R.id.signature)
    private TextView myGroupRemark;
    @ViewInject(R.id.send)
    private Button button;
    @ViewInject(R.id.my_group_remark)
    private FrameLayout groutRemark;
    @ViewInject(R.id.group_qrcode)
    private FrameLayout groupQrcode;
    @ViewInject(R.id.menber_list)
    private LinearLayout menberList;
    @ViewInject(R.id.group_user_num)
    private TextView groupUserNum;
    @ViewInject(R.id.add_menber)
    private ImageView addMenber;
    @ViewInject(R.id.image1)
    private CircleImageView image1;
    @ViewInject(R.id.image2)
    private CircleImageView image2;
    @ViewInject(R.id.image3)
    private CircleImageView image3;
    @ViewInject(R.id.image4)
    private CircleImageView image4;
    /**
     * The four fixed avatar slots, in order, so setView can fill slot i from member i of the user
     * list.
     */
    private List<CircleImageView> images = new ArrayList<>();
    /**
     * Holds -1 when the intent carries no "id" extra; the fetch still sends it, and only the
     * add-member branch checks for -1.
     */
    private int groupId;
    /**
     * Stays null until a group-info reply with code "200" arrives; onClick guards its uses with
     * null checks.
     */
    private GroupInfoModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_group_profile);
        ViewUtils.inject(this);
        // Added after ViewUtils.inject so the references are already bound; the order image1 to
        // image4 maps to member indexes 0 to 3.
        images.add(image1);
        images.add(image2);
        images.add(image3);
        images.add(image4);
        title.setText("群组信息");
        groupId = getIntent().getIntExtra("id", -1);
        // The request is asynchronous, so the screen shows only layout defaults until the reply
        // arrives; any code other than "200" leaves model null and the views unfilled, and
        // transport failures are only logged.
        HappyAdapter.getService().getGroupInfo(
                AppConfig.user.getUser_token(), groupId,
                new Callback<GroupInfoModel>() {
                    @Override
                    public void success(GroupInfoModel model, Response response) {
                        if (model.getCode().equals("200")) {
                            // Stored before setView because setView reads the field rather than a
                            // parameter, and later clicks depend on it too.
                            GroupProfileActivity.this.model = model;
                            setView();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Fills every view from the stored model, so it must only run after model is set; it expects
     * group and its creator userInfo to be present.
     */
    private void setView() {
        Picasso.with(GroupProfileActivity.this)
                .load(AppConfig.BASE_API + model.getGroup().getAvatar())
                .into(groupIcon);
        groupName.setText(model.getGroup().getName());
        name.setText("创建人：" + model.getGroup().getUserInfo().getNickname());
        groupDesc.setText(model.getGroup().getIntro());
        // Any value other than 1 counts as not a member, so the button keeps its layout text and
        // becomes a join request.
        if (model.getIsMember() != 1) {
            myGroupRemark.setText("");
            addMenber.setVisibility(View.GONE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A "200" reply shows a fixed confirmation toast and any other code shows the
                    // server's info text; the screen is not reloaded, so the button keeps offering
                    // to join.
                    HappyAdapter.getService().joinGroup(
                            AppConfig.user.getUser_token(), groupId,
                            new Callback<BaseModel>() {
                                @Override
                                public void success(BaseModel baseModel, Response response) {
                                    if (baseModel.getCode().equals("200")) {
                                        MyToast.showToast(
                                                GroupProfileActivity.this, "申请成功");
                                    } else {
                                        MyToast.showToast(
                                                GroupProfileActivity.this,
                                                baseModel.getInfo());
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    error.printStackTrace();
                                }
                            });
                }
            });
        } else {
            addMenber.setVisibility(View.VISIBLE);
            button.setText("退出该群");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the current user's own uid as the member to remove; the server's info
                    // text is toasted whatever the code, and the screen closes only on "200".
                    HappyAdapter.getService().removeMenberFromGroup(
                            AppConfig.user.getUser_token(), groupId, AppConfig.user.getUid(),
                            new Callback<BaseModel>() {
                                @Override
                                public void success(BaseModel baseModel, Response response) {
                                    MyToast.showToast(GroupProfileActivity.this, baseModel.getInfo());
                                    if (baseModel.getCode().equals("200")) {
                                        finish();
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    error.printStackTrace();
                                }
                            });
                }
            });
        }
        // The count comes from the size of the returned user list, not from the group's count_user
        // field; a null list shows 0, and three entries show 3 followed by the suffix.
        groupUserNum.setText((model.getUserList() != null ? model.getUserList()
                .size() : 0) + "人");
        // Show up to four member avatars, hide the unused slots
        for (int i = 0; i < images.size(); i++) {
            // With two members, slots 0 and 1 load avatars and slots 2 and 3 are hidden; the image
            // path is the base API address plus the member's avatar value.
            if (model.getUserList() != null && model.getUserList().size() >= (i + 1)) {
                Picasso.with(GroupProfileActivity.this)
                        .load(AppConfig.BASE_API
                                + model.getUserList().get(i).getUserInfo()
                                .getAvatar64()).into(images.get(i));
            } else {
                images.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Bound by xUtils when ViewUtils.inject runs, for the five listed view ids; the join or leave
     * button is wired separately in setView.
     */
    @OnClick({R.id.top_bar_back, R.id.my_group_remark, R.id.group_qrcode,
            R.id.menber_list, R.id.add_menber})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.my_group_remark:
                // Needs only groupId, so it opens even before the group info has loaded.
                Intent intent2 = new Intent(GroupProfileActivity.this,
                        SetGroupRemarks.class);
                intent2.putExtra("id", groupId);
                startActivity(intent2);
                break;
            case R.id.group_qrcode:
                // The QR screen needs the group's id, name, intro and avatar, so taps are ignored
                // until model is loaded.
                if (model == null)
                    break;
                Intent intent = new Intent(GroupProfileActivity.this,
                        QrcodeActivity.class);
                // The QR screen receives type 2 together with the group's id, name, intro and full
                // avatar URL under these keys.
                intent.putExtra("TYPE", 2);
                intent.putExtra("id", model.getGroup().getId());
                intent.putExtra("name1", model.getGroup().getName());
                intent.putExtra("name2", model.getGroup().getIntro());
                intent.putExtra("imageurl", AppConfig.BASE_API
                        + model.getGroup().getAvatar());
                startActivity(intent);
                break;
            case R.id.menber_list:
                MyLog.d("", "成员列表");
                // Hands the whole loaded model to the member list screen, so nothing happens
                // before the fetch succeeds.
                if (model != null)
                    GroupMenberList
                            .launch(GroupProfileActivity.this, model);
                break;
            case R.id.add_menber:
                // Only a loaded model with a known id and membership value 1 opens the invite
                // screen; for non-members setView has already hidden this icon.
                if (groupId != -1 && model != null) {
                    if (model.getIsMember() == 1) {
                        Intent intent1 = new Intent(GroupProfileActivity.this,
                                InviteToGroup.class);
                        intent1.putExtra("id", groupId);
                        startActivity(intent1);
                    }
                }
                break;
        }
    }

    /**
     * The group record inside the response; this screen reads only avatar, name, intro, id and the
     * creator's userInfo.
     */
    protected class GroupInfo {
        @SerializedName("avatar")
        @Expose
        private String avatar;
        @SerializedName("count_user")
        @Expose
        private int count_user;
        @SerializedName("create_time")
        @Expose
        private String create_time;
        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("intro")
        @Expose
        private String intro;
        @SerializedName("max_user")
        @Expose
        private int max_user;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("status")
        @Expose
        private int status;
        @SerializedName("uid")
        @Expose
        private int uid;
        @SerializedName("update_time")
        @Expose
        private String update_time;
        @SerializedName("userInfo")
        @Expose
        private UserInfo userInfo;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getCount_user() {
            return count_user;
        }

        public void setCount_user(int count_user) {
            this.count_user = count_user;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public int getMax_user() {
            return max_user;
        }

        public void setMax_user(int max_user) {
            this.max_user = max_user;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }

    /**
     * The avatar64 field is bound to the JSON key "avatar128", so getAvatar64 returns that value.
     */
    protected class UserInfo {
        @SerializedName("avatar128")
        @Expose
        private String avatar64;
        @SerializedName("nickname")
        @Expose
        private String nickname;
        @SerializedName("score")
        @Expose
        private String score;

        public String getAvatar64() {
            return avatar64;
        }

        public void setAvatar64(String avatar64) {
            this.avatar64 = avatar64;
        }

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
    }

    /**
     * Top-level reply of the group-info call; BaseModel supplies the code and info read elsewhere,
     * isMember is compared with 1, and isManager is not read on this screen.
     */
    public class GroupInfoModel extends BaseModel {
        @SerializedName("group")
        @Expose
        private GroupInfo group;
        @SerializedName("isManager")
        @Expose
        private int isManager;
        @SerializedName("isMember")
        @Expose
        private int isMember;
        @SerializedName("userList")
        @Expose
        private List<GroupMemberItem> userList;

        public GroupInfo getGroup() {
            return group;
        }

        public void setGroup(GroupInfo group) {
            this.group = group;
        }

        public int getIsManager() {
            return isManager;
        }

        public void setIsManager(int isManager) {
            this.isManager = isManager;
        }

        public int getIsMember() {
            return isMember;
        }

        public void setIsMember(int isMember) {
            this.isMember = isMember;
        }

        public List<GroupMemberItem> getUserList() {
            return userList;
        }

        public void setUserList(List<GroupMemberItem> userList) {
            this.userList = userList;
        }

    }

    /**
     * One entry of userList; this screen uses only its userInfo, for the avatar path.
     */
    protected class GroupMemberItem {
        @SerializedName("manager")
        @Expose
        private int manager;
        @SerializedName("remark")
        @Expose
        private String remark;
        @SerializedName("uid")
        @Expose
        private int uid;
        @SerializedName("userInfo")
        @Expose
        private UserInfo userInfo;

        public int getManager() {
            return manager;
        }

        public void setManager(int manager) {
            this.manager = manager;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }

}
