/*
 * Declares the account HTTP endpoints as a Retrofit 1 interface; HappyAdapter turns it into a
 * working client. Every method is a form-encoded POST that returns void and delivers either the
 * parsed body or a RetrofitError to its Callback.
 */
package com.lorritix.happylife.account.net;

import com.lorritix.happylife.account.app.VerifyInfo;
import com.lorritix.happylife.account.net.model.MyPhoto;
import com.lorritix.happylife.account.net.model.Order;
import com.lorritix.happylife.account.net.model.User;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

public interface AccountService {
    @FormUrlEncoded
    @POST("/appapi/user/login.shtml")
    void login(@Field("username") String username, @Field("password") String password, Callback<User> user);

    @FormUrlEncoded
    @POST("/ucenter/verify/sendsms.shtml")
    void getVerifyCode(@Field("account") String account, @Field("type") String type, @Field("action") String action, Callback<VerifyInfo> verifyInfo);

    @FormUrlEncoded
    @POST("/appapi/user/register.shtml")
    void register(@Field("username") String username, @Field("password") String password, @Field("nickname") String nickname, @Field("reg_type") String reg_type
            , @Field("role") int role, @Field("reg_verify") String reg_verify, Callback<User> user);

    @FormUrlEncoded
    @POST("/appapi/shop_order/index/token/{token}.shtml")
    void getMyOrder(@Path("token") String token, @Field("page") int page, @Field("tab") String tab, Callback<Order> order);

    @FormUrlEncoded
    @POST("/appapi/user_config/index/token/TOKEN_PLACEHOLDER.shtml")
    void userBaseInfo(@Field("token") String token, @Field("mobile") String mobile, @Field("nickname") String nickname,
                      @Field("signature") String signature, @Field("sex") int sex, @Field("pos_province") String pos_province,
                      @Field("pos_city") String pos_city, @Field("pos_district") String pos_district, Callback<User> user);

    @FormUrlEncoded
    @POST("")
    void getAlbumData(@Field("token") String token, Callback<MyPhoto> myPhoto);
}
