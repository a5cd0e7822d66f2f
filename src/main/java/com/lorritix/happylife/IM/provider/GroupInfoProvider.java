/*
 * Answers RongIM's group lookups by calling getGroupBaseInfo synchronously with the group id. The
 * reply's groupInfo becomes a Group whose avatar URI is AppConfig.BASE_API followed by the
 * returned path. The two nested classes are the Gson shapes of that reply.
 */
package com.lorritix.happylife.IM.provider;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

/**
 * Supplies IM group name and avatar from the app's own service (synchronous call, as in
 * UserInfoProvider) and returns null when the reply carries no groupInfo.
 */
public class GroupInfoProvider implements RongIM.GroupInfoProvider {
    @Override
    public Group getGroupInfo(String groupId) {
        // This is a blocking call whose result is used directly, so it runs on whatever thread
        // RongIM calls the provider from.
        GroupInfoModel model = HappyAdapter.getService().getGroupBaseInfo(groupId);
        if (model.getGroupInfo() == null) {
            // Returning null gives RongIM no Group for this id.
            return null;
        } else {
            // The name is passed through unchanged. An avatar of "/g.png" becomes Uri.parse of
            // BASE_API followed by "/g.png".
            return new Group(groupId, model.getGroupInfo().getName(),
                    Uri.parse(AppConfig.BASE_API + model.getGroupInfo().getAvatar()));
        }
    }

    /**
     * The name and avatar fields of one group as found under groupInfo.
     */
    public static class ThisGroupInfo {
        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("avatar")
        @Expose
        private String avatar;

        public ThisGroupInfo() {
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
    }

    /**
     * Reply of getGroupBaseInfo; the group sits under the JSON key "groupInfo".
     */
    public static class GroupInfoModel extends BaseModel {
        @SerializedName("groupInfo")
        @Expose
        private ThisGroupInfo groupInfo;

        public GroupInfoModel() {
        }

        public ThisGroupInfo getGroupInfo() {
            return groupInfo;
        }

        public void setGroupInfo(ThisGroupInfo groupInfo) {
            this.groupInfo = groupInfo;
        }
    }
}
