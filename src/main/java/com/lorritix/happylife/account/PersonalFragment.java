/*
 * Personal-center tab: onCreateView binds the views by xUtils annotations, and refreshView
 * switches between a login button and a logged-in header based on the global AppConfig.user.
 * onResume repeats the refresh, so the header follows login changes made on other screens. Every
 * listed id routes to one onClick; most entries open a screen only when a user with a non-empty
 * token exists and otherwise show a login-prompt toast, while the QR code entry opens a dialog
 * that an async account request fills in. onDestroyView clears every bound view reference.
 */
package com.lorritix.happylife.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.app.MyAddress;
import com.lorritix.happylife.account.app.SettingActivity;
import com.lorritix.happylife.account.coupon.MyCouponActivity;
import com.lorritix.happylife.account.view.app.AccountActivity;
import com.lorritix.happylife.account.view.app.LoginActivity;
import com.lorritix.happylife.activity.MyActivity;
import com.lorritix.happylife.cityhelper.MyXuqiuList;
import com.lorritix.happylife.favorite.MyFavoriteActivity;
import com.lorritix.happylife.flea.MyFlea;
import com.lorritix.happylife.happycircle.MyArticel;
import com.lorritix.happylife.happymall.MyShoppingCart;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.oldfiles.BaseFragment;
import com.lorritix.happylife.oldfiles.stub.CircleImageView;
import com.lorritix.happylife.store.ui.StoreCenter;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.PersonalListItemView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PersonalFragment extends BaseFragment {

    private final String TAG = PersonalFragment.class.getSimpleName();

    private FragmentManager fragmentManager;

    private LoginActivity.AdapterPersonal adapterPersonal;


    @ViewInject(R.id.btn_longin_register)
    private Button btn_longin_register;

    @ViewInject(R.id.img_avatar)
    private CircleImageView profile; // 头像
    @ViewInject(R.id.happy_coin)
    private TextView happyCoin; // 钱数
    @ViewInject(R.id.account)
    private TextView userName; // 用户名

    @ViewInject(R.id.qrcode)
    private ImageView qrcode; // 我的二维码
    @ViewInject(R.id.view)
    private RelativeLayout logined; // 已登录时显示
    @ViewInject(R.id.my_album)
    private PersonalListItemView myAlbum; // 我的相册
    @ViewInject(R.id.my_shop_cart)
    private PersonalListItemView myShopCart; // 我的购物车
    @ViewInject(R.id.my_discount_paper)
    private PersonalListItemView myDiscountPaper; // 优惠券
    @ViewInject(R.id.my_xuqiu)
    private PersonalListItemView myXuqiu; // 我的需求
    @ViewInject(R.id.my_address)
    private PersonalListItemView myAddress; // 我的地址
    @ViewInject(R.id.my_favorite)
    private PersonalListItemView myFavorite; // 我的收藏
    @ViewInject(R.id.my_setting)
    private PersonalListItemView mySetting; // 我的设置
    @ViewInject(R.id.my_flea)
    private PersonalListItemView myFlea; // 我的集市
    @ViewInject(R.id.shop_manager)
    private PersonalListItemView myShop; // 我的店铺
    @ViewInject(R.id.my_activity)
    private PersonalListItemView myActivity; // 我的活动
    private View view;

    /**
     * 创建Fragment的时候调用<br>
     * 实例化一些数据信息，但<b>不能获得</b>控件<br>
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        MyLog.i("flowe", TAG + ":" + "onCreate");
        super.onCreate(savedInstanceState);
    }

    /**
     * 当onCreate()结束之后才调用<br>
     * 用于初始化布局,加载控件实例<br>
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.i("flowe", TAG + ":" + "onCreateView");
        // With a null root, the inflated layout comes back unattached, and the fragment system
        // adds the returned view to the container itself.
        view = inflater.inflate(R.layout.main_personal, null);
        // Injection must come before refreshView, which dereferences logined and
        // btn_longin_register; without it those fields are null.
        ViewUtils.inject(this, view);

        // On first display refreshView runs here and again in onResume; the onResume call is the
        // one that catches a login done on LoginActivity.
        refreshView();

        return view;
    }

    /**
     * 视图显示出来时调用<br>
     */
    @Override
    public void onStart() {
        MyLog.i("flowe", TAG + ":" + "onStart");

        // A new AdapterPersonal replaces the previous one on every start.
        adapterPersonal = new LoginActivity.AdapterPersonal(getActivity());

        super.onStart();
    }

    /**
     * 暂停时调用<br>
     */
    @Override
    public void onPause() {
        MyLog.i("flowe", TAG + ":" + "onPause");
        super.onPause();
    }

    /**
     * 即将显示该Fragment时调用
     */
    @Override
    public void onResume() {
        MyLog.i("flowe", TAG + ":" + "onResume");
        super.onResume();

        // Returning from the login or account screens resumes this fragment, so the header shows
        // the current user state.
        refreshView();
    }

    /**
     * 刷新界面
     */
    private void refreshView() {

        // The token defaults to empty so the single test below treats a missing user and an empty
        // token alike as logged out.
        String token = "";
        if (AppConfig.user != null) token = AppConfig.user.getUser_token();
        if (AppConfig.user == null || token.equals("")) { // 未登陆
            logined.setVisibility(View.GONE);
            btn_longin_register.setVisibility(View.VISIBLE);
        } else { // 已登陆
            btn_longin_register.setVisibility(View.GONE);
            logined.setVisibility(View.VISIBLE);
            userName.setText(AppConfig.user.getNickname());
            // The score gets the "幸福币：" prefix, so a score of 120 shows as "幸福币：120".
            happyCoin.setText("幸福币：" + AppConfig.user.getScore());
            MyLog.d("", "设置头像");
            // Picasso loads asynchronously; getAvatar() is used as a full URL here, whereas the QR
            // dialog prefixes BASE_API to avatar128.
            Picasso.with(getActivity()).load(AppConfig.user.getAvatar()).into(profile);
        }
    }

    @Override
    public void onDestroy() {
        MyLog.i("flowe", TAG + ":" + "onDestroy");
        super.onDestroy();
    }

    /**
     * 与Activity建立联系
     */
    @Override
    public void onAttach(Activity activity) {
        MyLog.i("flowe", TAG + ":" + "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        MyLog.i("flowe", TAG + ":" + "onDestroyView");
        super.onDestroyView();
        // A fragment can outlive its view, for example on the back stack, so the references to the
        // destroyed hierarchy are dropped; the next onCreateView injects fresh ones.
        btn_longin_register = null;
        view = null;
        profile = null; // 头像
        happyCoin = null; // 钱数
        userName = null; // 用户名

        qrcode = null; // 我的二维码
        logined = null; // 已登录时显示
        myAlbum = null; // 我的相册
        myShopCart = null; // 我的购物车
        myDiscountPaper = null; // 优惠券
        myXuqiu = null; // 我的需求
        myAddress = null; // 我的地址
        myFavorite = null; // 我的收藏
        mySetting = null; // 我的设置
        myFlea = null; // 我的集市
        myShop = null; // 我的店铺
        myActivity = null; // 我的活动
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
     * xUtils binds these ids to onClick during inject; an id added here also needs a case below,
     * or the default branch ignores it.
     */
    @OnClick({
            R.id.btn_longin_register, // 登录注册按钮
            R.id.img_avatar,     // 头像
            R.id.my_activity,     // 我的活动
            R.id.my_flea,         // 集市
            R.id.my_favorite,     // 收藏
            R.id.shop_manager,    // 我的店铺
            R.id.my_discount_paper,// 优惠券
            R.id.my_address,      // 我的地址
            R.id.my_shop_cart,    // 购物车
            R.id.my_xuqiu,        // 需求
            R.id.my_album,         // 我的相册
            R.id.qrcode,          // 二维码
            R.id.my_setting       // 设置
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qrcode: // 二维码
                // These locals shadow the fields of the same names and refer to the dialog's own
                // views, not the fragment's header.
                final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_show_my_qrcode, null, false);
                final ImageView qrcode = (ImageView) view.findViewById(R.id.qrcode);
                final ImageView profile = (ImageView) view.findViewById(R.id.image);
                final TextView name = (TextView) view.findViewById(R.id.name);
                final TextView district = (TextView) view.findViewById(R.id.district);
                final ImageView sexImage = (ImageView) view.findViewById(R.id.sex_image);
                // For id "42" the code image comes from BASE_API +
                // "/appapi/chat/createqr/id/42/type/user.shtml"; a null or empty id shows the
                // bundled qrcode drawable instead.
                String id = RongIM.getInstance().getRongIMClient().getCurrentUserId();
                if (id != null && !id.equals("")) {
                    Picasso.with(getActivity()).load(AppConfig.BASE_API + "/appapi/chat/createqr/id/" + id + "/type/user.shtml").into(qrcode);
                } else {
                    qrcode.setImageResource(R.drawable.qrcode);
                }

                // The dialog shows at once with its default contents; avatar, name, district and
                // sex icon fill in only when the request below returns.
                MyDialog qrcodeDialog = new MyDialog(getActivity(), null, view, null, null, null, null);
                qrcodeDialog.show();
                // The token is read straight from AppConfig.user, so this case relies on a user
                // being set.
                HappyAdapter.getService().myAccount(AppConfig.user.getUser_token(), new Callback<AccountActivity.AccountModel>() {
                    @Override
                    public void success(AccountActivity.AccountModel accountModel, Response response) {
                        // Only code "200" updates the dialog; any other code leaves the defaults
                        // in place.
                        if (accountModel.getCode().equals("200")) {
                            Picasso.with(getActivity()).load(AppConfig.BASE_API + accountModel.getUser().getAvatar128()).into(profile);
                            name.setText(accountModel.getUser().getNickname());
                            // Province and city are joined with no separator, so "A" and "B" show
                            // as "AB".
                            district.setText(accountModel.getUser().getPos_province() + accountModel.getUser().getPos_city());
                            // Sex 2 gives the female icon; 1 and every other value give the male
                            // icon.
                            if (accountModel.getUser().getSex() == 1) sexImage.setImageResource(R.drawable.icon_man);
                            else if (accountModel.getUser().getSex() == 2)
                                sexImage.setImageResource(R.drawable.icon_female);
                            else sexImage.setImageResource(R.drawable.icon_man);

                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the error is only printed, and the dialog keeps its defaults.
                        error.printStackTrace();
                    }
                });
                break;
            case R.id.my_address: // 地址

                // The same login test as refreshView: with no user or an empty token a "请先登录"
                // toast appears, and otherwise the screen starts; eight more cases below repeat
                // this pattern.
                if (AppConfig.user == null || AppConfig.user.getUser_token().equals(""))
                    MyToast.showToast(getActivity(), "请先登录");
                else startActivity(new Intent(getActivity(), MyAddress.class));

                break;
            case R.id.my_album: // 相册
                if (AppConfig.user == null || AppConfig.user.getUser_token().equals(""))
                    MyToast.showToast(getActivity(), "请先登录");
                else startActivity(new Intent(getActivity(), MyArticel.class));

                break;
            // Opening the login screen needs no user, so this case skips the login test.
            case R.id.btn_longin_register: // 登录注册按钮
                Intent login_intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(login_intent);

                break;
            // The account screen opens without the login test used by the list entries.
            case R.id.img_avatar:
                startActivity(new Intent(getActivity(), AccountActivity.class));
                break;
            case R.id.my_favorite: // 收藏
                if (AppConfig.user == null || AppConfig.user.getUser_token().equals(""))
                    MyToast.showToast(getActivity(), "请先登录");
                else startActivity(new Intent(getActivity(), MyFavoriteActivity.class));
                break;
            case R.id.my_discount_paper:
                if (AppConfig.user == null || AppConfig.user.getUser_token().equals(""))
                    MyToast.showToast(getActivity(), "请先登录");
                else startActivity(new Intent(getActivity(), MyCouponActivity.class));
                break;
            case R.id.my_shop_cart: // 购物车
                if (AppConfig.user == null || AppConfig.user.getUser_token().equals(""))
                    MyToast.showToast(getActivity(), "请先登录");
                else startActivity(new Intent(getActivity(), MyShoppingCart.class));
                break;
            case R.id.my_xuqiu:
                if (AppConfig.user == null || AppConfig.user.getUser_token().equals(""))
                    MyToast.showToast(getActivity(), "请先登录");
                else startActivity(new Intent(getActivity(), MyXuqiuList.class));
                break;
            case R.id.my_flea:
                if (AppConfig.user == null || AppConfig.user.getUser_token().equals(""))
                    MyToast.showToast(getActivity(), "请先登录");
                else startActivity(new Intent(getActivity(), MyFlea.class));
                break;
            case R.id.my_activity:
                if (AppConfig.user == null || AppConfig.user.getUser_token().equals(""))
                    MyToast.showToast(getActivity(), "请先登录");
                else startActivity(new Intent(getActivity(), MyActivity.class));
                break;
            case R.id.shop_manager:
                if (AppConfig.user == null || AppConfig.user.getUser_token().equals(""))
                    MyToast.showToast(getActivity(), "请先登录");
                else startActivity(new Intent(getActivity(), StoreCenter.class));
                break;
            case R.id.my_setting: // 设置
                // Settings opens without a login test, whether or not a user is logged in.
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;

            // The ids listed in @OnClick all have cases above, so this branch only catches ids
            // bound some other way.
            default:
                break;
        }
    }
}
