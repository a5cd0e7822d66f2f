/*
 * Shows one group member's profile and, depending on the friendship state in the server reply,
 * offers to message, add or unblock them; a group admin viewing someone else can also remove that
 * member from the group. onCreate reads the user id, group id and admin flag from the intent and
 * fetches the profile. On success it stores the reply in model and calls setView, which fills the
 * screen and wires the main button. The remove handler needs model to be loaded. After a
 * successful removal it also drops the member from the list held by GroupMenberList.
 */
package com.lorritix.happylife.IM;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.IM.conversation.ConversationStaticActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.oldfiles.stub.CircleImageView;
import com.lorritix.happylife.utils.MyDialog;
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

public class GroupMenberInfo extends BaseActivity {
    @ViewInject(R.id.my_album)
    private FrameLayout album;
    @ViewInject(R.id.image1)
    private ImageView image1;
    @ViewInject(R.id.image2)
    private ImageView image2;
    @ViewInject(R.id.image3)
    private ImageView image3;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.image)
    private CircleImageView avatar;
    @ViewInject(R.id.tag)
    private TextView tag;
    @ViewInject(R.id.sex)
    private ImageView iconSex;
    @ViewInject(R.id.nick_name)
    private TextView nickName;
    @ViewInject(R.id.district)
    private TextView district;
    @ViewInject(R.id.signature)
    private TextView signature;
    @ViewInject(R.id.send)
    private Button button;
    @ViewInject(R.id.remove)
    private Button remove;
    private int userid;
    private int groupId;
    /**
     * Holds the three album image views in order, so the n-th article image URL goes to the n-th
     * view.
     */
    private List<ImageView> images = new ArrayList<>();
    /**
     * Null until the profile request succeeds; setView and the remove handler both read it.
     */
    private UserProfileActivity.UserProfileActivityModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_group_menber_profile);
        ViewUtils.inject(this);
        images.add(image1);
        images.add(image2);
        images.add(image3);
        // A missing extra leaves -1 in either id.
        userid = getIntent().getIntExtra("id", -1);
        groupId = getIntent().getIntExtra("groupId", -1);
        // When the member is the user stored in AppConfig, the main button is hidden, so no
        // message or friend action is offered for oneself.
        if (userid == AppConfig.user.getUid()) {
            button.setVisibility(View.GONE);
        }
        // The remove button appears only when the caller passed admin as true and the member is
        // someone else; for example, an admin opening their own entry does not see it.
        if (getIntent().getBooleanExtra("admin", false) && userid != AppConfig.user.getUid()) {
            remove.setVisibility(View.VISIBLE);
        }
        HappyAdapter.getService().getUserProfile(AppConfig.user.getUser_token(), userid, new Callback<UserProfileActivity.UserProfileActivityModel>() {
            @Override
            public void success(UserProfileActivity.UserProfileActivityModel userProfileActivityModel, Response response) {
                // Only code "200" fills the screen; any other reply, or a failure, leaves the
                // layout as inflated and model null.
                if (userProfileActivityModel.getCode().equals("200")) {
                    model = userProfileActivityModel;
                    setView();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
    }

    private void setView() {
        Picasso.with(this).load(AppConfig.BASE_API + model.getUserInfo().getAvatar64()).into(avatar);
        // isFriend picks the button action: 1 opens a chat, 0 sends a friend request and -2 takes
        // the user off the blacklist; any other value keeps the layout's own text, and no listener
        // is set here.
        if (model.getUserInfo().getIsFriend() == 1) {
            button.setText("发消息");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GroupMenberInfo.this, ConversationStaticActivity.class);
                    // The chat screen receives the target id as a string, so the int is turned
                    // into text; for example, 42 becomes "42".
                    intent.putExtra("targetId", userid + "");
                    intent.putExtra("title", model.getUserInfo().getNickname());
                    startActivity(intent);
                }
            });
        } else if (model.getUserInfo().getIsFriend() == 0) {
            button.setText("加好友");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HappyAdapter.getService().addFriend(AppConfig.user.getUser_token(), userid, new Callback<BaseModel>() {
                        @Override
                        public void success(BaseModel baseModel, Response response) {
                            // The server's info text is shown whatever the code is, but the screen
                            // closes only on "200".
                            MyToast.showToast(GroupMenberInfo.this, baseModel.getInfo());
                            if (baseModel.getCode().equals("200"))
                                finish();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            error.printStackTrace();
                        }
                    });
                }
            });
        } else if (model.getUserInfo().getIsFriend() == -2) {
            button.setText("移除黑名单");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HappyAdapter.getService().removeBlacklist(AppConfig.user.getUser_token(), userid, new Callback<BaseModel>() {
                        @Override
                        public void success(BaseModel baseModel, Response response) {
                            MyToast.showToast(GroupMenberInfo.this, baseModel.getInfo());
                            if (baseModel.getCode().equals("200")) {
                                // After unblocking, the plain profile screen is opened for the
                                // same id and this screen is closed.
                                startActivity(new Intent(GroupMenberInfo.this, UserProfileActivity.class).putExtra("id", userid));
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
        // The tag line falls back to the nickname when the tag is null or empty.
        if (model.getUserInfo().getTag() == null || model.getUserInfo().getTag().equals(""))
            tag.setText(model.getUserInfo().getNickname());
        else
            tag.setText(model.getUserInfo().getTag());
        // Sex 1 and 2 pick the male and female icons; other values keep the layout's default
        // image.
        if (model.getUserInfo().getSex() == 1) {
            iconSex.setImageResource(R.drawable.icon_man);
        } else if (model.getUserInfo().getSex() == 2) {
            iconSex.setImageResource(R.drawable.icon_female);
        }
        nickName.setText("昵称  " + model.getUserInfo().getNickname());
        // Province, city and district are joined with no separator; for example, parts A, B and C
        // give ABC.
        district.setText((model.getUserInfo().getPos_province() + "" + model.getUserInfo().getPos_city() + model.getUserInfo().getPos_district()));
        signature.setText(model.getUserInfo().getSignature());
        if (model.getUserInfo().getArticle() != null) {
            int i = 0;
            // Each article URL is appended to BASE_API and loaded into the next album view in
            // order, with the counter i advancing once per URL.
            for (String imageurl : model.getUserInfo().getArticle()) {
                Picasso.with(this).load(AppConfig.BASE_API + imageurl).into(images.get(i++));
            }
        }
    }

    @OnClick({R.id.top_bar_back, R.id.remove, 2131231219})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.remove:
                // The dialog is offered only once the profile has loaded, because its message uses
                // the nickname.
                if (model != null && model.getUserInfo() != null) {
                    MyDialog myDialog = new MyDialog(this, "移除本群", "是否将用户：" + model.getUserInfo().getNickname() + "移除本群？", "移除", "取消", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The removal call sends the group id and member id from the intent
                            // together with the user token.
                            HappyAdapter.getService().removeMenberFromGroup(AppConfig.user.getUser_token(), groupId, userid, new Callback<BaseModel>() {
                                @Override
                                public void success(BaseModel baseModel, Response response) {
                                    MyToast.showToast(GroupMenberInfo.this, baseModel.getInfo());
                                    if (baseModel.getCode().equals("200")) {
                                        // finish only marks the screen to close; the lines after
                                        // it still run and update the shared member list.
                                        finish();
                                        if (GroupMenberList.getModel() != null) {
                                            // Removes the first entry whose uid matches from the
                                            // list returned by GroupMenberList.getModel(),
                                            // changing that shared model in place.
                                            for (GroupProfileActivity.GroupMemberItem item : GroupMenberList.getModel().getUserList()) {
                                                if (item.getUid() == userid) {
                                                    GroupMenberList.getModel().getUserList().remove(item);
                                                    // stop iterating once the list has been modified
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    error.printStackTrace();
                                }
                            });
                        }
                    });
                    myDialog.show();
                }

                break;
        }
    }
}
