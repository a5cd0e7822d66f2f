/*
 * Shows a login form whose fields are refilled from the launching intent, each paired with a clear
 * button, and sends the trimmed account and password through the AccountService that HappyAdapter
 * provides. A response code of "200" stores the returned User in AppConfig and in shared
 * preferences, opens MainTabActivity, refreshes user info and starts the IM setup. Any other code
 * shows the server's info text, and a network failure shows a generic error toast. The back icon,
 * both clear buttons, the login button and the two links all go through one onClick, which
 * switches on the view id. A nested static adapter, AdapterPersonal, fills list rows from two
 * index-aligned arrays: drawable ids and string resource ids.
 */
package com.lorritix.happylife.account.app;

import android.app.Activity;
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
import com.lorritix.happylife.IM.IMSetting;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.MyFocusChangeListener;
import com.lorritix.happylife.account.MyTextWatcherLogin;
import com.lorritix.happylife.account.net.HappyAdapter;
import com.lorritix.happylife.account.net.model.User;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.SharePreferenTools;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends Activity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Bound in onCreate; onStart and onClick both read them, so they must not be used before
     * setContentView has run.
     */
    private EditText et_user_account, et_user_password;
    private ImageButton clean_user_account, clean_user_password;
    private Button bt_user_login;
    private TextView tv_user_register, tv_user_forget_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below; otherwise those lookups find no views.
        setContentView(R.layout.login);
        // 初始化标题栏
        TextView title = ((TextView) findViewById(R.id.top_bar_title));
        ImageView back = (ImageView) findViewById(R.id.top_bar_back);
        title.setText("登录");
        back.setOnClickListener(this);
        // 实例化控件
        et_user_account = (EditText) findViewById(R.id.et_user_account);
        clean_user_account = (ImageButton) findViewById(R.id.clean_user_account);
        et_user_password = (EditText) findViewById(R.id.et_user_password);
        clean_user_password = (ImageButton) findViewById(R.id.clean_user_password);
        bt_user_login = (Button) findViewById(R.id.bt_user_login);
        bt_user_login.setOnClickListener(this);
        tv_user_register = (TextView) findViewById(R.id.tv_user_register);
        tv_user_register.setOnClickListener(this);
        tv_user_forget_password = (TextView) findViewById(R.id.tv_user_forget_password);
        tv_user_forget_password.setOnClickListener(this);
        // 设置EditText的TextWatcher监听器
        et_user_account.addTextChangedListener(new MyTextWatcherLogin(clean_user_account));
        et_user_password.addTextChangedListener(new MyTextWatcherLogin(clean_user_password));
        // 设置EditText的FocusChangeListener监听器
        et_user_account.setOnFocusChangeListener(new MyFocusChangeListener(clean_user_account));
        et_user_password.setOnFocusChangeListener(new MyFocusChangeListener(clean_user_password));
        // 清空控件监听
        clean_user_account.setOnClickListener(this);
        clean_user_password.setOnClickListener(this);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MyLog.i("MyDBTask", "handleMessage:" + msg.what);
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the activity becomes visible, not only after onCreate. Coming
        // back from RegisterActivity re-copies the same extras over whatever was typed, and a
        // missing extra leaves the field empty.
        if (getIntent() != null) {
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

    @Override
    public void onClick(View v) {

        // One listener serves all six clickable views; the view id picks the action.
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.clean_user_account:
                et_user_account.setText("");
                break;
            case R.id.clean_user_password:
                et_user_password.setText("");
                break;
            case R.id.bt_user_login:
                loginDo();
                break;
            case R.id.tv_user_register:
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_user_forget_password:
                startActivity(new Intent(this, ForgetPassword.class));
            default:
                break;
        }
    }

    private void loginDo() {
        // Both values are trimmed, so an account typed as " alice " is sent as "alice".
        String user_account = et_user_account.getText().toString().trim();
        String user_password = et_user_password.getText().toString().trim();
        if (checkForm(user_account, user_password)) {
            requestLogin(user_account, user_password);
        }
    }

    private boolean checkForm(String user_account, String user_password) {
        return true;
    }

    private void requestLogin(final String user_account, final String user_password) {
        // Asynchronous Retrofit call. On Android, Retrofit 1 delivers success and failure on the
        // main thread, which is why the callbacks can touch views and show toasts directly.
        HappyAdapter.getService().login(user_account, user_password, new Callback<User>() {

            @Override
            public void success(User user, Response response) {
                // Success is the string code "200". Any other code keeps the user on this screen
                // and shows the server's info message.
                if (user.getCode().equals("200")) {
                    // The username is read again from the field when the response arrives, rather
                    // than taken from the request argument.
                    user.setUsername(et_user_account.getText().toString().trim());
                    // The user is kept both in memory (AppConfig.user) and in shared preferences
                    // before the main screen is started.
                    AppConfig.user = user;
                    SharePreferenTools.saveUser(LoginActivity.this, user);
                    MyLog.d(TAG, "登录成功");
                    MyToast.showToast(LoginActivity.this, "登录成功");
                    // This activity is not finished here, so it stays in the back stack under
                    // MainTabActivity.
                    startActivity(new Intent(LoginActivity.this, MainTabActivity.class));
                    SharePreferenTools.refreshUserInfo(LoginActivity.this);
                    // Initialised with the application context, so the IM setup does not hold a
                    // reference to this activity.
                    new IMSetting().init(getApplicationContext());
                }else {
                    MyLog.d("login",user.getInfo());
                    MyToast.showToast(LoginActivity.this,user.getInfo());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Reached on transport or HTTP errors, not on a non-"200" code, which arrives
                // through success.
                MyToast.showNetError(LoginActivity.this);
                error.printStackTrace();
            }
        });
    }

    /**
     * Row i shows imgDat[i] and txtDat[i]. The row count comes from imgDat alone, so txtDat must
     * be at least as long.
     */
    public static class AdapterPersonal extends BaseAdapter {
        /**
         * The five default icon and label pairs are matched by index, so reordering one array
         * means reordering the other.
         */
        final int[] imgDatServe = {R.drawable.my_order, R.drawable.my_city_help, R.drawable.my_address,
                R.drawable.my_favorites, R.drawable.my_setting};
        final int[] txtDatServe = {R.string.my_shopping_cart, R.string.my_xuqiu, R.string.my_address,
                R.string.my_favorites, R.string.my_setting};
        private Context mContext;
        private int[] imgDat;
        private int[] txtDat;

        public AdapterPersonal(Context pContext) {
            mContext = pContext;
            imgDat = imgDatServe;
            txtDat = txtDatServe;
        }

        /**
         * The caller's arrays are kept as passed, and the same length rule applies to them.
         */
        public AdapterPersonal(Context pContext, int[] imgDat, int[] txtDat) {
            mContext = pContext;
            this.imgDat = imgDat;
            this.txtDat = txtDat;
        }

        @Override
        public int getCount() {
            return imgDat.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than any row data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // The first inflation caches the two child views in a Holder stored as the tag;
            // recycled rows read it back and skip findViewById.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.person_item, null);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                holder.tv = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // txtDat holds string resource ids, so this setText(int) overload resolves the text
            // from resources.
            holder.tv.setText(txtDat[position]);
            holder.iv.setImageResource(imgDat[position]);
            return convertView;
        }

        private static class Holder {
            ImageView iv;
            TextView tv;
        }
    }

}
