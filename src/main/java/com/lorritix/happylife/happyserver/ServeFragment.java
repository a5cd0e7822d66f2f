/*
 * Builds the service home screen: when no location or home data is held, it locates the device,
 * asks the server for the ID of that city, then fetches that city's home data and fills the
 * slideshow, the fixed top and right tiles and the bottom grid from it. Each grid cell's position
 * indexes BottomColumnLinks, which onItemClick turns into a screen launch. Fixed tiles and a popup
 * menu open other screens; the popup's scan result comes back through onActivityResult and opens a
 * user or group profile. Server callbacks return early once onDestroyView has cleared the view
 * references, and ServerFragmentModel mirrors the JSON reply.
 */
package com.lorritix.happylife.happyserver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.IM.GroupProfileActivity;
import com.lorritix.happylife.IM.UserProfileActivity;
import com.lorritix.happylife.IM.conversation.ConversationStaticActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.appointment.AppointmentMain;
import com.lorritix.happylife.breakfast.BreakfastActivity;
import com.lorritix.happylife.cityhelper.AppoListActivity;
import com.lorritix.happylife.flea.FleaMain;
import com.lorritix.happylife.happycircle.Announcement;
import com.lorritix.happylife.happycircle.HappyCircle;
import com.lorritix.happylife.happymall.HaoCaiChaoShi;
import com.lorritix.happylife.happymall.HappyMall;
import com.lorritix.happylife.location.BaiduMapManager;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.net.model.CItyName2Id;
import com.lorritix.happylife.oldfiles.BaseFragment;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyGridView;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.SharePreferenTools;
import com.lorritix.happylife.utils.SlideShowViewMain;
import com.lorritix.happylife.zxing.MipcaActivityCapture;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment that hosts the home screen. Its view references exist only between onCreateView and
 * onDestroyView, and model doubles as the flag that tells onResume whether a load is still needed.
 */
public class ServeFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private final String TAG = ServeFragment.class.getSimpleName();
    /**
     * Bottom grid of service cells. getAdvDat attaches adapterServe only after filling it, so the
     * grid stays empty until a reply with indexLink arrives.
     */
    @ViewInject(R.id.gv_serve)
    private MyGridView gv_serve;
    /**
     * Holds the icon and label lists for the grid. They are filled in step with BottomColumnLinks,
     * so one position gives the icon, the label and the link of the same cell. Created in
     * onCreateView and dropped in onDestroyView.
     */
    private AdapterServe adapterServe;
    @ViewInject(R.id.slideshowView)
    private SlideShowViewMain slideView;
    @ViewInject(R.id.ll_city)
    private LinearLayout ll_city;
    @ViewInject(10)
    private RelativeLayout rl_breakfast;
    @ViewInject(R.id.rl_health_care)
    private RelativeLayout rl_health_care;
    @ViewInject(R.id.rl_makeup)
    private RelativeLayout rl_makeup;
    @ViewInject(R.id.ll_community_announcement)
    private LinearLayout ll_community_announcement;
    @ViewInject(R.id.ll_happy_life_group)
    private LinearLayout ll_happy_life_group;
    @ViewInject(R.id.tv_order)
    private TextView tv_order;
    @ViewInject(R.id.sv_main)
    private ScrollView sv_main;
    private View view;
    @ViewInject(R.id.xiaoquArticle)
    private TextView xiaoquArticle;
    private String xiaoquinfo;
    @ViewInject(R.id.city_text)
    private TextView cityText;
    private String cityId = "440400";
    /**
     * Last home-data reply. It is stored on every successful reply, whatever its code, and cleared
     * in onDestroyView; onResume starts the locate-and-load chain only while it is null or no
     * location is known.
     */
    private ServerFragmentModel model;
    private Handler handlerload;
    /**
     * Phone number taken from the reply's sos field on a code-200 reply. While it is null, the SOS
     * popup item dials the fixed number instead.
     */
    private String sosCode = null;
    @ViewInject(R.id.loading_rel_tip)
    private RelativeLayout loading_rel_tip;
    @ViewInject(R.id.rl_topleft)
    private LinearLayout rl_topleft;
    @ViewInject(R.id.rl_topright)
    private LinearLayout rl_topright;
    @ViewInject(R.id.ll_happy_life_group_img)
    private ImageView ll_happy_life_group_img;
    @ViewInject(R.id.ll_happy_life_group_txt)
    private TextView ll_happy_life_group_txt;
    @ViewInject(R.id.rl_breakfast_txt)
    private TextView rl_breakfast_txt;
    @ViewInject(R.id.rl_health_care_txt)
    private TextView rl_health_care_txt;
    @ViewInject(R.id.rl_makeup_txt)
    private TextView rl_makeup_txt;
    @ViewInject(R.id.breakfast_img)
    private ImageView breakfast_img;
    @ViewInject(R.id.rl_health_care_img)
    private ImageView rl_health_care_img;
    @ViewInject(R.id.rl_makeup_img)
    private ImageView rl_makeup_img;
    @ViewInject(R.id.xiaoquArticle_txt)
    private TextView xiaoquArticle_txt;
    /**
     * Chat target for the online service item, sent as a string. It is 100 until a code-200 reply
     * supplies chat_service.
     */
    private int chat_service = 100;
    private FragmentManager fragmentManager;
    private int[] cateIds = {5, 6, 16, 4};
    /**
     * Link key for each grid cell, indexed by cell position. After a fill its last entry is always
     * "more", and a non-empty list tells getAdvDat that an earlier fill must be cleared first.
     * Unlike the adapter, it is not cleared in onDestroyView.
     */
    public ArrayList<String> BottomColumnLinks = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        MyLog.i("flowe", TAG + ":" + "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.i("flowe", TAG + ":" + "onCreateView");
        view = inflater.inflate(R.layout.main_serve, null);
        // Binds every @ViewInject field and the @OnClick handler to the inflated view; any
        // injected field read before this call is still null.
        ViewUtils.inject(this, view);
        // Loads the stored user into the shared config, so the login checks in onClick and the
        // token sent by refreshViewAsServer see the saved state.
        AppConfig.user = SharePreferenTools.getUser(getActivity());

        // The adapter starts empty and is not set on the grid here; getAdvDat sets it once the
        // bottom links are known.
        adapterServe = new AdapterServe(getActivity());
        gv_serve.setFocusable(false);
        gv_serve.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        MyLog.i("flowe", TAG + ":" + "onStart");
        super.onStart();
    }

    /**
     * Pushes one home-data reply into the views in three parts: the slideshow from slider, the
     * fixed tiles from indexLink.top and indexLink.right, and the grid from indexLink.bottom. Only
     * positions 0 to 2 of top and 0 to 1 of right have a tile. Further entries are ignored, and
     * missing ones leave the layout's own text and image. Icon paths are appended to
     * AppConfig.BASE_API, so an icon "/img/a.png" loads BASE_API + "/img/a.png".
     */
    private void getAdvDat(final ServerFragmentModel model) {
        if (model.getSlider() != null) {
            List<String> names = new ArrayList<String>();
            List<ImageView> imageViewsList = new ArrayList<ImageView>();
            // One ImageView per slide, built in slide order so the names list and the image list
            // line up by index.
            for (int i = 0; i < model.getSlider().size(); i++) {
                ImageView iv = new ImageView(getActivity());
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                // Only the full image URL is stored in the tag; nothing is loaded into the view
                // here.
                iv.setTag(AppConfig.BASE_API + model.getSlider().get(i).getImages());
                names.add(model.getSlider().get(i).getTitle());
                // The anonymous listener may only capture an effectively final local, so the loop
                // index is copied.
                final int finalI = i;
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = model.getSlider().get(finalI).getUrl();
                    }
                });
                imageViewsList.add(iv);
            }
            slideView.initView(imageViewsList, names, 5000);
        }
        // Without indexLink, none of the tiles or the grid are touched and the loading tip stays
        // visible.
        if (model.indexLink != null) {

            List<ServerFragmentModel.IndexLinkItem.IndexLinkSubItem> top = model.indexLink.top;
            // Index 0 fills the rl_breakfast_txt and breakfast_img views, 1 the rl_health_care
            // views and 2 the rl_makeup views.
            for (int i = 0; i < top.size(); i++) {
                if (i == 0) {
                    rl_breakfast_txt.setText(top.get(i).name);
                    Picasso.with(getContext()).load(AppConfig.BASE_API + top.get(i).icon).into(breakfast_img);
                }
                if (i == 1) {
                    rl_health_care_txt.setText(top.get(i).name);
                    Picasso.with(getContext()).load(AppConfig.BASE_API + top.get(i).icon).into(rl_health_care_img);
                }
                if (i == 2) {
                    rl_makeup_txt.setText(top.get(i).name);
                    Picasso.with(getContext()).load(AppConfig.BASE_API + top.get(i).icon).into(rl_makeup_img);
                }
            }

            //设置右侧菜单项
            List<ServerFragmentModel.IndexLinkItem.IndexLinkSubItem> rigth = model.indexLink.right;
            // Index 0 only sets the xiaoquArticle_txt label, with no icon; index 1 sets both the
            // label and the icon of the ll_happy_life_group tile.
            for (int i = 0; i < rigth.size(); i++) {
                if (i == 0) {
                    xiaoquArticle_txt.setText(rigth.get(i).name);
                }
                if (i == 1) {
                    ll_happy_life_group_txt.setText(rigth.get(i).name);
                    Picasso.with(getContext()).load(AppConfig.BASE_API + rigth.get(i).icon).into(ll_happy_life_group_img);
                }
            }


            List<ServerFragmentModel.IndexLinkItem.IndexLinkSubItem> bottom = model.indexLink.bottom;
            // 清除旧数据
            if (!BottomColumnLinks.isEmpty()) {
                // A non-empty BottomColumnLinks means an earlier fill, for example before a
                // refresh from onActivityResult. Without clearing all three lists, the new cells
                // would be appended after the old ones.
                adapterServe.imgDat.clear();
                adapterServe.txtDat.clear();
                BottomColumnLinks.clear();
                adapterServe.notifyDataSetChanged();
            }
            // Each bottom entry adds its icon, its name and its link at the same index in the
            // three lists.
            for (int i = 0; i < bottom.size(); i++) {
                adapterServe.imgDat.add(bottom.get(i).icon);
                adapterServe.txtDat.add(bottom.get(i).name);
                BottomColumnLinks.add(bottom.get(i).link);
            }
            // A trailing "more" cell with no icon and "..." as its label is always appended. With
            // four bottom entries the grid has five cells, and position 4 maps to "more" in
            // onItemClick.
            adapterServe.imgDat.add("");
            adapterServe.txtDat.add("...");
            BottomColumnLinks.add("more");
            // Setting the adapter again after each fill makes the grid rebuild from the updated
            // lists.
            gv_serve.setAdapter(adapterServe);

            // The loading tip is hidden only here, once the grid holds data.
            loading_rel_tip.setVisibility(View.GONE);
        }

    }

    /**
     * Sets all four margins of v in pixels, but only when its layout params support margins; other
     * layout params are left as they are. requestLayout makes the new margins take effect on the
     * next layout pass.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }


    @Override
    public void onPause() {
        MyLog.i("flowe", TAG + ":" + "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        MyLog.i("flowe", TAG + ":" + "onResume");
        //尚未定位或尚无数据时重新定位并刷新服务首页
        if (AppConfig.bdLocation == null || model == null) {
            // The chain is asynchronous: the location callback asks the server for the city ID,
            // and only a code-200 reply to that leads to refreshViewAsServer. A null location ends
            // the chain with no change to the screen.
            BaiduMapManager.getMyAddress(new BaiduMapManager.MyLocationListener() {
                @Override
                public void onReceiveLocation(final BDLocation bdLocation) {
                    if (bdLocation != null) {
                        LogUtils.d("定位成功" + bdLocation.getCity());
                        // The location is stored globally before the request, because the reply
                        // handler reads the city from AppConfig.bdLocation again.
                        AppConfig.bdLocation = bdLocation;
                        HappyAdapter.getService().getCityId(AppConfig.bdLocation.getCity(), new Callback<CItyName2Id>() {
                            @Override
                            public void success(CItyName2Id cItyName2Id, Response response) {
                                if (view == null) return; // the view was left before the reply came
                                // Code "200" means the city was resolved. The global name and ID
                                // are updated before refreshViewAsServer runs, because it reads
                                // both. Any other code keeps the previous AppConfig.cityName on
                                // screen and loads nothing.
                                if (cItyName2Id.getCode().equals("200")) {
                                    AppConfig.cityName = AppConfig.bdLocation.getCity();
                                    AppConfig.cityId = cItyName2Id.getCityId();
                                    cityText.setText(AppConfig.cityName);
                                    refreshViewAsServer();
                                } else {
                                    cityText.setText(AppConfig.cityName);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                error.printStackTrace();
                                if (view == null) return;
                                // On a network failure, the screen keeps showing the stored city
                                // name and no load is started.
                                cityText.setText(AppConfig.cityName);
                            }
                        });
                    }
                }
            });
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        MyLog.i("flowe", TAG + ":" + "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        MyLog.i("flowe", TAG + ":" + "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        MyLog.i("flowe", TAG + ":" + "onDestroyView");
        super.onDestroyView();
        // Views are re-injected in onCreateView, so these references are dropped with the old view
        // hierarchy. model goes too, so onResume loads the page again into the new views.
        gv_serve = null;
        adapterServe = null;
        slideView = null;
        ll_city = null;
        rl_breakfast = null;
        rl_health_care = null;
        rl_makeup = null;
        ll_community_announcement = null;
        ll_happy_life_group = null;
        tv_order = null;
        sv_main = null;
        view = null;
        xiaoquArticle = null;
        cityText = null;
        cityId = null;
        cateIds = null;
        model = null;
    }

    @Override
    public void onDetach() {
        MyLog.i("flowe", TAG + ":" + "onDetach");
        super.onDetach();
    }

    @Override
    public void onStop() {
        MyLog.i("flowe", TAG + ":" + "onStop");
        super.onStop();
    }


    /**
     * Click handler bound by ViewUtils.inject to the listed view IDs. The targets here are fixed
     * per view, unlike the grid, whose targets come from the server.
     */
    @OnClick({R.id.ll_city, R.id.tv_order, R.id.rl_breakfast, R.id.rl_health_care, R.id.rl_makeup, R.id.ll_community_announcement, R.id.ll_happy_life_group})
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_city:
                Intent intents = new Intent(getActivity(), SelectCity.class);
                // Request code 1212 is shared with the more-services screen opened from the grid;
                // a RESULT_OK from either reloads the home data in onActivityResult.
                startActivityForResult(intents, 1212);
                break;
            case R.id.tv_order:
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                // This local view shadows the fragment's view field and holds only the popup's
                // content.
                View view = layoutInflater.inflate(R.layout.popupwin_servehome, null, false);
                PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout scan = (LinearLayout) view.findViewById(R.id.shaoyishao);
                LinearLayout shenqingruzhu = (LinearLayout) view.findViewById(R.id.shenqingruzhu);
                LinearLayout jiamenhezuo = (LinearLayout) view.findViewById(R.id.jiamenhezuo);
                LinearLayout soshujiao = (LinearLayout) view.findViewById(R.id.soshujiao);
                LinearLayout zaixiankefu = (LinearLayout) view.findViewById(R.id.zaixiankefu);
                // A single listener serves all five popup items and dismisses the popup before
                // acting on the clicked item's ID.
                PopupClickListener listener = new PopupClickListener(popupWindow);
                scan.setOnClickListener(listener);
                shenqingruzhu.setOnClickListener(listener);
                jiamenhezuo.setOnClickListener(listener);
                soshujiao.setOnClickListener(listener);
                zaixiankefu.setOnClickListener(listener);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                // 在按钮下方显示
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.alpah_background);
                // On older Android versions, PopupWindow closes on outside touches only when a
                // background drawable is set, so a background is set along with focusable and
                // outside-touchable.
                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                popupWindow.setAnimationStyle(R.style.aAnimationFade);
                popupWindow.showAsDropDown(tv_order, 0, 0);
                break;
            case R.id.rl_breakfast:
                startActivity(new Intent(getActivity(), BreakfastActivity.class));
                break;
            case R.id.rl_health_care:
                AppoListActivity.launch(getActivity());
                break;
            case R.id.rl_makeup:
                startActivity(new Intent(getActivity(), HappyMall.class));
                break;
            // Logged in here means a non-null, non-empty token on the user loaded in onCreateView;
            // otherwise only a toast is shown. The happy-life-group tile below uses the same rule.
            case R.id.ll_community_announcement:
                //首先判断是否登录
                if (AppConfig.user.getUser_token() != null && !AppConfig.user.getUser_token().equals("")) {
                    startActivity(new Intent(getActivity(), Announcement.class));

                } else {
                    MyToast.showToast(getActivity(), "请先登录");
                }
                break;
            case R.id.ll_happy_life_group:
                if (AppConfig.user.getUser_token() != null && !AppConfig.user.getUser_token().equals("")) {
                    startActivity(new Intent(getActivity(), HappyCircle.class));
                } else {
                    MyToast.showToast(getActivity(), "请先登录");
                }
                break;
        }
    }

    //根据链接进入对应模块的页面
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The link is split on underscores, and a third part, when present, is read as the
        // category ID. "Service_category_16" gives the parts Service, category and 16, so it sends
        // CATE_ID 16 with APPOINTMENT_TYPE 3. Links with fewer parts, such as "zhoubian" or
        // "more", leave the ID at 0.
        System.out.println(BottomColumnLinks.get(position));
        String link = BottomColumnLinks.get(position);
        String[] links = link.split("_");
        int getid = 0;
        if (links.length > 2) {
            getid = Integer.valueOf(links[2]);
        }
        // The switch matches the whole link, not the parsed ID. So "Service_category_7" parses ID
        // 7 but matches no case and ends at the not-available dialog. Categories 5, 6, 16 and 4
        // map to appointment types 1, 2, 3 and 4.
        switch (link) {
            case "zhoubian":
                startActivity(new Intent(getActivity(), ShopAround.class));
                return;
            case "mall_category_11":
                startActivity(new Intent(getActivity(), HaoCaiChaoShi.class));
                return;
            case "Service_category_5":
                Intent intent = new Intent(getActivity(), AppointmentMain.class);
                intent.putExtra("APPOINTMENT_TYPE", 1);
                intent.putExtra("CATE_ID", getid);
                startActivity(intent);
                return;
            case "Service_category_16":
                Intent intent3 = new Intent(getActivity(), AppointmentMain.class);
                intent3.putExtra("APPOINTMENT_TYPE", 3);
                intent3.putExtra("CATE_ID", getid);
                startActivity(intent3);
                return;
            case "Service_category_6":
                Intent intent2 = new Intent(getActivity(), AppointmentMain.class);
                intent2.putExtra("APPOINTMENT_TYPE", 2);
                intent2.putExtra("CATE_ID", getid);
                startActivity(intent2);
                return;
            case "Service_category_4":
                Intent intent4 = new Intent(getActivity(), AppointmentMain.class);
                intent4.putExtra("APPOINTMENT_TYPE", 4);
                intent4.putExtra("CATE_ID", getid);
                startActivity(intent4);
                return;
            case "more":
                Intent intents = new Intent(getActivity(), MoreServiceSel.class);
                // Opened for a result with the same 1212 code as city selection, so a RESULT_OK
                // from it reloads the page.
                startActivityForResult(intents, 1212);
                return;
            case "flea":
                FleaMain.launch(getActivity());
                return;
        }
        // Reached only by links that no case matched, since each matching case returns.
        new MyDialog(getActivity(), "", "该功能暂未开通，敬请期待", "确定", "取消", null, null).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1212 covers both city selection and the more-services screen. Only a RESULT_OK reply
        // reloads, and the reload uses the city ID already held in AppConfig.
        if (requestCode == 1212 && resultCode == Activity.RESULT_OK) {
            refreshViewAsServer();
        }
        switch (requestCode) {
            // The scanned text must start with the chat URL prefix, otherwise a toast says the
            // code is invalid. The path segment after "id" is the numeric ID, with everything from
            // its first dot cut off; for example ".../getuserinfo/id/123.html" gives "123" and
            // opens UserProfileActivity. A code with no numeric ID after "id" is invalid too. The
            // type starts as group and becomes user only when a "getuserinfo" segment comes before
            // "id", because the loop stops at "id".
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The decoded text arrives under the "result" extra of the returned intent.
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    Bitmap mBitmap = data.getParcelableExtra("bitmap");
                    MyLog.d("", "扫描结果：" + result);
                    if (!result.startsWith(AppConfig.BASE_API + "/appapi/chat")) {
                        MyToast.showToast(getActivity(), "无效的二维码");
                        return;
                    }
                    String iid = "";
                    String type = "getgroupinfo";
                    List<String> mlist = Uri.parse(result).getPathSegments();
                    for (int i = 0; i < mlist.size(); i++) {
                        if (mlist.get(i).equals("id") && i + 1 < mlist.size()) {
                            // split takes a regular expression, so the dot is written as a
                            // character class; a bare "." would match every character.
                            iid = mlist.get(i + 1).split("[.]")[0];
                            MyLog.d("", "解析到ID = " + iid);
                            break;
                        }
                        if (mlist.get(i).equals("getuserinfo")) {
                            type = "getuserinfo";
                        }
                    }
                    if (!iid.matches("[0-9]+")) {
                        MyToast.showToast(getActivity(), "无效的二维码");
                        return;
                    }
                    if (type.equals("getuserinfo")) {
                        Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                        intent.putExtra("id", Integer.valueOf(iid));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), GroupProfileActivity.class);
                        intent.putExtra("id", Integer.valueOf(iid));
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    /**
     * Click listener for the popup menu items. It keeps the popup it was created for, so each
     * click can close it first.
     */
    private class PopupClickListener implements View.OnClickListener {

        private PopupWindow popupWindow;

        public PopupClickListener(PopupWindow popupWindow) {
            this.popupWindow = popupWindow;
        }

        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
            switch (v.getId()) {
                case R.id.shaoyishao:
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MipcaActivityCapture.class);
                    // If a scanner activity is already in the task, FLAG_ACTIVITY_CLEAR_TOP
                    // finishes the activities above it. The scan result comes back to
                    // onActivityResult under SCANNIN_GREQUEST_CODE.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                    break;
                case R.id.shenqingruzhu:
                    Intent intents = new Intent(getActivity(), ShenQingRuZhu.class);
                    startActivity(intents);
                    break;
                case R.id.jiamenhezuo:
                    Intent intents2 = new Intent(getActivity(), JiaMengHeZou.class);
                    startActivity(intents2);
                    break;
                case R.id.soshujiao:
                    Intent call = new Intent();
                    // ACTION_CALL places the call straight away rather than opening the dialer,
                    // and on Android it needs the CALL_PHONE permission.
                    call.setAction("android.intent.action.CALL");
                    if (sosCode == null) {
                        call.setData(Uri.parse("tel:4000000000"));
                    } else {
                        call.setData(Uri.parse("tel:" + sosCode));
                    }
                    startActivity(call);
                    break;
                case R.id.zaixiankefu:
                    Intent intent3 = new Intent(getActivity(), ConversationStaticActivity.class);
                    // The int ID is turned into a string by concatenation, so the default 100 is
                    // sent as "100".
                    intent3.putExtra("targetId", chat_service + "");
                    intent3.putExtra("title", "在线客服");
                    startActivity(intent3);
                    break;
            }
        }
    }

    /**
     * Request code for the scanner. As a final field with a constant initializer, it is a
     * compile-time constant, which lets onActivityResult use it as a case label even though it is
     * declared after that method.
     */
    private final int SCANNIN_GREQUEST_CODE = 1000;


    /**
     * Loads the home data for AppConfig.cityId, sending the stored user token. A successful reply
     * is kept in model whatever its code. Only code "200" updates sosCode, chat_service, the
     * article text and the shared AppConfig.cateList, and then fills the views through getAdvDat.
     * A failed request only shows a toast. It runs after a city ID is resolved in onResume and
     * after a 1212 request returns RESULT_OK.
     */
    private void refreshViewAsServer() {
        // The city label is set before the request, so it already shows the new city while the
        // data loads.
        cityText.setText(AppConfig.cityName);
        //请求服务首页的数据
        HappyAdapter.getService().getServerTopDateV2(AppConfig.user.getUser_token(), AppConfig.cityId, new Callback<ServerFragmentModel>() {
                    @Override
                    public void success(ServerFragmentModel serverFragmentModel, Response response) {
                        if (view == null) return; // the view was left before the reply came
                        MyLog.d("ServerFragmenht", "获得城市" + AppConfig.cityId + "的服务首页信息" + serverFragmentModel.getInfo());
                        model = serverFragmentModel;
                        if (serverFragmentModel.getCode().equals("200")) {
                            sosCode = serverFragmentModel.sos;
                            chat_service = serverFragmentModel.chat_service;
                            xiaoquArticle.setText(serverFragmentModel.getXiaoquArticle());
                            AppConfig.cateList = serverFragmentModel.getCate();
                            getAdvDat(serverFragmentModel);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (view == null) return;
                        MyToast.showToast(getActivity(), "服务加载失败,请检查您的网络");
                        error.printStackTrace();
                    }
                }

        );
    }


    /**
     * 服务首页的数据模型
     */
    public class ServerFragmentModel extends BaseModel {
        @Expose
        @SerializedName("xiaoquArticle")
        private String xiaoquArticle;

        @Expose
        @SerializedName("cate")
        private List<CateItem> cate;

        /**
         * City list grouped under the JSON keys "D" and "Z", each holding a group label and its
         * cities.
         */
        @Expose
        @SerializedName("list")
        private Citys list;

        @Expose
        @SerializedName("hotlist")
        private List<CityItem> hotlist;

        @Expose
        @SerializedName("slider")
        private List<SliderItem> slider;

        @Expose
        @SerializedName("indexLink")
        private IndexLinkItem indexLink;

        /**
         * sos and chat_service are public and read directly in refreshViewAsServer. chat_service
         * stays 0 when the key is missing, because it is a primitive int.
         */
        @Expose
        @SerializedName("sos")
        public String sos;

        @Expose
        @SerializedName("chat_service")
        public int chat_service;


        public Citys getList() {
            return list;
        }

        public void setList(Citys list) {
            this.list = list;
        }

        public class Citys {

            @Expose
            @SerializedName("D")
            private CitysD D;

            @Expose
            @SerializedName("Z")
            private CitysZ Z;

            public CitysD getD() {
                return D;
            }

            public void setD(CitysD d) {
                D = d;
            }

            public CitysZ getZ() {
                return Z;
            }

            public void setZ(CitysZ z) {
                Z = z;
            }
        }

        public class CitysZ {
            @Expose
            @SerializedName("group")
            private String group;

            @Expose
            @SerializedName("citylists")
            private List<CityItem> citylists;

            public String getGroup() {
                return group;
            }

            public void setGroup(String group) {
                this.group = group;
            }

            public List<CityItem> getCitylists() {
                return citylists;
            }

            public void setCitylists(List<CityItem> citylists) {
                this.citylists = citylists;
            }
        }

        public class CitysD {
            @Expose
            @SerializedName("group")
            private String group;

            @Expose
            @SerializedName("citylists")
            private List<CityItem> citylists;
        }


        public List<CityItem> getHotlist() {
            return hotlist;
        }

        public void setHotlist(List<CityItem> hotlist) {
            this.hotlist = hotlist;
        }

        /**
         * One city entry; every field, the id included, is kept as a string.
         */
        public class CityItem {
            @Expose
            @SerializedName("domain")
            private String domain;

            @Expose
            @SerializedName("name")
            private String name;

            @Expose
            @SerializedName("id")
            private String id;

            @Expose
            @SerializedName("site_group")
            private String site_group;

            public String getDomain() {
                return domain;
            }

            public void setDomain(String domain) {
                this.domain = domain;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getSite_group() {
                return site_group;
            }

            public void setSite_group(String site_group) {
                this.site_group = site_group;
            }
        }

        public List<SliderItem> getSlider() {
            return slider;
        }

        public void setSlider(List<SliderItem> slider) {
            this.slider = slider;
        }

        public String getXiaoquArticle() {
            return xiaoquArticle;
        }

        public void setXiaoquArticle(String xiaoquArticle) {
            this.xiaoquArticle = xiaoquArticle;
        }

        public List<CateItem> getCate() {
            return cate;
        }

        public void setCate(List<CateItem> cate) {
            this.cate = cate;
        }

        /**
         * One slide: title becomes the slide name, images is appended to AppConfig.BASE_API to
         * form the image URL, and url is read by the slide's click listener.
         */
        public class SliderItem {

            @Expose
            @SerializedName("title")
            private String title;

            @Expose
            @SerializedName("images")
            private String images;

            @Expose
            @SerializedName("url")
            private String url;

            public String getImages() {
                return images;
            }

            public void setImages(String images) {
                this.images = images;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        /**
         * One category with a numeric id, a name and an icon; the list of these is what
         * refreshViewAsServer stores in AppConfig.cateList.
         */
        public class CateItem {
            @Expose
            @SerializedName("id")
            private int id;
            @Expose
            @SerializedName("name")
            private String name;
            @Expose
            @SerializedName("icon")
            private String icon;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }
        }

        /**
         * The three link groups behind the home tiles: top and right fill fixed tiles by position,
         * and bottom fills the grid.
         */
        public class IndexLinkItem {
            @Expose
            @SerializedName("top")
            private List<IndexLinkSubItem> top;

            @Expose
            @SerializedName("right")
            private List<IndexLinkSubItem> right;

            @Expose
            @SerializedName("bottom")
            private List<IndexLinkSubItem> bottom;


            /**
             * One link entry. The fragment reads name, icon and link directly, since Java lets the
             * enclosing class reach private members of its nested classes.
             */
            class IndexLinkSubItem {
                @Expose
                @SerializedName("name")
                private String name;
                @Expose
                @SerializedName("icon")
                private String icon;
                @Expose
                @SerializedName("link")
                private String link;
                @Expose
                @SerializedName("id")
                public String id;
                @Expose
                @SerializedName("default")
                private String sdefault;
                @Expose
                @SerializedName("category")
                private String category;
                @Expose
                @SerializedName("layout")
                private String layout;
                @Expose
                @SerializedName("remove")
                private String remove;
                @Expose
                @SerializedName("fixed")
                private String fixed;
                public int bgcolor;
                public int itemid;

                public String getname() {
                    return name;
                }

                public String geticon() {
                    return icon;
                }

            }

        }
    }
}
