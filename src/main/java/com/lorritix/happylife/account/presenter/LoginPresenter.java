/*
 * Connects a login screen to the login model: it reads the credentials from the view, sends them
 * through a Login instance and turns the server's answer into view actions. A reply coded "200"
 * becomes the app-wide current user, is saved to preferences and starts IM setup before the view
 * moves to the main tabs. Any other code shows the server's info text instead.
 */
package com.lorritix.happylife.account.presenter;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.IM.IMSetting;
import com.lorritix.happylife.account.bean.User;
import com.lorritix.happylife.account.model.api.ILogin;
import com.lorritix.happylife.account.model.impl.Login;
import com.lorritix.happylife.account.view.api.ILoginViewer;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.SharePreferenTools;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginPresenter {

    private ILogin iLogin;
    private ILoginViewer loginView;

    public LoginPresenter(ILoginViewer loginView){
        this.loginView = loginView;
        iLogin = new Login();
    }

    public void login(){
        iLogin.login(loginView.getUsername(), loginView.getPassword(), new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                if (user.getCode().equals("200")) {
                    // The nickname is copied into username before the user is stored, so both
                    // AppConfig.user and the saved copy carry it.
                    user.setUsername(user.getNickname());
                    AppConfig.user = user;
                    SharePreferenTools.saveUser(loginView.getContext(), user);
                    MyLog.d("LoginActivity", "登录成功");
                    loginView.showToastMessage("登陆成功");
                    SharePreferenTools.refreshUserInfo(loginView.getContext());
                    //Start IMSetting when login sccuess and then  go to MainTabActivity
                    new IMSetting().init(loginView.getApplicationContext());
                    AppConfig.needRefresh = true;
                    loginView.toMainTabActivity();
                } else {
                    loginView.showToastMessage(user.getInfo());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network or parsing failures are only printed; no message reaches the user and
                // the view stays as it was.
                error.printStackTrace();
            }
        });
    }

}
