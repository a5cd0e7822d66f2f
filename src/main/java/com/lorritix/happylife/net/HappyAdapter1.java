/*
 * Lazily creates a single Retrofit AccountService for AppConfig.BASE_API and returns that same
 * instance on every later call.
 */
package com.lorritix.happylife.net;

import com.lorritix.happylife.AppConfig;

import retrofit.RestAdapter;

public class HappyAdapter1 {
	
	
	private static AccountService accountService;
	private static Object lock = new Object();
	
	public static AccountService getService() {
		// Holding the lock across the null check and the creation stops two threads from each
		// building an adapter on first use.
		synchronized (lock) {
			if (accountService == null) {
				RestAdapter adapter = new RestAdapter.Builder()
				        .setEndpoint(AppConfig.BASE_API)
				        .build();

				// Create an instance of the AccountService API interface.
				accountService = adapter.create(AccountService.class);
				return accountService;
			} else {
				return accountService;
			}
		}
	}
}
