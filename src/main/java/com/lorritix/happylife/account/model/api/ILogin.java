/*
 * Asynchronous login contract: credentials in, a User delivered to a Retrofit callback.
 */
package com.lorritix.happylife.account.model.api;

import com.lorritix.happylife.account.bean.User;

import retrofit.Callback;

public interface ILogin {

    void login(String username, String password, Callback<User> callback);

}
