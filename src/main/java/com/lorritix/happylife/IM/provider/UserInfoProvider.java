/*
 * Resolves an IM user id to the library's UserInfo through a blocking call to the app's service,
 * then builds it from the returned nickname and an avatar URL made by prefixing AppConfig.BASE_API
 * to the avatar path. ThisUserInfo and UserInfoModel give the Gson-mapped shape of that response,
 * with userInfo holding nickname, score and avatar128. When the response carries no userInfo, null
 * is returned.
 */
package com.lorritix.happylife.IM.provider;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

public class UserInfoProvider implements RongIM.UserInfoProvider {
    @Override
    public UserInfo getUserInfo(String userId) {

        // The service method returns the model directly rather than through a callback, so the
        // calling thread waits for the response.
        UserInfoModel model = HappyAdapter.getService().getUserMessage(userId);
        if (model.getUserInfo()==null){
            return null;
        }else
        {
            // The avatar path is relative: a path of "/upload/a.png" becomes BASE_API +
            // "/upload/a.png", parsed into a Uri.
            return new UserInfo(userId, model.getUserInfo().getNickname(), Uri.parse(AppConfig.BASE_API+model.getUserInfo().getAvatar64()));
        }

    }

    protected class ThisUserInfo
    {
        @SerializedName("nickname")
        @Expose
        private String nickname;

        @SerializedName("score")
        @Expose
        private String score;

        @SerializedName("avatar128")
        @Expose
        private String avatar128;

        /**
         * This getter and its setter read and write the field mapped from the JSON key
         * "avatar128".
         */
        public String getAvatar64() {
            return avatar128;
        }

        public void setAvatar64(String avatar64) {
            this.avatar128 = avatar64;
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

    public class UserInfoModel extends BaseModel
    {

        @SerializedName("userInfo")
        @Expose
        private ThisUserInfo userInfo;

        public ThisUserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(ThisUserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }
}
