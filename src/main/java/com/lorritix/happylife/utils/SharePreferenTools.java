/*
 * Keeps the signed-in user's profile in a private SharedPreferences file and mirrors it into
 * AppConfig.user. saveUser writes only the fields that are set, then rereads the whole file
 * through getUser. As a result AppConfig.user ends up as a merge of the new values and the ones
 * stored earlier. refreshUserInfo fetches the account from the server asynchronously and passes
 * its user to saveUser, while clearUser wipes the file. The one-argument refresh reads the token
 * from AppConfig.user, so that field must already be set.
 */
package com.lorritix.happylife.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.account.bean.User;
import com.lorritix.happylife.account.view.app.AccountActivity;
import com.lorritix.happylife.net.HappyAdapter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SharePreferenTools {

    /**
     * Name of the preferences file that every method here uses; data stored under one name is not
     * visible under another.
     */
    private static String sharePreName = "personMessage";

    /**
     * Skips null or empty strings and -1 ints, so a partial User overwrites only the fields it
     * carries and leaves the rest as stored.
     */
    public static void saveUser(Context context, User user) {

        SharedPreferences sp = context.getSharedPreferences(sharePreName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (user.getNickname() != null && !user.getNickname().equals(""))
            editor.putString("nickname", user.getNickname());

        // Falls back to avatar128 prefixed with AppConfig.BASE_API, stored under the same avatar
        // key; e.g. avatar "" and avatar128 "/a.png" store BASE_API + "/a.png".
        if (user.getAvatar() != null && !user.getAvatar().equals(""))
            editor.putString("avatar", user.getAvatar());
        else if (user.getAvatar128() != null && !user.getAvatar128().equals(""))
            editor.putString("avatar", AppConfig.BASE_API + user.getAvatar128());

        if (user.getRong_tokrn() != null && !user.getRong_tokrn().equals(""))
            editor.putString("rong_token", user.getRong_tokrn());
        if (user.getUser_token() != null && !user.getUser_token().equals(""))
            editor.putString("user_token", user.getUser_token());
        if (user.getUsername() != null && !user.getUsername().equals(""))
            editor.putString("username", user.getUsername());
        // Int fields use -1 as their "not given" marker, where text fields use null or the empty
        // string.
        if (user.getUid() != -1)
            editor.putInt("id", user.getUid());
        if (user.getAddress() != null && !user.getAddress().equals(""))
            editor.putString("address", user.getAddress());
        if (user.getEmail() != null && !user.getEmail().equals(""))
            editor.putString("email", user.getEmail());
        if (user.getHometown_city() != null && !user.getHometown_city().equals(""))
            editor.putString("homeCity", user.getHometown_city());
        if (user.getHometown_community() != null && !user.getHometown_community().equals(""))
            editor.putString("homeCommunity", user.getHometown_community());
        if (user.getHometown_district() != null && !user.getHometown_district().equals(""))
            editor.putString("homeDistrict", user.getHometown_district());
        if (user.getHometown_province() != null && !user.getHometown_province().equals(""))
            editor.putString("homeProvince", user.getHometown_province());
        if (user.getMobile() != null && !user.getMobile().equals(""))
            editor.putString("mobile", user.getMobile());
        if (user.getPos_city() != null && !user.getPos_city().equals(""))
            editor.putString("posCity", user.getPos_city());
        if (user.getPos_community() != null && !user.getPos_community().equals(""))
            editor.putString("posCommunity", user.getPos_community());
        if (user.getPos_district() != null && !user.getPos_district().equals(""))
            editor.putString("posDistrict", user.getPos_district());
        if (user.getPos_province() != null && !user.getPos_province().equals(""))
            editor.putString("posProvince", user.getPos_province());
        if (user.getScore() != null && !user.getScore().equals(""))
            editor.putString("score", user.getScore());
        if (user.getSignature() != null && !user.getSignature().equals(""))
            editor.putString("signature", user.getSignature());
        if (user.getXiaoqu_id() != null && !user.getXiaoqu_id().equals(""))
            editor.putString("xiaoquId", user.getXiaoqu_id());
        if (user.getSex() != -1)
            editor.putInt("sex", user.getSex());

        // commit writes synchronously, so the getUser call below reads back the values just put.
        editor.commit();

        // Reloads from storage rather than assigning the argument, so AppConfig.user also holds
        // stored fields that this user left blank.
        AppConfig.user = getUser(context);

    }

    /**
     * Builds a fresh User on each call. Missing string keys come back as "" and missing id and sex
     * as 0, not the -1 that saveUser treats as absent.
     */
    public static User getUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences(sharePreName, Context.MODE_PRIVATE);
        User user = new User();
        user.setUsername(sp.getString("username", ""));
        user.setAvatar(sp.getString("avatar", ""));
        user.setNickname(sp.getString("nickname", ""));
        user.setRong_tokrn(sp.getString("rong_token", ""));
        user.setUser_token(sp.getString("user_token", ""));
        user.setAddress(sp.getString("address", ""));
        user.setUid(sp.getInt("id", 0));
        user.setEmail(sp.getString("email", ""));
        user.setHometown_city(sp.getString("homeCity", ""));
        user.setHometown_community(sp.getString("homeCommunity", ""));
        user.setHometown_district(sp.getString("homeDistrict", ""));
        user.setHometown_province(sp.getString("homeProvince", ""));
        user.setMobile(sp.getString("mobile", ""));
        user.setPos_city(sp.getString("posCity", ""));
        user.setPos_community(sp.getString("posCommunity", ""));
        user.setPos_district(sp.getString("posDistrict", ""));
        user.setPos_province(sp.getString("posProvince", ""));
        user.setScore(sp.getString("score", ""));
        user.setSignature(sp.getString("signature", ""));
        user.setXiaoqu_id(sp.getString("xiaoquId", ""));
        user.setSex(sp.getInt("sex", 0));
        return user;
    }

    public static void clearUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences(sharePreName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removes every key in the file; AppConfig.user is not changed here.
        editor.clear().commit();
    }

    public static void refreshUserInfo(final Context context, String user_token) {
        // The request completes through the Retrofit Callback after this method has returned, so
        // the profile is saved later, inside success.
        HappyAdapter.getService().myAccount(user_token, new Callback<AccountActivity.AccountModel>() {
            @Override
            public void success(AccountActivity.AccountModel accountModel, Response response) {
                saveUser(context, accountModel.getUser());
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure nothing is written, and the stored profile and AppConfig.user stay as
                // they were.
                error.printStackTrace();
            }
        });
    }

    public static void refreshUserInfo(final Context context) {
        // Takes the token from AppConfig.user, which must be non-null when this is called.
        refreshUserInfo(context, AppConfig.user.getUser_token());
    }

}
