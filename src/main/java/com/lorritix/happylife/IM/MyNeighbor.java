/*
 * Shows the neighbors the server returns for the signed-in user, plus three fixed chat rows for
 * the user's community. onCreate sends one request with the user token, the current location and
 * the city id. A response with code "200" is stored in model and bound to the list through
 * MyAdapter. The chat rows read the Community inside that stored model to pick a conversation
 * target, so they only work after a successful response. The nested classes mirror the JSON
 * response, and tapping a neighbor row opens that neighbor's profile by uid.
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
import com.lorritix.happylife.IM.conversation.ConversationStaticActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.oldfiles.stub.CircleImageView;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.PersonalListItemView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyNeighbor extends BaseActivity {

    @ViewInject(R.id.list)
    private ListView list;

    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;

    @ViewInject(R.id.chat_group)
    private PersonalListItemView chatGroup;
    @ViewInject(R.id.chat_server)
    private PersonalListItemView chatServer;
    @ViewInject(R.id.chat_weiyuan)
    private PersonalListItemView chatWeiyuan;

    /**
     * Set only by a successful "200" response and null until then. The click handler treats null
     * the same as a response without a community.
     */
    private MyNeighborModel model;

    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_my_neighbor);
        ViewUtils.inject(this);
        title.setText("我的邻居");
        // When there is no location fix, both coordinates are sent as empty strings. Otherwise
        // each double is turned into text by concatenation, so a longitude of 116.4 is sent as
        // "116.4". The list has no adapter until the callback runs.
        HappyAdapter.getService().myNeighbors(AppConfig.user.getUser_token(),
                AppConfig.bdLocation == null ? "" : AppConfig.bdLocation.getLongitude()+"",
                AppConfig.bdLocation == null ? "" : AppConfig.bdLocation.getLatitude()+"",AppConfig.cityId,
                new Callback<MyNeighborModel>() {
                    @Override
                    public void success(MyNeighborModel myNeighborModel, Response response) {
                        // Any code other than "200" is ignored without a message. The list then
                        // stays empty and model stays null, so the chat rows keep showing the
                        // not-bound toast.
                        if(myNeighborModel.getCode().equals("200")){
                            model = myNeighborModel;
                            // The adapter keeps a reference to the same response object that model
                            // holds.
                            adapter = new MyAdapter(MyNeighbor.this,myNeighborModel);
                            list.setAdapter(adapter);

                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A network or parse failure is only logged, so the screen stays empty
                        // with no feedback to the user.
                        error.printStackTrace();
                    }
                });
    }

    @OnClick({
            R.id.top_bar_back,
            R.id.chat_group,
            R.id.chat_server,
            R.id.chat_weiyuan
    })
    public void onClick(View view){
        switch (view.getId()){
            case R.id.top_bar_back:finish();break;
            case R.id.chat_group:{
                // Covers three cases with one toast: the request is still pending, it failed or
                // returned a non-"200" code, or the response had no community. Each chat row
                // repeats this guard on its own.
                if(model == null || model.getCommunity() == null){
                    MyToast.showToast(MyNeighbor.this,"您未绑定社区");
                }else {
                    Intent intent = new Intent(MyNeighbor.this, ConversationGroupStaticActivity.class);
                    // The community group chat opens the group conversation screen, the other two
                    // rows ConversationStaticActivity. targetId comes from a different Community
                    // field per row, and the "title" extra sets the header text.
                    intent.putExtra("targetId", model.getCommunity().getChat_group());
                    intent.putExtra("title", "社区群聊");
                    startActivity(intent);
                }
            }break;
            case R.id.chat_server:{
                // Same guard as the group row. Without it, getCommunity() would be dereferenced on
                // a null model.
                if(model == null || model.getCommunity() == null){
                    MyToast.showToast(MyNeighbor.this,"您未绑定社区");
                }else {
                    Intent intent = new Intent(MyNeighbor.this, ConversationStaticActivity.class);
                    intent.putExtra("targetId", model.getCommunity().getProperty_number());
                    intent.putExtra("title", "业务服务");
                    startActivity(intent);
                }
            }break;
            case R.id.chat_weiyuan:{
                // Same guard again. The three branches differ only in the target activity, the
                // Community field used as targetId, and the title.
                if(model == null || model.getCommunity() == null){
                    MyToast.showToast(MyNeighbor.this,"您未绑定社区");
                }else {
                    Intent intent = new Intent(MyNeighbor.this, ConversationStaticActivity.class);
                    intent.putExtra("targetId", model.getCommunity().getOwners_committee());
                    intent.putExtra("title", "业主委员会");
                    startActivity(intent);
                }
            }break;
            default:break;
        }
    }

    /**
     * Response body for the neighbors request. getCode, used in success(), comes from BaseModel.
     * The screen reads community and neighbors from it.
     */
    public class MyNeighborModel extends BaseModel{

        @Expose
        @SerializedName("count")
        private int count;
        @Expose
        @SerializedName("community")
        private Community community;
        @Expose
        @SerializedName("neighbors")
        private List<MyNeighborItem> neighbors;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public Community getCommunity() {
            return community;
        }

        public void setCommunity(Community community) {
            this.community = community;
        }

        public List<MyNeighborItem> getNeighbors() {
            return neighbors;
        }

        public void setNeighbors(List<MyNeighborItem> neighbors) {
            this.neighbors = neighbors;
        }
    }

    /**
     * One neighbor entry. The adapter shows nickname and distance, takes the avatar and signature
     * from userinfo, and uses uid to open the profile.
     */
    private class MyNeighborItem{

        @Expose
        @SerializedName("nickname")
        private String nickname;
        @Expose
        @SerializedName("uid")
        private int uid;
        /**
         * Kept as a string and shown exactly as the server sends it, with no unit or formatting
         * added.
         */
        @Expose
        @SerializedName("distance")
        private String distance;
        @Expose
        @SerializedName("app_lng")
        private String app_lng;
        @Expose
        @SerializedName("app_lat")
        private String app_lat;
        @Expose
        @SerializedName("rong_token")
        private String rong_token;
        /**
         * Read from the JSON key "userInfo". When it is absent, the row keeps the layout's default
         * avatar and signature.
         */
        @Expose
        @SerializedName("userInfo")
        private UserInfo userinfo;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getApp_lng() {
            return app_lng;
        }

        public void setApp_lng(String app_lng) {
            this.app_lng = app_lng;
        }

        public String getApp_lat() {
            return app_lat;
        }

        public void setApp_lat(String app_lat) {
            this.app_lat = app_lat;
        }

        public String getRong_token() {
            return rong_token;
        }

        public void setRong_token(String rong_token) {
            this.rong_token = rong_token;
        }

        public UserInfo getUserinfo() {
            return userinfo;
        }

        public void setUserinfo(UserInfo userInfo) {
            this.userinfo = userInfo;
        }
    }

    /**
     * Nested profile data for a neighbor. Only the signature and the avatar path are displayed.
     */
    private class UserInfo{

        @Expose
        @SerializedName("signature")
        private String signature;
        @Expose
        @SerializedName("score")
        private String score;
        // filled from the server's "avatar128" field
        @Expose
        @SerializedName("avatar128")
        private String avatar64;

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        /**
         * Returns a relative path, which getView appends to AppConfig.BASE_API to form the avatar
         * URL.
         */
        public String getAvatar64() {
            return avatar64;
        }

        public void setAvatar64(String avatar64) {
            this.avatar64 = avatar64;
        }
    }

    /**
     * Community the user is bound to. The three chat identifiers it carries become the targetId
     * extras for the chat rows. The address, coordinates and phone fields are not read on this
     * screen.
     */
    private class Community{

        @Expose
        @SerializedName("xiaoqu_title")
        private String xiaoqu_title;
        @Expose
        @SerializedName("xiaoqu_addr")
        private String xiaoqu_addr;
        @Expose
        @SerializedName("xiaoqu_lng")
        private String xiaoqu_lng;
        @Expose
        @SerializedName("xiaoqu_lat")
        private String xiaoqu_lat;
        @Expose
        @SerializedName("xiaoqu_tel")
        private String xiaoqu_tel;
        @Expose
        @SerializedName("uid")
        private int uid;
        @Expose
        @SerializedName("chat_group")
        private String chat_group;
        @Expose
        @SerializedName("property_number")
        private String property_number;
        @Expose
        @SerializedName("owners_committee")
        private String owners_committee;

        public String getXiaoqu_title() {
            return xiaoqu_title;
        }

        public void setXiaoqu_title(String xiaoqu_title) {
            this.xiaoqu_title = xiaoqu_title;
        }

        public String getXiaoqu_addr() {
            return xiaoqu_addr;
        }

        public void setXiaoqu_addr(String xiaoqu_addr) {
            this.xiaoqu_addr = xiaoqu_addr;
        }

        public String getXiaoqu_lng() {
            return xiaoqu_lng;
        }

        public void setXiaoqu_lng(String xiaoqu_lng) {
            this.xiaoqu_lng = xiaoqu_lng;
        }

        public String getXiaoqu_lat() {
            return xiaoqu_lat;
        }

        public void setXiaoqu_lat(String xiaoqu_lat) {
            this.xiaoqu_lat = xiaoqu_lat;
        }

        public String getXiaoqu_tel() {
            return xiaoqu_tel;
        }

        public void setXiaoqu_tel(String xiaoqu_tel) {
            this.xiaoqu_tel = xiaoqu_tel;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getChat_group() {
            return chat_group;
        }

        public void setChat_group(String chat_group) {
            this.chat_group = chat_group;
        }

        public String getProperty_number() {
            return property_number;
        }

        public void setProperty_number(String property_number) {
            this.property_number = property_number;
        }

        public String getOwners_committee() {
            return owners_committee;
        }

        public void setOwners_committee(String owners_committee) {
            this.owners_committee = owners_committee;
        }
    }

    /**
     * Binds model.getNeighbors() to the list, one neighbors_item row per entry.
     */
    private class MyAdapter extends BaseAdapter{

        private Context context;
        private MyNeighborModel model;

        public MyAdapter(Context context,MyNeighborModel model){
            this.context = context;
            this.model = model;
        }

        @Override
        public int getCount() {
            // A null neighbors list gives zero rows, so getItem and getView are never called with
            // it.
            return model.getNeighbors() == null ? 0:model.getNeighbors().size();
        }

        @Override
        public Object getItem(int position) {
            // Only called for positions below getCount(), so neighbors is non-null whenever this
            // runs.
            return model.getNeighbors().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable if the list order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not used, so no listener or
            // text carries over from another position.
            View view = LayoutInflater.from(context).inflate(R.layout.neighbors_item,null,false);
            CircleImageView imageView = (CircleImageView) view.findViewById(R.id.iv_avatar);
            TextView name = (TextView) view.findViewById(R.id.tv_name);
            TextView signature = (TextView) view.findViewById(R.id.signature);
            TextView distance = (TextView) view.findViewById(R.id.tv_distance);
            final MyNeighborItem item = model.getNeighbors().get(position);
            // Without userinfo, only the name and distance are filled in.
            if(item.getUserinfo()!=null) {
                // The URL is the base address followed by the server's relative path. For example,
                // an avatar value of "/a.jpg" loads BASE_API + "/a.jpg".
                Picasso.with(context).load(AppConfig.BASE_API+item.getUserinfo().getAvatar64()).into(imageView);
                signature.setText(item.getUserinfo().getSignature());
            }
            name.setText(item.getNickname());
            distance.setText(item.getDistance());
            // item is final, so each row's listener captures its own neighbor. The profile screen
            // receives the uid as the int extra "id".
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,UserProfileActivity.class);
                    intent.putExtra("id",item.getUid());
                    context.startActivity(intent);
                }
            });
            return view;
        }
    }
}
