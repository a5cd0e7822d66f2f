package com.lorritix.happylife.net;

/**
 * 旧的接口入口, 与 HappyAdapter 为同一个服务
 */
public class ApiClient {

    public static ServerService getService() {
        return HappyAdapter.getService();
    }
}
