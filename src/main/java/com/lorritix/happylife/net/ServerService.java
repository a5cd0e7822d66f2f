/*
 * Declares the Retrofit 1 REST API that the app uses to reach its backend, covering city lookup,
 * services, stores, the mall, flea-market listings, breakfast orders, payments, the user account,
 * articles, chat, groups and activities. Retrofit builds the implementation at runtime and maps
 * each method to a relative URL, filling path placeholders, query parameters, form fields or
 * multipart parts from its arguments. Methods that end in a Callback run asynchronously and pass
 * the parsed model to that callback, while getQrcode, getGroupBaseInfo and getUserMessage return
 * their result directly and block the calling thread. Several endpoints share one URL and differ
 * only in HTTP method or fields, such as user_config/index.shtml for each profile edit and
 * user_cart/index.shtml for listing or deleting with del.
 */
package com.lorritix.happylife.net;

import com.lorritix.happylife.IM.AddFriends;
import com.lorritix.happylife.IM.Blacklist;
import com.lorritix.happylife.IM.GroupProfileActivity;
import com.lorritix.happylife.IM.MyFriends;
import com.lorritix.happylife.IM.MyGroups;
import com.lorritix.happylife.IM.MyNeighbor;
import com.lorritix.happylife.IM.UserProfileActivity;
import com.lorritix.happylife.IM.provider.GroupInfoProvider;
import com.lorritix.happylife.IM.provider.UserInfoProvider;
import com.lorritix.happylife.account.app.AddressDateModel;
import com.lorritix.happylife.account.app.ChangeCommunity;
import com.lorritix.happylife.account.app.SelectCommunity;
import com.lorritix.happylife.account.app.SettingActivity;
import com.lorritix.happylife.account.coupon.CouponListModel;
import com.lorritix.happylife.account.view.app.AccountActivity;
import com.lorritix.happylife.activity.ActivityDetail;
import com.lorritix.happylife.activity.ActivityList;
import com.lorritix.happylife.activity.MyActivity;
import com.lorritix.happylife.appointment.AppointmentMainManModel;
import com.lorritix.happylife.appointment.AppointmentMainProjectModel;
import com.lorritix.happylife.appointment.GoodsAndServiceDetail;
import com.lorritix.happylife.appointment.MyAppoItemDetail;
import com.lorritix.happylife.appointment.MyAppoModel;
import com.lorritix.happylife.appointment.ServiceTypeModel;
import com.lorritix.happylife.breakfast.MyBreakfastOrder;
import com.lorritix.happylife.breakfast.SelectDistrict;
import com.lorritix.happylife.cityhelper.HelpItemDetail;
import com.lorritix.happylife.cityhelper.MyXuqiuList;
import com.lorritix.happylife.cityhelper.QiangdanModel;
import com.lorritix.happylife.favorite.MyFavoriteActivity;
import com.lorritix.happylife.flea.FleaCateModel;
import com.lorritix.happylife.flea.FleaDetailModel;
import com.lorritix.happylife.flea.FleaMainModel;
import com.lorritix.happylife.flea.MyFleaModel;
import com.lorritix.happylife.happycircle.Model;
import com.lorritix.happylife.happymall.MyShoppingCart;
import com.lorritix.happylife.happymall.model.CateListModel;
import com.lorritix.happylife.happymall.model.MainModel;
import com.lorritix.happylife.happymall.model.MyOrderListModel;
import com.lorritix.happylife.happymall.model.SearchModel;
import com.lorritix.happylife.happymall.model.ShopDetailModel;
import com.lorritix.happylife.happyserver.MoreServiceSel;
import com.lorritix.happylife.happyserver.SelectCity;
import com.lorritix.happylife.happyserver.ServeFragment;
import com.lorritix.happylife.happyserver.ShenQingRuZhu;
import com.lorritix.happylife.happyserver.ShopAroundModel;
import com.lorritix.happylife.neighbor.NeighborListModel;
import com.lorritix.happylife.net.model.Address;
import com.lorritix.happylife.net.model.BreakfastList;
import com.lorritix.happylife.net.model.CItyName2Id;
import com.lorritix.happylife.net.model.Order;
import com.lorritix.happylife.net.model.UploadPicture;
import com.lorritix.happylife.pay.BreakfastPayModel;
import com.lorritix.happylife.pay.OrderForPay;
import com.lorritix.happylife.pay.OrderPayStatus;
import com.lorritix.happylife.pay.PayMall;
import com.lorritix.happylife.pay.PayService;
import com.lorritix.happylife.periphery.PeripheryItemActivity;
import com.lorritix.happylife.periphery.PeripheryMain;
import com.lorritix.happylife.store.ui.GoodsOrder;
import com.lorritix.happylife.store.ui.MyGoods;
import com.lorritix.happylife.store.ui.MyService;
import com.lorritix.happylife.store.ui.ServiceOrder;
import com.lorritix.happylife.store.ui.StoreCoupon;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * NetService
 */
public interface ServerService {

    /**
     * @param username 账号
     * @param type     类型
     */
    @FormUrlEncoded
    @POST("/appapi/user/forget")
    void forgetPassword(@Field("username") String username, @Field("type") String type,
                        @Field("password") String password, @Field("confirmpassword") String confirmpassword,
                        @Field("verify") String verify, Callback<BaseModel> model);


    /**
     * @param cityName 所选城市名
     * @return 返回城市id
     */
    @GET("/appapi/city/cityNameToCityId/cityName/{cityName}")
    void getCityId(@Path("cityName") String cityName, Callback<CItyName2Id> model);

    /**
     * @return 分享二维码图片
     */
    @GET("/appapi/createq/appapi/chatr/id/{id}/type/{type}.shtml")
    TypedFile getQrcode(@Path("id") int id, @Path("type") String type);


    /**
     * @return cityList
     */
    @GET("/appapi/city/index.shtml")
    void getCityList(Callback<ServeFragment.ServerFragmentModel> model);

    /**
     * @return 选择城市----cityList(带参数)
     */
    @GET("/appapi/city/index.shtml")
    void getCityLists(Callback<SelectCity.CityListModel> model);


    //通过关键字查询城市

    @GET("/appapi/city/search/keyword/{keyword}.shtml")
    void searchCity(@Path("keyword") String keyword, Callback<SelectCity.SearchModel> model);


    /**
     * @return 获取服务页数据
     */
    @GET("/appapi/service/index/token/{token}/cityId/{id}.shtml")
    void getServerTopDate(@Path("token") String token, @Path("id") String id, Callback<ServeFragment.ServerFragmentModel> model);

    // 新版（传参没有了url）
    @GET("/appapi/service/index.shtml")
    void getServerTopDateV2(@Query("token") String token, @Query("cityId") String id, Callback<ServeFragment.ServerFragmentModel> model);



    /**
     * @return 获取服务项目列表
     */
    @GET("/appapi/service/category/page/{path1}/token/{token}/cityId/{path2}/cateId/{path3}/lng/{path4}/lat/{path5}/sort/{time_asc}/distance/{district}.shtml")
    void getAppointmentListProject(@Path("token") String token , @Path("path1") int page, @Path("path2") String cityId, @Path("path3") int cateId, @Path("path4") String lng, @Path("path5") String lat,@Path("time_asc") String time,   @Path("district") String district,Callback<AppointmentMainProjectModel> model);

    /**
     * Loads a page of the service shops for a category. Unlike getAppointmentListProject, sort and
     * district travel as query parameters rather than path segments, cateId is a String, and page
     * comes after cateId in the argument list. Retrofit matches path placeholders by name, not by
     * position. For example, token "t", cityId "5", cateId "2", page 1, lng "113.7", lat "23.0",
     * time "x" and district "0" give
     * /appapi/service/shop/token/t/cityId/5/cateId/2/page/1/lng/113.7/lat/23.0.shtml?time_asc=x&district=0.
     * A null time or district leaves that query pair out, but a null path argument makes Retrofit
     * reject the call.
     */
    @GET("/appapi/service/shop/token/{token}/cityId/{path1}/cateId/{path2}/page/{page}/lng/{path4}/lat/{path5}.shtml")
    void getAppointmentListMan(@Path("token") String token , @Path("path1") String cityId, @Path("path2") String cateId, @Path("page") int page,@Path("path4") String lng, @Path("path5") String lat,@Query("time_asc") String time,   @Query("district") String district,Callback<AppointmentMainManModel> model);

    /**
     * @return 广场
     * */
    @GET("/appapi/Periphery")
    void getPeriphery(Callback<PeripheryMain.PeripheryModel> model);

    /**
     * @return 广场分类列表
     * */
    @FormUrlEncoded
    @POST("/appapi/Periphery/category.shtml")
    void getPeripheryCates(@Field("token") String token, @Field("page") int page,@Field("cityId") String cityId,@Field("cateId") int cateId,@Field("lng") String lng,@Field("lat") String lat,  @Query("xiaoqu_id") String xiaoqu_id,  Callback<PeripheryItemActivity.PeripheryItemListModel> model);



    /**
     * @return 抢单列表
     * */

    @GET("/appapi/user_rushorders/index/token/{token1}/id/28/count/5/lng/{lng1}/lat/{lat1}/page/{pages}.shtml")
    void getQiangdanList(@Path("token1") String token,@Path("lng1") String lng,@Path("lat1") String lat,@Path("pages") int page,Callback<QiangdanModel> model);

    // 抢单详情
    @GET("/appapi/user_rushorders/help/token/{token}/id/{id}/lng/{lng}/lat/{lat}.shtml")
    void cityHelpDetail(@Path("token") String token, @Path("id") int id, @Path("lng") String lng, @Path("lat") String lat,
                        Callback<HelpItemDetail.CityHelpDetail> model);

    // 申请帮忙
    @FormUrlEncoded
    @POST("/appapi/user_rushorders/help/id/{id}")
    void applyHelp(@Field("token") String token, @Path("id") int id, @Field("name") String name, @Field("mobile") String mobile,
                   @Field("desc") String desc, @Field("nid") int nid, Callback<BaseModel> model);

    // 取消帮忙
    @FormUrlEncoded
    @POST("/appapi/user_rushorders/cancelhelp.shtml")
    void cancelCityHelp(@Field("token") String token, @Field("id") int id, Callback<BaseModel> model);

    // 选定帮忙的人
    @FormUrlEncoded
    @POST("/appapi/user_rushorders/pleaseto.shtml")
    void cityHelpThrought(@Field("token") String token, @Field("nid") int nid, @Field("id") int id, Callback<BaseModel> model);




    /**
     * @return 周边商家
     */
    @FormUrlEncoded
    @POST("/appapi/store/index.shtml")
    void getShopAround(@Field("token") String token, @Field("cityId") String cityId, @Field("cateId") String cateId, @Field("lng") String lng, @Field("lat") String lat,@Field("sort")String sort,@Field("page")int page, Callback<ShopAroundModel> model);
    /**
     * Posts to the same store/index.shtml endpoint as getShopAround, but adds a district form
     * field and parses the reply into TaobaoListModel, which is referenced by its full package
     * name because it is not imported. Form fields go into the body in parameter order, with the
     * int page always sent because a primitive cannot be null. When district is null, Retrofit
     * skips that field, so the request body matches getShopAround's field set and only the
     * response model differs.
     */
    @FormUrlEncoded
    @POST("/appapi/store/index.shtml")
    void getTaobaoList(@Field("token") String token, @Field("cityId") String cityId, @Field("cateId") String cateId, @Field("lng") String lng, @Field("lat") String lat, @Field("sort") String sort, @Field("district") String district, @Field("page") int page, Callback<com.lorritix.happylife.citytaobao.TaobaoListModel> model);


    /**
     * @return 店铺详情
     */
    @GET("/appapi/store/detail/item/{id}.shtml")
    void getStoreDetail(@Path("id") int id, Callback<ShopDetailModel> model);



    //商家订单列表
    @FormUrlEncoded
    @POST("/appapi/shop_order/index/token/{token}.shtml")
    void getShopOrderList(@Path("token") String token, @Field("page") int page,@Field("tab") String tab, Callback<Order> model);





    // 获取我的页面信息
    @GET("/appapi/user_config/index/token/{token1}.shtml")
    void myAccount(@Path("token1") String token, Callback<AccountActivity.AccountModel> model);

    // 我的活动
    @GET("/appapi/user_activity/index/token/{token}/tab/{tab}/page/{page}.shtml")
    void getMyActivity(@Path("token") String token, @Path("tab") String tab, @Path("page") int page, Callback<MyActivity.MyActivityModel> model);

    // 优惠券
    @FormUrlEncoded
    @POST("/appapi/user_coupon/index.shtml")
    void getMyCoupon(@Field("token") String token, @Field("tab") String type, @Field("page") int page, Callback<CouponListModel> model);


    // 编辑我的资料
    @FormUrlEncoded
    @POST("/appapi/user_config/index.shtml")
    void eidtMyAccount(@Field("token") String token, @Field("nickname") String nickname, @Field("sex") int sex, @Field("province") String province, @Field("city") String city,
                       @Field("district") String district, @Field("hometown_province") String hometown_province, @Field("hometown_city") String hometown_city,
                       @Field("hometown_district") String hometown_district, @Field("signature") String signature, @Field("profile_group_id") int profile_group_id,
                       @Field("expand_8") String expand_8, Callback<BaseModel> model);

    //修改昵称
    @FormUrlEncoded
    @POST("/appapi/user_config/index.shtml")
    void changeNickName(@Field("token") String token, @Field("nickname") String nickname, Callback<BaseModel> model);
    //修改性别
    @FormUrlEncoded
    @POST("/appapi/user_config/index.shtml")
    void changeSex(@Field("token") String token, @Field("sex") int sex, Callback<BaseModel> model);
    //修改签名
    @FormUrlEncoded
    @POST("/appapi/user_config/index.shtml")
    void changeSignature(@Field("token") String token, @Field("signature") String signature, Callback<BaseModel> model);
    //修改地区
    @FormUrlEncoded
    @POST("/appapi/user_config/index.shtml")
    void changeDistrict(@Field("token") String token, @Field("province") String province,
                        @Field("city") String city, @Field("district") String district, Callback<BaseModel> model);
    //修改行业
    @FormUrlEncoded
    @POST("/appapi/user_config/index.shtml")
    void changeJob(@Field("token") String token, @Field("expand_8") String expand_8, @Field("profile_group_id") int profile_group_id, Callback<BaseModel> model);
    //修改小区
    @FormUrlEncoded
    @POST("/appapi/user_config/index.shtml")
    void changeCommunity(@Field("token") String token, @Field("xiaoqu_id") String xiaoqu_id, Callback<BaseModel> model);

    /**
     * @return 修改密码
     * */
    @FormUrlEncoded
    @POST("/appapi/user_config/repass")
    void changePassword(@Field("token") String token,@Field("old_password") String old_password,@Field("new_password") String new_password ,Callback<BaseModel> model);


    //小区列表
    @GET("/appapi/user_config/changeXiaoqu/token/{token}/page/{page}/lng/{lng}/lat/{lat}.shtml")
    void getXiaoquList(@Path("token") String token,@Path("page") int page,@Path("lng") String lng,@Path("lat") String lat, Callback<ChangeCommunity.XiaoquList> model);
    //绑定小区
    @FormUrlEncoded
    @POST("/appapi/user_config/changeXiaoqu/token/{token}.shtml")
    void bindXiaoqu(@Path("token") String token,@Field("token") String utoken,@Field("xiaoqu_id")int xiaoqu_id,Callback<BaseModel> model);
    //搜索小区
    @GET("/appapi/breakfast/search/lng/{lng}/lat/{lat}/keyword/{keyword}")
    void searchxiaoqu(@Path("lng") String lng, @Path("lat") String lat, @Path("keyword") String keyword, @Query("page") int page,
                      @Query("cityId") String cityId, @Query("district") String district, Callback<SelectCommunity.SelXiaoquList> model);

    /**
     * @return 我的商城订单
     */
    @FormUrlEncoded
    @POST("/appapi/user_order/index")
    void getMyOrderList(@Field("token") String token, @Field("tab") String tab, @Field("page") int page, Callback<MyOrderListModel> model);

    // 我的收藏
    @GET("/appapi/user_attention/index/token/{token1}/tab/{tabb}/page/{pages}.shtml")
    void getMyFavorite(@Path("token1") String token,@Path("tabb" ) String tabb,@Path("pages") int pages, Callback<MyFavoriteActivity.MYFavoriteModel> model);

    //删除收藏
    @GET("/appapi/user_attention/index/token/{token1}/del/{id}.shtml")
    void deleteFavorite(@Path("token1") String token,@Path("id" ) int id, Callback<BaseModel> model);

    //关注

    @GET("/appapi/user_attention/add/token/{token}/id/{id}/type/{type}.shtml")
    void addAttention(@Path("token") String token,@Path("id" ) int id,@Path("type") String type ,Callback<BaseModel> model);


    //活跃列表
    @GET("/appapi/friend_article/index/token/{token}/cityId/{cityId}/tab/{tab}/page/{page}.shtml")
    void frendsCircle(@Path("token") String token, @Path("cityId") String cityId, @Path("tab") String tab, @Path("page") int page, Callback<Model> model);
    //点赞或者踩
    @GET("/appapi/user_article/activity/token/{token}/aid/{aid}/type/{type}.shtml")
    void zanOrCai(@Path("token") String token, @Path("aid") int aid, @Path("type") String type, Callback<BaseModel> model);

    //公告点赞或者踩
    @GET("/appapi/Announcement/activity/token/{token}/aid/{aid}/type/{type}.shtml")
    void zanOrCaiAnno(@Path("token") String token, @Path("aid") int aid, @Path("type") String type, Callback<BaseModel> model);

    //社区公告列表
    @GET("/appapi/Announcement/index/page/{page}/token/{token}/cityId/{cityId}/tab/community.shtml")
    void announcement(@Path("token") String token, @Path("cityId") String cityId, @Path("page") int page, Callback<Model> model);


    //城市公告列表
    @GET("/appapi/Announcement/index/page/{page}/token/{token}/cityId/{cityId}/tab/city.shtml")
    void announcementcity(@Path("token") String token, @Path("cityId") String cityId, @Path("page") int page, Callback<Model> model);


    //评论
    @FormUrlEncoded
    @POST("/appapi/user_article/comment/token/{token}/aid/{aid}.shtml")
    void comment(@Path("token") String token, @Path("aid") int aid, @Field("content") String content, Callback<BaseModel> model);

    //公告评论
    @FormUrlEncoded
    @POST("/appapi/Announcement/comment/token/{token}/aid/{aid}.shtml")
    void commentAnno(@Path("token") String token, @Path("aid") int aid, @Field("content") String content, Callback<BaseModel> model);

    //我的需求列表
    @FormUrlEncoded
    @POST("/appapi/user_demand/index.shtml")
    void getMyXuqiuList(@Field("token") String token,@Field("tab") String tab, @Field("page") int page, Callback<MyXuqiuList.MyXuqiuModel> model);

    //删除需求
    @FormUrlEncoded
    @POST("/appapi/user_demand/index.shtml")
    void deleteXuqiu(@Field("token") String token,@Field("del") int del,Callback<BaseModel> model);

    //完成需求
    @GET("/appapi/user_demand/added/token/{token1}/id/{id1}.shtml")
    void completeXuqiu(@Path("token1") String token, @Path("id1") int id, Callback<BaseModel> model);
    //发布需求
    @FormUrlEncoded
    @POST("/appapi/user_demand/add/token/{token1}.shtml")
    void sendAppo(@Path("token1") String token,@Field("token") String token2, @Field("title") String title, @Field("cid") String cid, @Field("province") String province,
                  @Field("city") String city, @Field("district") String district, @Field("price") String price, @Field("need_start_time") String need_start_time,
                  @Field("need_end_time") String need_end_time, @Field("addr") String addr, @Field("mobile") String mobile, @Field("num_people") String num_people,
                  @Field("lng") String lng,@Field("lat") String lat, @Field("content") String content, Callback<BaseModel> model);

    //发布需求的服务分类
    @GET("/appapi/user_demand/add/token/{token1}.shtml")
    void sendAppo_servertypes(@Path("token1") String token, Callback<ServiceTypeModel> model);

    //编辑需求（带id 参数）
    @FormUrlEncoded
    @POST("/appapi/user_demand/add.shtml")
    void editMyXuqiu(@Field("token") String token,@Field("id") int id,@Field("title") String title,@Field("price") String price,@Field("need_start_time") String need_start_time,
                     @Field("need_end_time") String need_end_time,@Field("addr") String addr,@Field("lng") String lng,@Field("lat") String lat,Callback<BaseModel> model);

    //查看我的文章列表
    @GET("/appapi/user_article/index/token/{token}/page/{page}.shtml")
    void myArticel(@Path("token") String token, @Path("page") int page, Callback<Model> model);

    //发布文章
    @FormUrlEncoded
    @POST("/appapi/user_article/add/token/{token}/cityId/{cityId}.shtml")
    void addArticel(@Path("token") String token,@Path("cityId") String cityId, @Field("title") String title, @Field("content") String content,
                    @Field("images") String images, @Field("status") int status,Callback<BaseModel> model);

    //上传图片
    @Multipart
    @POST("/appapi/file/uploadPicture/token/{token}.shtml")
    void uploadPicture(@Path("token") String token, @Part("images")TypedFile file, Callback<UploadPicture> model);


    //上传头像
    @Multipart
    @POST("/appapi/file/uploadAvatar/token/{token1}.shtml")
    void uploadAvatar(@Path("token1") String token, @Part("avatar") TypedFile file,Callback<BaseModel> model);

    /**
     * @return 附近邻居列表
     */
    @FormUrlEncoded
    @POST("/appapi/chat/index.shtml")
    void getMyNeighbors(@Field("token") String token,@Field("lng") String lng, @Field("lat") String lat
            , @Field("page") int pages, @Field("cityId") String cityId, Callback<NeighborListModel> model);

    /**
     * @return 商品/服务详情
     */

    @FormUrlEncoded
    @POST("/appapi/{category}/item.shtml")
    void getSomeDetail(@Path("category") String category, @Field("cityId") String cityId, @Field("id") int id, @Field("lng") String lng,
                    @Field("lat") String lat, Callback<GoodsAndServiceDetail.SomeModel> model);


    /**
     * @return 获取区县数据
     */
    @GET("/appapi/city/getdistrict/id/{id1}.shtml")
    void getAddressDate(@Path("id1") String id, Callback<AddressDateModel> model);

    /**
     * @return 我的预约列表
     */
    @FormUrlEncoded
    @POST("/appapi/user_reservation/index.shtml")
    void getMyAppointment(@Field("token") String token, @Field("tab") String tab, @Field("page") int page, Callback<MyAppoModel> model);

    //获取我的早餐列表
    @FormUrlEncoded
    @POST("/appapi/user_breakfast/index.shtml")
    void getMyBreakfastList(@Field("token") String token,@Field("tab") String type, @Field("page") int page, Callback<MyBreakfastOrder> model);

    //取消订早餐
    @FormUrlEncoded
    @POST("/appapi/user_breakfast/index.shtml")
    void removeBreakfastOrder(@Field("token") String token,@Field("del") int id, Callback<BaseModel> model);


    //获取地址
    @FormUrlEncoded
    @POST("/appapi/user_addr/index/token/YOUR_TOKEN.shtml")
    void getMyAddress(@Field("token") String token, Callback<Address> model);

    //删除订单
    @GET("/appapi/user_order/index/token/{token}/del/{id}.shtml")
    void cancleOrder(@Path("token") String token, @Path("id") int id, Callback<BaseModel> model);


    //删除地址
    @FormUrlEncoded
    @POST("/appapi/user_addr/index/token/YOUR_TOKEN/del/1.shtml")
    void deleteMyAddress(@Field("token") String token, @Field("del") int id, Callback<BaseModel> model);

    /*添加地址*/
    @FormUrlEncoded
    @POST("/appapi/user_addr/add/token/{token1}.shtml")
    void addMyAddress(@Path("token1") String token, @Field("token") String token1, @Field("name") String name, @Field("mobile") String mobile,
                      @Field("addr") String adr, @Field("default") boolean isDefault, @Field("province") String province,
                      @Field("city") String city, @Field("district") String district, Callback<BaseModel> model);

    /**
     * @return 编辑地址
     */
    @FormUrlEncoded
    @POST("/appapi/user_addr/add/token/YOUR_TOKEN.shtml")
    void editMyAddress(@Field("token") String token, @Field("id") int id, @Field("name") String name, @Field("mobile") String mobile
            , @Field("addr") String adr, @Field("default") boolean isDefault, @Field("province") String province,
            @Field("city") String city, @Field("district") String district, Callback<BaseModel> model);

    /**
     * @return 预约服务下单
     */
    @GET("/appapi/user_reservation/add/token/{token1}/id/{id30}/count/{count1}.shtml")
    void orderService(@Path("token1") String token, @Path("id30") int id, @Path("count1") int count, Callback<BaseModel> model);


    /**
     *  submit goods order
     * @param token  token
     * @param addr  id
     * @param score5  pay type
     * @param use_coupon_id  id
     * @param bank           no
     */
    @FormUrlEncoded
    @POST("/appapi/user_order/changepay.shtml")
    void payMall(@Field("token") String token, @Field("orderId") int cid,@Field("addr")  int addr,@Field("score5")  String score5,@Field("use_coupon_id")  int use_coupon_id ,
                 @Field("bank") int bank, Callback<BaseModel> model);

    // 提交服务订单
    @FormUrlEncoded
    @POST("/appapi/user_reservation/confirmorder.shtml")
    void payService(@Field("token") String token, @Field("orderId") int orderId, @Field("addr") int addr,
                    @Field("service_time") String service_time, @Field("score5") String score5, @Field("use_coupon_id") int use_coupon_id,
                    @Field("bank") String bank, Callback<BaseModel> model);

    /**
     * @return 定服务取消订单
     */
    @GET("/appapi/user_reservation/index/token/{token1}/cancel/{id}.shtml")
    void cancelMyAppo(@Path("token1") String token, @Path("id") int id, Callback<BaseModel> model);

    // 删除预约订单
    @GET("/appapi/user_reservation/index/token/{token1}/del/{id}.shtml")
    void deleteMyAppo(@Path("token1") String token, @Path("id") int id, Callback<BaseModel> model);

    /**
     * @return 获取购物车商品
     */
    @FormUrlEncoded
    @POST("/appapi/user_cart/index.shtml")
    void getMyShoppingCart(@Field("token") String token, @Field("page") int page, Callback<MyShoppingCart.MyShoppingCartModel> model);

    // 删除购物车商品
    @FormUrlEncoded
    @POST("/appapi/user_cart/index.shtml")
    void deleteShopCart(@Field("token") String token, @Field("del") int del, Callback<BaseModel> model);

    //添加购物车
    @FormUrlEncoded
    @POST("/appapi/user_order/addcart.shtml")
    void addShopCart(@Field("token") String token,@Field("count") String count, @Field("goods_id") int goods_id, @Field("num") int num, Callback<BaseModel> model);

    /**
     * @return 我的服务订单
     */
    @GET("/appapi/shop_reservation/index/token/{token}/tab/{tab}/page/{page}.shtml")
    void getStoreServiceOrder(@Path("token") String token, @Path("tab") String tab,@Path("page") int page, Callback<ServiceOrder.ServiceOrderModel> model);

    /**
     * @return 我的服务管理
     */
    @GET("/appapi/shop_service/index/token/{token}/page/{page}/tab/{tab}.shtml")
    void getStoreService(@Path("token") String token ,@Path("page") int page,@Path("tab") String tab, Callback<MyService.ServiceManagerModel> model);


    /**
     * @return 我的商品管理
     */
    @GET("/appapi/shop_goods/index/token/{token}/tab/{tab}/page/{page}.shtml")
    void getStoreGoods(@Path("token") String token, @Path("tab") String tab,@Path("page") int page, Callback<MyGoods.MyGoodsModel> model);

    /**
     * @return 我的商品订单
     */
    @GET("/appapi/shop_order/index/token/{token}/page/{page}/tab/{tab}.shtml")
    void getStoreGoodsOrder(@Path("token") String token , @Path("tab") String tab, @Path("page") int page, Callback<GoodsOrder.GoodsOrderModel> model);

    /**
     * @return 我的商城中的优惠券
     */
    @GET("/appapi/shop_coupon/index/token/{token}.shtml")
    void getStoreCoupon(@Path("token") String token, Callback<StoreCoupon.StoreCouponModel> model);

    /**
     * @return 服务上下架
     */
    @GET("/appapi/shop_service/added/id/{id}/type/{type}/token/{token}.shtml")
    void setServiceStatus(@Path("token") String token ,@Path("type") String type,@Path("id") int id , Callback<BaseModel> model);

    /**
     * @return 商铺查询结果
     */
    @GET("/appapi/search.shtml")
    void searchMall(@Query("keyword") String keyword, @Query("mod") String mod, @Query("cate") String cate,
                    @Query("district") String district, Callback<SearchModel> model);


    /**
     * @return 商铺首页（商铺）
     */
    @GET("/appapi/mall/index/cityId/{cityId}/lng/{lng}/lat/{lat}.shtml")
    void getMallMain(@Path("cityId") String cityId, @Path("lng") String lng, @Path("lat") String lat, Callback<MainModel> model);


    /**
     * @return 商铺列表; district: 地区id, "0" 表示全部
     */
    @GET("/appapi/mall/category/cityId/{cityId}/id/{id}/sort/{sort}/page/{page}.shtml")
    void getMallList(@Path("cityId") String cityId, @Path("id") int cateId, @Path("page") int page, @Path("sort") String sort, @Query("district") String district, Callback<CateListModel> model);

    /**
     * @return 闲置详情
     * */
    @FormUrlEncoded
    @POST("/appapi/flea/item.shtml")
    void getFleaCateDetail(@Field("cityId") String cityId, @Field("id") int id, Callback<FleaDetailModel> model);

    // 闲置分类列表
    @FormUrlEncoded
    @POST("/appapi/flea/category.shtml")
    void getFleaDetail(@Field("cityId") String cityId, @Field("cateId") int cateId, @Field("page") int page,@Field("sort") String sort,@Field("district") String district, Callback<FleaCateModel> model);

    /**
     * @return 商铺首页（跳蚤市场）
     */
    @GET("/appapi/flea.shtml")
    void getFleaList(Callback<FleaMainModel> model);

    // 我的闲置
    @FormUrlEncoded
    @POST("/appapi/user_flea/index.shtml")
    void myFlea(@Field("token") String token, @Field("tab") String tab, @Field("page") int page, Callback<MyFleaModel> model);

    // 发布闲置
    @FormUrlEncoded
    @POST("/appapi/user_flea/add/cateId/{cateId}")
    void addFlea(@Field("token") String token, @Path("cateId") String cateId, @Field("cid") String cid,
                 @Field("title") String title, @Field("content") String content, @Field("ads") String ads, @Field("price") String price,
                 @Field("new") String isNew, @Field("buy_time") String buy_time, @Field("images") int images,
                 @Field("province") String province, @Field("city") String city, @Field("district") String district,
                 @Field("mobile") String mobile, @Field("lng") String lng, @Field("lat") String lat, @Field("addr") String addr,
                 @Field("fullname") String fullname, Callback<BaseModel> model);

    // 我的服务导航
    @GET("/appapi/user_config/setnav/token/{token1}.shtml")
    void mysetnav(@Path("token1") String token, Callback<MoreServiceSel.ListModel> model);

    // 添加服务导航
    @FormUrlEncoded
    @POST("/appapi/user_config/setnav.shtml")
    void mysetnavAdd(@Field("token") String token, @Field("id") int id, Callback<BaseModel> model);

    // 删除服务导航
    @GET("/appapi/user_config/setnav/token/{token1}/del/{lid}.shtml")
    void mysetnavDel(@Path("token1") String token, @Path("lid") String lid, Callback<BaseModel> model);

    // 申请入驻的分类
    @FormUrlEncoded
    @POST("/appapi/cooperation/getcategory.shtml")
    void getcategory(@Field("type") String type, Callback<ShenQingRuZhu.RuZhuCategoryModel> model);

    // 加盟申请
    @FormUrlEncoded
    @POST("/appapi/cooperation/affiliate.shtml")
    void sendAffiliate(@Field("name") String name, @Field("type") int type, @Field("category") String category,
                       @Field("mobile") String mobile, @Field("province") String province, @Field("city") String city,
                       @Field("district") String district, @Field("addr") String addr, Callback<BaseModel> model);

    // 入驻申请
    @FormUrlEncoded
    @POST("/appapi/cooperation/settled.shtml")
    void sendSettled(@Field("name") String name, @Field("type") String type, @Field("category") String category,
                     @Field("mobile") String mobile, @Field("province") String province, @Field("city") String city,
                     @Field("district") String district, @Field("addr") String addr, Callback<BaseModel> model);

    /**
     * Fetches the breakfast menu or order data for the signed-in user through a GET whose token
     * and nextweek arguments become a query string, for example
     * /appapi/breakfast/index?token=t&nextweek=1. The int nextweek is always present in the query,
     * while a null token drops the token pair. This path has no .shtml suffix and is the same one
     * that orderBreakfast posts to, so here the HTTP method alone separates reading from
     * submitting.
     */
    @GET("/appapi/breakfast/index")
    void getBreakfastList(@Query("token") String token, @Query("nextweek") int nextweek, Callback<BreakfastList> model);

    /**
     * Reads the list of breakfast delivery districts near a location. The argument order (token,
     * cityId, lng, lat) differs from the URL order (cityId, lng, lat, token), which works because
     * placeholders are bound by name. Each value is URL-encoded into its segment, so token "t",
     * cityId "5", lng "113.7" and lat "23.0" give
     * /appapi/breakfast/setoffice/cityId/5/lng/113.7/lat/23.0/token/t.shtml. setBreakfastDistrict
     * posts back to the same setoffice resource to save a choice.
     */
    @GET("/appapi/breakfast/setoffice/cityId/{cityId}/lng/{lng}/lat/{lat}/token/{token}.shtml")
    void getBreakfastDistrict(@Path("token") String token, @Path("cityId") String cityId,
                              @Path("lng") String lng, @Path("lat") String lat,
                              Callback<SelectDistrict.SelectDistrictModel> model);

    /**
     * Saves the user's breakfast district with a form POST to the setoffice resource that
     * getBreakfastDistrict reads with GET. Here the token is a form field in the body rather than
     * a path segment, and item is sent unchanged as a single string field. A null item is skipped
     * by form encoding, so the server would then receive only the token. The reply is the generic
     * BaseModel, which the caller inspects to decide whether the save succeeded.
     */
    @FormUrlEncoded
    @POST("/appapi/breakfast/setoffice.shtml")
    void setBreakfastDistrict(@Field("token") String token, @Field("item") String item, Callback<BaseModel> model);

    /**
     * Places a breakfast order with a POST to the same breakfast/index path that getBreakfastList
     * reads with GET. nextweek and mention are ints, so they always appear in the body, for
     * example nextweek=0 and mention=1, while a null week string is left out. The result comes
     * back as the generic BaseModel, so any order data needed for payment has to be loaded through
     * another call such as getBreakfastPayMessage.
     */
    @FormUrlEncoded
    @POST("/appapi/breakfast/index")
    void orderBreakfast(@Field("token") String token, @Field("nextweek") int nextweek, @Field("week") String week,
                        @Field("mention") int mention, Callback<BaseModel> model);

    /**
     * Submits the breakfast payment choice by posting to user_breakfast/confirmorder.shtml, the
     * base of the path that getBreakfastPayMessage reads. It uses the same field names as payMall
     * and payService (orderId, addr, score5, use_coupon_id, bank), but orderId is a String here
     * rather than an int, and bank is a String as in payService. The ints addr and couponId are
     * always sent, so 0 goes out as "0", while a null score5 or bank is omitted from the form
     * body.
     */
    @FormUrlEncoded
    @POST("/appapi/user_breakfast/confirmorder.shtml")
    void payBreakfast(@Field("token") String token, @Field("orderId") String id, @Field("addr") int addr,
                      @Field("score5") String score5,
                      @Field("use_coupon_id") int couponId, @Field("bank") String bank,
                      Callback<BaseModel> model);

    /**
     * Loads the data for the breakfast payment page by putting the order id and token into path
     * segments under user_breakfast/confirmorder, mirroring the POST that payBreakfast sends to
     * the same resource. orderId is a String to match payBreakfast. For example, orderId "42" with
     * token "t" gives /appapi/user_breakfast/confirmorder/orderId/42/token/t.shtml. A null
     * argument here is rejected by Retrofit, because path parameters cannot be null.
     */
    @GET("/appapi/user_breakfast/confirmorder/orderId/{orderId}/token/{token}.shtml")
    void getBreakfastPayMessage(@Path("orderId") String orderId, @Path("token") String token,
                                Callback<BreakfastPayModel> model);

    /**
     * Loads the payment details for a mall order from the user_order/changepay resource that
     * payMall posts to. Unlike the breakfast variant, orderId is an int, and Retrofit converts it
     * to text for the path, so orderId 42 with token "t" becomes
     * /appapi/user_order/changepay/orderId/42/token/t.shtml. The reply is parsed into
     * PayMall.PayMallModel and handed to the callback asynchronously.
     */
    @GET("/appapi/user_order/changepay/orderId/{orderId}/token/{token}.shtml")
    void getMallPayMessage(@Path("orderId") int orderId, @Path("token") String token,
                           Callback<PayMall.PayMallModel> model);

    /**
     * Loads the payment details for a service reservation, following the same GET pattern as
     * getMallPayMessage but under user_reservation/confirmorder, the resource that payService
     * posts to. The int orderId and the token fill the path segments by name, so orderId 7 with
     * token "t" gives /appapi/user_reservation/confirmorder/orderId/7/token/t.shtml. The result is
     * parsed into PayService.PayServiceModel.
     */
    @GET("/appapi/user_reservation/confirmorder/orderId/{orderId}/token/{token}.shtml")
    void getServicePayMessage(@Path("orderId") int orderId, @Path("token") String token,
                              Callback<PayService.PayServiceModel> model);

    // 我的预约详情
    @FormUrlEncoded
    @POST("/appapi/user_reservation/detail.shtml")
    void getMyAppoDetail(@Field("order_num") String orderNum, @Field("order_id") int orderId, @Field("token") String token, Callback<MyAppoItemDetail> model);

    /**
     * Searches for users by keyword. The endpoint differs from searchGroup only in the fixed
     * type/user segment, so the same token and keyword return a user list here and a group list
     * there, each parsed into its own model. The token is URL-encoded into the path, while the
     * keyword goes in the form body, so spaces or non-ASCII text are form-encoded rather than
     * placed in the URL. A null keyword is dropped from the body.
     */
    @FormUrlEncoded
    @POST("/appapi/chat/search/token/{token}/type/user.shtml")
    void searchUser(@Path("token") String token, @Field("keyword") String keyword, Callback<AddFriends.SearchUserModel> model);

    /**
     * Searches for groups by keyword, matching searchUser except for the fixed type/group path
     * segment and the AddFriends.SearchGroupModel result. Because the type is fixed in the
     * annotation, the caller chooses users or groups by calling one method or the other, not by
     * passing an argument. For example, token "t" posts to
     * /appapi/chat/search/token/t/type/group.shtml with the body keyword=<text>.
     */
    @FormUrlEncoded
    @POST("/appapi/chat/search/token/{token}/type/group.shtml")
    void searchGroup(@Path("token") String token, @Field("keyword") String keyword, Callback<AddFriends.SearchGroupModel> model);

    // 我的好友
    @GET("/appapi/chat/friends/token/{token}.shtml")
    void myFriends(@Path("token") String token, Callback<MyFriends.FriendsModel> model);

    // 删除好友
    @FormUrlEncoded
    @POST("/appapi/Chat/delfriend.shtml")
    void deleteFriend(@Field("token") String token, @Field("friend_uid") int friend_uid, Callback<BaseModel> model);

    // 设置备注
    @FormUrlEncoded
    @POST("/appapi/chat/setRemarksName.shtml")
    void remarks(@Field("uid") int uid, @Field("token") String token, @Field("remark") String remark, Callback<BaseModel> model);

    // 加入黑名单
    @FormUrlEncoded
    @POST("/appapi/chat/addusertoblack.shtml")
    void addBlackList(@Field("token") String token, @Field("friend_uid") int friend_uid, Callback<BaseModel> model);

    // 获得群组头像和昵称
    @GET("/appapi/chat/getGroupAvatarAndNickname/group_id/{id}.shtml")
    GroupInfoProvider.GroupInfoModel getGroupBaseInfo(@Path("id") String id);

    // 获得用户头像和昵称
    @GET("/appapi/chat/getchatfields/uid/{id}.shtml")
    UserInfoProvider.UserInfoModel getUserMessage(@Path("id") String id);

    //好友黑名单列表
    @GET("/appapi/chat/getblacklist/token/{token}/page/{page}.shtml")
    void blacklist(@Path("token") String token, @Path("page") int page, Callback<Blacklist.BlacklistModel> model);
    //移出黑名单
    @FormUrlEncoded
    @POST("/appapi/chat/removeusertoblack.shtml")
    void removeBlacklist(@Field("token") String token, @Field("friend_uid") int id, Callback<BaseModel> model);

    // 添加好友
    @FormUrlEncoded
    @POST("/appapi/chat/addfriend.shtml")
    void addFriend(@Field("token") String token, @Field("friend_uid") int id, Callback<BaseModel> model);

    // 好友确定添加
    @FormUrlEncoded
    @POST("/appapi/Chat/confirmUserToFriend.shtml")
    void confirmAddFriend(@Field("token") String token, @Field("friend_uid") String id, Callback<BaseModel> model);

    // 创建群组
    @FormUrlEncoded
    @POST("/appapi/Chat/creategroup.shtml")
    void createGroup(@Field("token") String token, @Field("name") String name, @Field("intro") String intro,
                     @Field("avatar") int avatar,
                     Callback<BaseModel> model);

    // 我的群组
    @GET("/appapi/chat/groups/token/{token}.shtml")
    void getMyGroups(@Path("token") String token, Callback<MyGroups.MyGroupsModel> model);

    // 我的街坊
    @GET("/appapi/chat/neighbors/token/{token}/lng/{lng}/lat/{lat}/cityId/{cityid}.shtml")
    void myNeighbors(@Path("token") String token, @Path("lng") String lng, @Path("lat") String lat, @Path("cityid") String cityid, Callback<MyNeighbor.MyNeighborModel> model);

    // 获取群组信息
    @GET("/appapi/chat/getgroupinfo/token/{token}/id/{id}.shtml")
    void getGroupInfo(@Path("token") String token, @Path("id") int id, Callback<GroupProfileActivity.GroupInfoModel> model);

    // 设置群备注
    @FormUrlEncoded
    @POST("/appapi/Chat/setGroupRemarksName.shtml")
    void setGroupRemark(@Field("token") String token, @Field("group_id") int id, @Field("remark") String remark, Callback<BaseModel> model);

    // 接受群申请
    @FormUrlEncoded
    @POST("/appapi/Chat/confirmUserToGroup.shtml")
    void confrimAddGroup(@Field("token") String toekn, @Field("group_id") int id, @Field("uid") int uid, Callback<BaseModel> model);

    // 移出群成员
    @FormUrlEncoded
    @POST("/appapi/Chat/groupUserToQuit.shtml")
    void removeMenberFromGroup(@Field("token") String token, @Field("group_id") int id, @Field("uid") int uid, Callback<BaseModel> model);

    // 邀请进群
    @FormUrlEncoded
    @POST("/appapi/Chat/inviteFriendToGroup.shtml")
    void inviteToGroup(@Field("token") String token, @Field("group_id") int id, @Field("uids") String uids, Callback<BaseModel> model);

    // 获取用户信息
    @FormUrlEncoded
    @POST("/appapi/chat/getuserinfo")
    void getUserProfile(@Field("token") String token, @Field("id") int id, Callback<UserProfileActivity.UserProfileActivityModel> model);

    // 加入群组
    @FormUrlEncoded
    @POST("/appapi/Chat/joingroup.shtml")
    void joinGroup(@Field("token") String token, @Field("group_id") int id, Callback<BaseModel> model);

    // 获取群详情(群成员头像)
    @GET("/appapi/chat/getGroupUser/group_id/{id}")
    void getGroupUsers(@Path("id") int id, Callback<GroupProfileActivity.GroupInfoModel> model);

    // 获取活动详情
    @FormUrlEncoded
    @POST("/appapi/activity/detail/item/4/lng/113.765964/lat/23.0206")
    void getActivityDetail(@Field("item") int item, @Field("lng") String lng, @Field("lat") String lat,
                           Callback<ActivityDetail.ActivityDetailModel> model);

    // 删除我的活动
    @GET("/appapi/user_activity/index/token/{token}/del/{del}.shtml")
    void deleteActivity(@Path("token") String token, @Path("del") int id, Callback<BaseModel> model);

    // 上架/下架我的闲置
    @GET("/appapi/user_flea/added/token/{token}/item/{item}/tab/{tab}.shtml")
    void downFlea(@Path("token") String token, @Path("item") int id, @Path("tab") String tab, Callback<BaseModel> model);

    // 发布活动
    @FormUrlEncoded
    @POST("/appapi/user_activity/add/token/{token}.shtml")
    void addActivity(@Path("token") String token, @Field("token") String token1, @Field("id") String id,
                     @Field("title") String title, @Field("sign_start_time") String sign_start_time, @Field("sign_end_time") String sign_end_time,
                     @Field("activity_start_time") String activity_start_time, @Field("activity_end_time") String activity_end_time, @Field("sex") int sex,
                     @Field("num_people") String num_people, @Field("lng") String lng, @Field("lat") String lat,
                     @Field("province") String province, @Field("city") String city, @Field("district") String district,
                     @Field("addr") String addr, @Field("content") String content, @Field("images") String images,
                     Callback<BaseModel> model);

    // 活动报名
    @FormUrlEncoded
    @POST("/appapi/activity/sign/aid/{aid}.shtml")
    void activitySign(@Field("token") String token, @Field("aid") int id, @Path("aid") int aid, @Field("name") String name,
                      @Field("mobile") String mobile, @Field("email") String emain, Callback<BaseModel> model);

    // 活动列表
    @FormUrlEncoded
    @POST("/appapi/activity/index.shtml")
    void getActivityList(@Field("cityId") String cityId, @Field("page") int page, @Field("lng") String lng, @Field("lat") String lat, Callback<ActivityList.ActivityListModel> model);

    // 获取待支付订单数据
    @FormUrlEncoded
    @POST("/appapi/pay/getorderdata.shtml")
    void getOrderForPay(@Field("token") String token, @Field("type") String module, @Field("orderid") int id,
                        @Field("ordernum") String value, Callback<OrderForPay> model);

    // 获取订单支付情况
    @GET("/appapi/pay/getorderstatus/type/{type}/orderid/{orderid}/ordernum/{ordernum}/token/{token}.shtml")
    void getOrderPayStatus(@Path("type") String module, @Path("orderid") int id, @Path("ordernum") String value, @Path("token") String token,
                           Callback<OrderPayStatus> model);

    // 更新版本
    @GET("/appapi/version/index/type/{type}/token/{token}")
    void getUpdateAPK(@Path("type") String androidType, @Path("token") String token,
                      Callback<SettingActivity.UpdateVersionModel> model);

}
