/*
 * Reads the current user's token from AppConfig.user, guarding against a missing user or a missing
 * token.
 */
package com.lorritix.happylife.data;

import com.lorritix.happylife.AppConfig;

/**
 * 旧的当前用户信息入口
 */
public class UserInfo {

    /**
     * 当前登录用户的 token, 未登录时为 ""
     */
    public static String getToken() {
        return AppConfig.user == null || AppConfig.user.getUser_token() == null ? "" : AppConfig.user.getUser_token();
    }
}
