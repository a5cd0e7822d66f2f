/*
 * Shows a login screen whose login button hands the work to a LoginPresenter. The presenter is
 * built with this activity as its ILoginViewer, so it can read the trimmed account and password
 * and call back for toasts or the jump to MainTabActivity. Both fields are refilled from the
 * launching intent's extras on every start. The clear buttons empty a field, and the register and
 * forgot-password links open other screens. A private Retrofit login path handles a "200" reply by
 * storing the user globally and in preferences, starting the chat setup and opening the main tabs.
 * A static adapter for the personal menu list is nested here too.
 */
package com.lorritix.happylife.account.view.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.IM.IMSetting;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.app.ForgetPassword;
import com.lorritix.happylife.account.app.RegisterActivity;
import com.lorritix.happylife.account.bean.User;
import com.lorritix.happylife.account.presenter.LoginPresenter;
import com.lorritix.happylife.account.view.api.ILoginViewer;
import com.lorritix.happylife.net.HappyAdapter1;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.SharePreferenTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends BaseActivity implements ILoginViewer {

    @ViewInject(R.id.top_bar_back)
    private ImageView back;

    @ViewInject(R.id.top_bar_title)
    private TextView title;
    //用户名编辑框
    @ViewInject(R.id.et_user_account)
    private EditText et_user_account;

    //用户名编辑框的清除按钮
    @ViewInject(R.id.clean_user_account)
    private ImageButton clean_user_account;

    //密码编辑框
    @ViewInject(R.id.et_user_password)
    private EditText et_user_password;

    //密码框的清除按钮
    @ViewInject(R.id.clean_user_password)
    private ImageButton clean_user_password;

    //登录按钮
    @ViewInject(R.id.bt_user_login)
    private Button bt_user_login;

    //注册按钮
    @ViewInject(R.id.tv_user_register)
    private TextView tv_user_register;

    //忘记密码点击事件
    @ViewInject(R.id.tv_user_forget_password)
    private TextView tv_user_forget_password;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread; it only logs each message's what before default handling.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            MyLog.i("MyDBTask", "handleMessage:" + msg.what);
            super.handleMessage(msg);
        }
    };
    private LoginPresenter loginPresenter;

    /**
     * The presenter is created in the constructor, so it exists before any click reaches onClick;
     * at this point the injected views are still null, so anything read through the viewer now
     * would fail.
     */
    public LoginActivity() {
        loginPresenter = new LoginPresenter(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Injection must follow setContentView because it looks the views up in the inflated
        // layout; the title line right after depends on it.
        ViewUtils.inject(this);
        title.setText("登录");

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the activity becomes visible again, so coming back from the
        // register or forgot-password screens overwrites typed text with the same extras; a
        // missing extra gives null, which a TextView shows as empty text.
        if(getIntent() != null){
            et_user_account.setText(getIntent().getStringExtra("username"));
            et_user_password.setText(getIntent().getStringExtra("password"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 布局按钮的回调
     * */
    @OnClick({R.id.top_bar_back, R.id.clean_user_account, R.id.clean_user_password,
            R.id.bt_user_login, R.id.tv_user_register, R.id.tv_user_forget_password})
    public void onClick(View v) {
        // The login case does no checking of its own; it leaves reading the fields to the
        // presenter, which reaches them through getUsername and getPassword.
        switch (v.getId()) {
            //返回按钮
            case R.id.top_bar_back:
                finish();
                break;
            //清楚账号
            case R.id.clean_user_account:
                et_user_account.setText("");
                break;
            //清除密码
            case R.id.clean_user_password:
                et_user_password.setText("");
                break;
            //登录
            case R.id.bt_user_login:
                loginPresenter.login();
                break;
            //注册
            case R.id.tv_user_register:
                // Register and forgot-password open on top without finishing this screen, so Back
                // returns here.
                Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
                startActivity(intent);
                break;
            //忘记密码
            case R.id.tv_user_forget_password:
                startActivity(new Intent(LoginActivity.this, ForgetPassword.class));
                break;
        }
    }

    //登录
    private void loginDo() {
        // Both values are trimmed, so leading or trailing spaces never reach the server;
        // getUsername and getPassword trim the same way.
        String user_account = et_user_account.getText().toString().trim();
        String user_password = et_user_password.getText().toString().trim();

        if (checkForm(user_account, user_password)) {
            requestLogin(user_account, user_password);
        }
    }

    //检查用户输入的登录信息
    private boolean checkForm(String user_account, String user_password) {
        return true;
    }

    /**
     * 登录请求
     * @param user_account 用户名
     * @param user_password 密码
     * */
    private void requestLogin(String user_account, String user_password) {
       // Retrofit 1 delivers Callback results on the Android main thread, which is what lets
       // success and failure touch views and start activities directly.
       HappyAdapter1.getService().login(user_account, user_password, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // A successful HTTP reply can still carry a refusal: only the code string "200"
                // counts as logged in, and any other code has its info text logged and toasted.
                if(user.getCode().equals("200")){
                    // The username is read again from the field rather than taken from the
                    // argument, so text edited while the request was in flight is what gets
                    // stored.
                    user.setUsername(et_user_account.getText().toString().trim());
                    // AppConfig.user is the global that other screens read; AllFragment, for one,
                    // takes its token from here.
                    AppConfig.user = user;
                    SharePreferenTools.saveUser(LoginActivity.this,user);
                    MyLog.d("LoginActivity","登录成功token="+user.getUser_token());
                    MyToast.showToast(LoginActivity.this,"登录成功");
                    //设置当前的用户属性
                    SharePreferenTools.refreshUserInfo(LoginActivity.this);
                    //环信登陆
                    IMSetting imSetting = new IMSetting();
                    // The application context is passed, so the chat setup does not hold on to
                    // this activity.
                    imSetting.init(getApplicationContext());
                    //设置需要刷新 首次启动  就不去调用刷新
                    AppConfig.needRefresh = true;
                    //进入首页
                    startActivity(new Intent(LoginActivity.this,MainTabActivity.class));
                }
                else{
                    MyLog.d("login",user.getInfo());
                    MyToast.showToast(LoginActivity.this,user.getInfo());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Transport errors, non-2xx HTTP statuses and unparsable bodies all arrive here as
                // RetrofitError, and each gets the same generic network toast.
                MyToast.showNetError(LoginActivity.this);
                error.printStackTrace();
            }
        });
    }

    @Override
    public void showToastMessage(String message) {
        MyToast.showToast(this,message);
    }

    @Override
    public void showLoadingDialog(String message) {

    }

    @Override
    public void cancelLoadingDialog() {

    }

    @Override
    public String getUsername() {
        return et_user_account.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return et_user_password.getText().toString().trim();
    }

    @Override
    public Context getContext() {
        // Returns the activity itself, so the presenter gets a context that can show toasts and
        // start activities.
        return this;
    }

    @Override
    public void toMainTabActivity() {
        // The main tabs open without finishing this screen, leaving login on the back stack.
        startActivity(new Intent(this,MainTabActivity.class));
    }

    /**
    * my/person   的listVeiew适配器
    * */
    public static class AdapterPersonal extends BaseAdapter{
        /**
         * The icon and label arrays pair by index: row i shows icon i with label i, so both must
         * keep the same order and length.
         */
        final int[] imgDatServe = {
                R.drawable.my_order,
                R.drawable.my_city_help,
                R.drawable.my_address,
                R.drawable.my_favorites,
                R.drawable.my_setting,
        };
        final int[] txtDatServe = {
                R.string.my_shopping_cart,
                R.string.my_xuqiu,
                R.string.my_address,
                R.string.my_favorites,
                R.string.my_setting,
        };
        private Context mContext;
        private int[] imgDat;
        private int[] txtDat;
        /**
         * The one-argument constructor uses the built-in five-row menu.
         */
        public AdapterPersonal(Context pContext) {
            mContext = pContext;
            imgDat = imgDatServe;
            txtDat = txtDatServe;
        }
        /**
         * getCount follows pImgDat's length, so pTxtDat needs at least as many entries, or getView
         * throws ArrayIndexOutOfBoundsException.
         */
        public AdapterPersonal(Context pContext,int[] pImgDat,int[] pTxtDat) {
            mContext = pContext;
            imgDat = pImgDat;
            txtDat = pTxtDat;
        }
        @Override
        public int getCount() {
            return imgDat.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed as an Integer, rather than a data object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        Holder holder;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already carries its Holder as its tag, so the findViewById lookups
            // run only when a row is first inflated.
            if(convertView==null){
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.person_item, null);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                holder.tv = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }
            // setText(int) resolves a string resource id, so txtDat must hold resource ids, not
            // numbers meant for display.
            holder.tv.setText(txtDat[position]);
            holder.iv.setImageResource(imgDat[position]);
            return convertView;
        }

        private static class Holder{
            ImageView iv;
            TextView tv;
        }
    }
}
