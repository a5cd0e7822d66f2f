package com.lorritix.happylife.account.net.model;

/**
 * 旧版用户信息 (登录/注册返回). The members are those of account.bean.User, the current version,
 * so a user read by the old login can be kept in AppConfig.user and saved as it is.
 */
public class User extends com.lorritix.happylife.account.bean.User {
}
