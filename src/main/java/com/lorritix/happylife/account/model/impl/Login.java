/*
 * Forwards each login call unchanged to the service obtained from HappyAdapter1, so the caller's
 * callback receives that request's outcome.
 */
package com.lorritix.happylife.account.model.impl;

import com.lorritix.happylife.account.bean.User;
import com.lorritix.happylife.account.model.api.ILogin;
import com.lorritix.happylife.net.HappyAdapter1;

import retrofit.Callback;

public class Login implements ILogin {
    @Override
    public void login(String username, String password, Callback<User> callback) {
        HappyAdapter1.getService().login(username,password, callback);
    }
}
