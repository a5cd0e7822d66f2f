/*
 * Shows one activity's details. onCreate reads the "id" extra and asks the server for that
 * activity, sending the device longitude and latitude, and a "200" reply goes to setView. setView
 * keeps the model for the join button and fills the text views. It then lists the sign-ups through
 * MyAdapter and stretches the ListView to its full height so it scrolls as part of the ScrollView.
 * Join acts only after a model is stored whose sign status is 1. The nested model classes map the
 * JSON reply.
 */
package com.lorritix.happylife.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseFragmentActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.TimeConvert;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.sql.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActivityDetail extends BaseFragmentActivity {


  @ViewInject(R.id.top_bar_back)
  private ImageView back;

  @ViewInject(R.id.top_bar_title)
  private TextView topBarTitle;

  @ViewInject(R.id.title) private TextView title;
  @ViewInject(R.id.state) private TextView state;
  @ViewInject(R.id.time) private TextView time;
  @ViewInject(R.id.sex)  private TextView sex;
  @ViewInject(R.id.sponsor) private TextView sponsor;
  @ViewInject(R.id.need_num)  private TextView needNum;
  @ViewInject(R.id.sign_num)  private TextView signNum;
  @ViewInject(R.id.content)  private TextView content;
  @ViewInject(R.id.address)  private TextView address;
  @ViewInject(R.id.join)  private Button join;
  @ViewInject(R.id.scroll_view)  private ScrollView scrollView;
  @ViewInject(R.id.list)  private ListView listView;

  /**
   * Holds -1 when the launching intent has no "id" extra, and that value is sent to the server
   * as-is.
   */
  private int id;

  @Override protected void onCreate (Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    id = -1;

    setContentView(R.layout.activity_detail);
    ViewUtils.inject(this);
    topBarTitle.setText("活动详情");
    id = this.getIntent().getIntExtra("id",-1);
    // Coordinates travel as strings; without a stored location, the fixed strings "21" and "12"
    // are sent in their place.
    HappyAdapter.getService().getActivityDetail(
        id,
        AppConfig.bdLocation == null?"21":String.valueOf(AppConfig.bdLocation.getLongitude()),
        AppConfig.bdLocation == null?"12":String.valueOf(AppConfig.bdLocation.getLatitude()),
        new Callback<ActivityDetailModel>() {
          @Override public void success (ActivityDetailModel activityDetailModel, Response response) {
              // Other codes and network failures leave the layout as inflated and model null, so
              // the join button stays inert.
              if (activityDetailModel.getCode().equals("200")){
                setView(activityDetailModel);

              }

          }

          @Override public void failure (RetrofitError error) {
            error.printStackTrace();
          }
        });
  }

  private void setView(ActivityDetailModel model){
    // The model is stored first so that the join click can use it as soon as the detail arrives.
    this.model = model;
    Date dateStart;
    Date dateEnd;
      title.setText(model.getActivity().getTitle());
      // Only -2, -1 and 1 have labels; any other status leaves the state text as the layout set
      // it.
      switch (model.getActivity().getSignStatus()){
        case -2:
          state.setText("报名未开始");
          break;

        case -1:
          state.setText("报名已结束");
          break;

        case 1:
          state.setText("报名进行中");
          break;
      }

      // The server sends seconds; appending "000" to the digit string turns them into
      // milliseconds, for example "1000" becomes 1000000 ms.
      dateStart = new Date(Long.valueOf(model.getActivity().getActivity_start_time()+"000"));
      dateEnd = new Date(Long.valueOf(model.getActivity().getActivity_end_time()+"000"));
      // getMonth is zero-based, hence the +1, and getDate gives the day of the month; both use the
      // device's default time zone, and year and time of day are dropped.
      time.setText((dateStart.getMonth()+1)+"月"+dateStart.getDate()+"日"+"-"+(dateEnd.getMonth()+1)+"月"+dateEnd.getDate()+"日");
      sex.setText("性别："+model.getActivity().getSex());
    // Sponsor and the "/N" needed count are set only when the activity carries user info; the
    // needed count sits beside the sign-up count set below.
    if (model.getActivity().getUserInfo()!= null){
      sponsor.setText("发布人："+model.getActivity().getUserInfo().getNickname());
      needNum.setText("/"+model.getActivity().getNum_people());
    }

      // The count is turned into a string because setText(int) would treat a bare number as a
      // resource id; a null list counts as 0.
      signNum.setText((model.getSignList() == null?0:model.getSignList().size())+"");
      content.setText(model.getActivity().getContent());
      address.setText(model.getActivity().getProvince()+model.getActivity().getCity()+model.getActivity().getDistrict()+model.getActivity().getAddr());
      listView.setAdapter(new MyAdapter(this,model));
      // 按列表项总高度撑开ListView，使其在ScrollView内完整显示
      ListAdapter listAdapter = listView.getAdapter();
      if (listAdapter != null) {
        int totalHeight = 0;
        // measure(0,0) passes UNSPECIFIED for both sizes, so each row reports its natural height
        // whatever the list width.
        for (int i = 0; i< listAdapter.getCount(); i++) {
          View listItem = listAdapter.getView(i, null, listView);
          listItem.measure(0,0);
          totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // Row heights plus one divider between each pair; for example three rows of 120 px with a
        // 2 px divider give 360 + 2 × 2 = 364 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // The cast requires the parent to give the ListView margin-capable layout params,
        // otherwise it throws ClassCastException; the margins are raw pixels.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
        mlp.setMargins(10, 10, 10, 10);

        listView.setLayoutParams(params);

        // Posting defers the scroll until after the layout pass that the new height triggers, so
        // the page opens at its top and not wherever the taller list left it.
        scrollView.post(new Runnable() {
          @Override
          public void run() {
            scrollView.scrollTo(0, 0);
          }
        });
      }

  }


  private ActivityDetailModel model;

  @OnClick({R.id.top_bar_back,R.id.join})
  public void onClick(View v){
    switch (v.getId()){
      case R.id.top_bar_back:
        finish();
        break;

      case R.id.join:
        // model is null until a successful reply, so taps before then do nothing.
        if (model != null){
          if (model.getActivity().getSignStatus() == 1){
            SignActivity.launch(this,model);
          }else {
            MyToast.showToast(this,"报名未开始或已结束");
          }
        }


        break;
    }
  }

  /**
   * Maps the detail reply: "activity" reuses ActivityList's item type, and "signList" holds one
   * entry per person signed up.
   */
  public class ActivityDetailModel extends BaseModel{
    @Expose @SerializedName("activity") private ActivityList.ActivityListItem activity;
    @Expose @SerializedName("signList") private List<SignItem> signList;

    public ActivityList.ActivityListItem getActivity () {
      return activity;
    }

    public void setActivity (ActivityList.ActivityListItem activity) {
      this.activity = activity;

    }

    public List<SignItem> getSignList () {
      return signList;
    }

    public void setSignList (List<SignItem> signList) {
      this.signList = signList;
    }
  }

  private class MyAdapter extends BaseAdapter{

    /**
     * The list reference is taken once in the constructor, so it reflects the model passed to it,
     * not a later one.
     */
    private List<SignItem> signList;
    private Context context;
    public MyAdapter(Context context,ActivityDetailModel model){
      signList = model.getSignList();
      this.context = context;
    }

    @Override public int getCount () {
      return signList == null?0:signList.size();
    }

    @Override public Object getItem (int position) {
      return null;
    }

    @Override public long getItemId (int position) {
      return position;
    }

    @Override public View getView (int position, View convertView, ViewGroup parent) {

      // A fresh row is inflated on every call and convertView is ignored; the height loop in
      // setView calls this with null anyway.
      View view = LayoutInflater.from(context).inflate(R.layout.activity_detail_sign_item,parent,false);
      ImageView image = (ImageView) view.findViewById(R.id.image);
      TextView name = (TextView) view.findViewById(R.id.name);
      TextView company = (TextView) view.findViewById(R.id.company);
      TextView distance = (TextView) view.findViewById(R.id.distance);

        SignItem signItem = signList.get(position);

        name.setText(signItem.getName());
        company.setText(signItem.getCompany());
        // create_time is parsed with Integer.valueOf, so it must be decimal digits within int
        // range, or NumberFormatException is thrown.
        distance.setText(TimeConvert.timestampToString(Integer.valueOf(signItem.getCreate_time())));
        if (signItem.getUserInfo() != null){
          // The avatar path is relative and is appended to AppConfig.BASE_API; a null path or one
          // equal to "200" falls back to the default avatar.
          if (signItem.getUserInfo().getAvatar64() != null && !signItem.getUserInfo().getAvatar64().equals("200")){
            Picasso.with(context).load(AppConfig.BASE_API+signItem.getUserInfo().getAvatar64()).into(image);
          }else {
            image.setImageResource(R.drawable.default_avatar_64_64);
          }
        }else {
          image.setImageResource(R.drawable.default_avatar_64_64);
        }


      view.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick (View v) {

        }
      });

      return view;
    }
  }

  /**
   * One sign-up entry from the reply; mobile is mapped but the adapter shows only name, company,
   * time and avatar.
   */
  private class SignItem{

    @Expose @SerializedName("create_time") private String create_time;
    @Expose @SerializedName("name")private String name;
    @Expose @SerializedName("mobile") private String mobile;
    @Expose @SerializedName("company")private String company;
    @Expose @SerializedName("userInfo")private ActivityList.UserInfo userInfo;

    public String getCreate_time () {
      return create_time;
    }

    public void setCreate_time (String create_time) {
      this.create_time = create_time;
    }

    public String getName () {
      return name;
    }

    public void setName (String name) {
      this.name = name;
    }

    public String getMobile () {
      return mobile;
    }

    public void setMobile (String mobile) {
      this.mobile = mobile;
    }

    public String getCompany () {
      return company;
    }

    public void setCompany (String company) {
      this.company = company;
    }

    public ActivityList.UserInfo getUserInfo () {
      return userInfo;
    }

    public void setUserInfo (ActivityList.UserInfo userInfo) {
      this.userInfo = userInfo;
    }
  }

}
