/*
 * Shows another user's profile and the actions the current user may take on it. onCreate reads the
 * target id from the intent, hides the action button on one's own profile, and requests the
 * profile. When the answer has code "200" it is stored in model, and setView fills the views and
 * chooses the button's text and action from isFriend: send a message, add a friend, or remove from
 * the blacklist. The setting icon opens a popup handled by PopupClickListener, which offers
 * setting a remark through SetRemarks, deleting the friend after a confirmation dialog, or adding
 * to the blacklist.
 */
package com.lorritix.happylife.IM;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

public class UserProfileActivity extends BaseActivity{
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.image)
    private CircleImageView avatar;
    @ViewInject(R.id.tag)
    private TextView tag;
    @ViewInject(R.id.sex)
    private ImageView iconSex;
    @ViewInject(R.id.nick_name)
    private TextView nickName;
    @ViewInject(R.id.signature)
    private TextView signature;
    @ViewInject(R.id.district)
    private TextView district;
    @ViewInject(R.id.image1)
    private ImageView image1;
    @ViewInject(R.id.image2)
    private ImageView image2;
    @ViewInject(R.id.image3)
    private ImageView image3;
    @ViewInject(R.id.my_album)
    private FrameLayout album;
    @ViewInject(R.id.send)
    private Button button;
    @ViewInject(R.id.setting)
    private ImageView setting;
    @ViewInject(R.id.top_bar_title)
    private TextView title;

    /**
     * Stays null until the profile request returns code "200". setView and the send-button
     * listeners it installs read it, so they only run after that answer.
     */
    private UserProfileActivityModel model;
    private int userid;
    /**
     * Holds the three album image views in display order, so setView can fill them by index.
     */
    private List<ImageView> images = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_user_profile);
        ViewUtils.inject(this);
        // The order of these calls decides placement: the first article URL goes into image1, the
        // second into image2, the third into image3.
        images.add(image1);
        images.add(image2);
        images.add(image3);
        // Is -1 when no "id" extra is passed. The same value goes to every service call on this
        // screen, and it is forwarded to SetRemarks and to the reopened profile after removal from
        // the blacklist.
        userid = getIntent().getIntExtra("id",-1);
        // Compared with the logged-in user's id, so viewing one's own profile shows no action
        // button.
        if (userid == AppConfig.user.getUid()){
            button.setVisibility(View.GONE);
        }
        /**
         * 获取用户信息
         */
        HappyAdapter.getService().getUserProfile(AppConfig.user.getUser_token(), userid, new Callback<UserProfileActivityModel>() {
            @Override
            public void success(UserProfileActivityModel userProfileActivityModel, Response response) {
                // Any other code leaves model null and the views as the layout defines them.
                if (userProfileActivityModel.getCode().equals("200")){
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
        // The avatar path is relative and is prefixed with AppConfig.BASE_API; the field it comes
        // from is filled from the "avatar128" JSON key.
        Picasso.with(this).load(AppConfig.BASE_API+ model.getUserInfo().getAvatar64()).into(avatar);
        // The three branches handle isFriend values 1, 0 and -2. Any other value runs no branch,
        // so the button keeps its layout text and setting keeps its layout visibility.
        if (model.getUserInfo().getIsFriend() == 1){
            /**
             * 好友
             */
            setting.setVisibility(View.VISIBLE);
            button.setText("发消息");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(UserProfileActivity.this, ConversationStaticActivity.class);
                    // targetId is passed as a String; concatenating with the empty string turns
                    // the int id into text, for example 42 becomes "42".
                    intent.putExtra("targetId",""+ userid);
                    intent.putExtra("title",model.getUserInfo().getNickname());
                    startActivity(intent);
                }
            });
        }else if (model.getUserInfo().getIsFriend() == 0){
            /**
             * 非好友
             */
            button.setText("加好友");
            setting.setVisibility(View.GONE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the friend request right away. A "200" answer closes the profile; any
                    // other code only shows the server's info message.
                    HappyAdapter.getService().addFriend(AppConfig.user.getUser_token(), userid, new Callback<BaseModel>() {
                        @Override
                        public void success(BaseModel baseModel, Response response) {
                            MyToast.showToast(UserProfileActivity.this, baseModel.getInfo());
                            if (baseModel.getCode().equals("200")){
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
        }else if (model.getUserInfo().getIsFriend() == -2){
            /**
             * 在黑名单
             */
            button.setText("移除黑名单");
            setting.setVisibility(View.GONE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HappyAdapter.getService().removeBlacklist(AppConfig.user.getUser_token(), userid,
                            new Callback<BaseModel>() {
                        @Override
                        public void success(BaseModel baseModel, Response response) {
                            MyToast.showToast(UserProfileActivity.this, baseModel.getInfo());
                            if (baseModel.getCode().equals("200")){
                                // After the user is removed from the blacklist, a fresh instance
                                // of this screen is started with the same id and this one is
                                // finished. The new instance fetches the profile again, so the
                                // button reflects the updated relation.
                                Intent intent = new Intent(UserProfileActivity.this,UserProfileActivity.class);
                                intent.putExtra("id",userid);
                                startActivity(intent);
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

        // A null or empty tag falls back to the nickname, so this view always shows some name when
        // the nickname is present.
        if (model.getUserInfo().getTag() == null || model.getUserInfo().getTag().equals(""))
            tag.setText(model.getUserInfo().getNickname());
        else
            tag.setText(model.getUserInfo().getTag());

        // Only 1 and 2 choose an icon; any other value leaves whatever image the layout sets.
        if (model.getUserInfo().getSex() == 1){
            iconSex.setImageResource(R.drawable.icon_man);
        }else if (model.getUserInfo().getSex() == 2){
            iconSex.setImageResource(R.drawable.icon_female);
        }

        nickName.setText("昵称  "+model.getUserInfo().getNickname());

        // Province, city and district are joined with no separator, and string concatenation
        // renders a null part as the text "null".
        district.setText(model.getUserInfo().getPos_province() + model.getUserInfo().getPos_city() +
                model.getUserInfo().getPos_district());
        signature.setText(model.getUserInfo().getSignature());

        if (model.getUserInfo().getArticle() != null){
            int i=0;
            // URLs go in order into image1, image2 and image3; entries past the third are not shown.
            for (String url : model.getUserInfo().getArticle()){
                // The bound check runs before each load, so images.get is never called with an
                // index past 2.
                if (i == images.size()) break;
                Picasso.with(this).load(AppConfig.BASE_API+url).into(images.get(i++));
            }
        }

    }

    /**
     * The send button has no case here. Once setView calls setOnClickListener on that button, the
     * new listener replaces this one, because a view keeps a single click listener.
     */
    @OnClick({R.id.top_bar_back, R.id.setting, R.id.send})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.setting:
                // Inflated without a parent, so the WRAP_CONTENT sizes given to the PopupWindow
                // constructor decide its size.
                View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window_show_extras2, null, false);
                LinearLayout remarks = (LinearLayout) contentView.findViewById(R.id.remarks);
                LinearLayout delete_friends = (LinearLayout) contentView.findViewById(R.id.delete_friends);
                LinearLayout add_blacklist = (LinearLayout) contentView.findViewById(R.id.add_blacklist);
                final PopupWindow popupWindow = new PopupWindow(contentView,
                        ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT );
                // One listener is shared by all three entries and dispatches on view id; it holds
                // the popup so it can dismiss it first.
                PopupClickListener popupClickListener = new PopupClickListener(popupWindow);
                remarks.setOnClickListener(popupClickListener);
                delete_friends.setOnClickListener(popupClickListener);
                add_blacklist.setOnClickListener(popupClickListener);
                //点任意处popUWindow消失
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.alpah_background);
                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),bitmap));
                //设置动画
                popupWindow.setAnimationStyle(R.style.aAnimationFade);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Dims the whole activity window to 0.7 alpha while the popup is open. The dismiss
                // listener sets it back to 1f, so every way of closing the popup undoes the dim.
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
                // Anchored directly under the setting icon, with zero x and y offset.
                popupWindow.showAsDropDown(setting, 0, 0);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                });
                break;
        }
    }

    /**
     * Dismisses the popup before handling the click, so the window dim is undone before another
     * screen or dialog opens.
     */
    private class PopupClickListener implements View.OnClickListener{
        private PopupWindow popupWindow;
        public PopupClickListener(PopupWindow popupWindow){
            this.popupWindow = popupWindow;
        }

        @Override
        public void onClick(View view) {
            popupWindow.dismiss();
            switch (view.getId()){
                case R.id.remarks:
                    Intent intent = new Intent(UserProfileActivity.this,SetRemarks.class);
                    intent.putExtra("id",userid);
                    startActivity(intent);
                    break;
                case R.id.delete_friends:
                    // The listener passed after null carries the delete request, so nothing is
                    // sent until the dialog calls it.
                    MyDialog myDialog = new MyDialog(UserProfileActivity.this, "", "是否删除好友？", "是", "否"
                            , null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HappyAdapter.getService().deleteFriend(AppConfig.user.getUser_token(), userid, new Callback<BaseModel>() {
                                @Override
                                public void success(BaseModel baseModel, Response response) {
                                    MyToast.showToast(UserProfileActivity.this,baseModel.getInfo());
                                    // Only a "200" answer closes the profile; other codes just
                                    // show the server's info message.
                                    if (baseModel.getCode().equals("200")){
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
                    myDialog.show();
                    break;
                case R.id.add_blacklist:
                    // Sent as soon as the entry is tapped, with no confirmation. The screen stays
                    // open whatever code comes back; only the info message is shown.
                    HappyAdapter.getService().addBlackList(AppConfig.user.getUser_token(), userid, new Callback<BaseModel>() {
                        @Override
                        public void success(BaseModel baseModel, Response response) {
                            MyToast.showToast(UserProfileActivity.this, baseModel.getInfo());
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            error.printStackTrace();
                        }
                    });
                    break;
            }
        }
    }



    /**
     * Shape of the profile response: the code and info inherited from BaseModel, plus the nested
     * userInfo object that setView reads.
     */
    public class UserProfileActivityModel extends BaseModel{
        @Expose
        @SerializedName("userInfo")
        private UserInfo userInfo;

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }
    public class UserInfo {
        /**
         * nickname
         */
        @Expose
        @SerializedName("nickname")
        private String nickname;
        /**
         * avatar64
         */
        @Expose
        @SerializedName("avatar128")
        private String avatar64;
        @Expose
        @SerializedName("sex")
        private int sex;
        @Expose
        @SerializedName("pos_province")
        private String  pos_province;
        @Expose
        @SerializedName("pos_city")
        private String  pos_city;
        @Expose
        @SerializedName("pos_district")
        private String  pos_district;
        @Expose
        @SerializedName("signature")
        private String signature;
        @Expose
        @SerializedName("score")
        private String score;

        /**
         * Relative image paths, each prefixed with AppConfig.BASE_API when loaded. When this is
         * null the album views stay empty.
         */
        @Expose
        @SerializedName("article")
        private List<String> article;

        @Expose
        @SerializedName("tag")
        private String tag;
        /**
         * setView reads 1 as friend, 0 as not a friend and -2 as blacklisted.
         */
        @Expose
        @SerializedName("isFriend")
        private int isFriend;

        public List<String> getArticle() {
            return article;
        }

        public void setArticle(List<String> article) {
            this.article = article;
        }

        public String getAvatar64() {
            return avatar64;
        }

        public void setAvatar64(String avatar64) {
            this.avatar64 = avatar64;
        }

        public int getIsFriend() {
            return isFriend;
        }

        public void setIsFriend(int isFriend) {
            this.isFriend = isFriend;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPos_city() {
            return pos_city;
        }

        public void setPos_city(String pos_city) {
            this.pos_city = pos_city;
        }

        public String getPos_district() {
            return pos_district;
        }

        public void setPos_district(String pos_district) {
            this.pos_district = pos_district;
        }

        public String getPos_province() {
            return pos_province;
        }

        public void setPos_province(String pos_province) {
            this.pos_province = pos_province;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

}
