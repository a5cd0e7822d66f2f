/*
 * Lazily builds one Retrofit ServerService bound to AppConfig.BASE_API and returns that same
 * instance on every call. The lock keeps two concurrent first calls from each building one.
 */
package com.lorritix.happylife.net;

import com.lorritix.happylife.AppConfig;

import retrofit.RestAdapter;

public class HappyAdapter {
	
	
	private static ServerService accountService;
	private static Object lock = new Object();
	
	public static ServerService getService() {
		synchronized (lock) {
			if (accountService == null) {
				RestAdapter adapter = new RestAdapter.Builder()
				        .setEndpoint(AppConfig.BASE_API)
				        .build();

				// Create an instance of the ServerService API interface.
				accountService = adapter.create(ServerService.class);
				return accountService;
			} else {
				return accountService;
			}
		}
	}
}
