/*
 * Lazily builds one shared AccountService for AppConfig.BASE_API and hands it out under a lock, so
 * concurrent first calls create only one client.
 */
package com.lorritix.happylife.account.net;

import com.lorritix.happylife.AppConfig;

import retrofit.RestAdapter;

public class HappyAdapter {
    private static AccountService accountService;

    private static Object lock = new Object();

    public static AccountService getService() {
        synchronized (lock) {
            if (accountService == null) {
                // The endpoint is read only on the first call; later changes to BASE_API do not
                // affect the cached service.
                accountService = new RestAdapter.Builder().setEndpoint(AppConfig.BASE_API).build().create(AccountService.class);
            }
            return accountService;
        }
    }
}
